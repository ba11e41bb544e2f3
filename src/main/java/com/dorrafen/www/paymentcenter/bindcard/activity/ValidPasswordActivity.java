/*
 * Asks for the current payment password before a card is bound. The bind card type comes from the
 * intent, with 2 when the extra is absent, and is passed to InputCardNoActivity once the server
 * accepts the encrypted password. That screen opens with request code 21; its RESULT_OK is passed
 * back to this screen's caller and this screen finishes. The forgot-password link opens
 * ForgetPasswordActivity instead.
 */
package com.dorrafen.www.paymentcenter.bindcard.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.dorrafen.www.data.framework.exception.RequestNetworkException;
import com.dorrafen.www.data.framework.listener.RequestErrorListener;
import com.dorrafen.www.data.framework.listener.DefaultFinishListener;
import com.dorrafen.www.data.framework.listener.DefaultStartListener;
import com.dorrafen.www.data.framework.model.BaseResponseModel;
import com.dorrafen.www.data.framework.model.ResultCodeEnum;
import com.dorrafen.www.data.request.VerifyPasswordRequest;
import com.dorrafen.www.paymentcenter.AppContext;
import com.dorrafen.www.paymentcenter.R;
import com.dorrafen.www.paymentcenter.frameworks.app.BaseActivity;
import com.dorrafen.www.paymentcenter.util.PasswordEncryptUtil;
import com.yj.www.frameworks.widget.CusEditText;

/**
 * 验证支付密码(绑卡)
 */
public class ValidPasswordActivity extends BaseActivity implements View.OnClickListener{
	CusEditText passwordInput;
	Button nextButton;
	TextView forgetPasswordText;
	
	/**
	 * Forwarded unchanged to InputCardNoActivity in goToInputCardNo.
	 */
	private int bindCardType;
	private VerifyPasswordRequest verifyRequest;

	/**
	 * 绑卡之支付密码验证
	 * 
	 */
	public static void start(Activity activity, int bindCardType,int requestCode) {
		Intent intent = new Intent(activity, ValidPasswordActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("bindCardType", bindCardType);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paymentcenter_bindcard_validpassword_activity);
		this.bindViews();
		this.bindClickListeners();
		// Defaults to 2 when the caller sends no bindCardType extra.
		bindCardType = getIntent().getIntExtra("bindCardType", 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 21 matches the request code in goToInputCardNo; any other result leaves this screen open
		// so the user stays in the flow.
		if (21 == requestCode
				&& Activity.RESULT_OK == resultCode) {
			// 绑卡成功
			if (1 == bindCardType
					|| 2 != bindCardType) {
			}
			setResult(Activity.RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 显示绑卡
	 * 
	 */
	public void goToInputCardNo() {
		// Opened for a result so a successful bind can finish this screen through
		// onActivityResult.
		InputCardNoActivity.start(getActivityContext(),
				bindCardType, false, 21);
	}
	
	public void verifyPassword(String partnerUserId,String password){
		// Cancel any pending verification so that only the latest one stays active.
		if (verifyRequest != null) {
			verifyRequest.cancel();
			verifyRequest = null;
		}
		try {
			verifyRequest = VerifyPasswordRequest.create(
					partnerUserId, password,
					new Response.Listener<BaseResponseModel>() {
						@Override
						public void onResponse(BaseResponseModel response) {
							handleVerifyResponse(response);
						}

						public void handleVerifyResponse(BaseResponseModel response) {
							// valueOf throws for a null or unknown result code; the exception is
							// logged and rce stays null, so the server's message is shown instead
							// of moving on.
							ResultCodeEnum rce = null;
							try {
								rce = ResultCodeEnum.valueOf(response
										.getResultCode());
							} catch (Exception e) {
								logger.log(e);
							}
							if (rce != null
									&& rce == ResultCodeEnum.EXECUTE_SUCCESS) {
	
								goToInputCardNo();
							} else {
								// 弹出错误提示
								showToast(response.getResultMessage());
							}
						}
					}, new RequestErrorListener(this));
			verifyRequest.setOnStartListener(new DefaultStartListener(this));
			verifyRequest.setOnFinishListener(new DefaultFinishListener(this));
			sendRequest(verifyRequest);
	
		} catch (RequestNetworkException e) {
			logger.log((Exception) e);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == nextButton.getId()) {
			// 点击下一步，请求输入银行卡界面
			if (!passwordInput.validate())
				return;
			String partnerUserId = (String) AppContext
					.getFromRuntimeCache("r_partner_user_id");
			// The password is encrypted before it is sent; the plain text never leaves this
			// method.
			String password = PasswordEncryptUtil
					.encrypt(passwordInput.getText().toString());
			verifyPassword(partnerUserId, password);
		} else if (v.getId() == forgetPasswordText.getId()) {
			// 忘记密码
			ForgetPasswordActivity.launch(getActivityContext());
		}
	}
	

	private void bindClickListeners() {
		nextButton.setOnClickListener(this);
		forgetPasswordText.setOnClickListener(this);
	}

	private void bindViews() {
		passwordInput = (CusEditText) findView(R.id.paymentcenter_bindcard_validpassword_activity_password_pge);
		nextButton = (Button) findView(R.id.paymentcenter_next_btn);
		forgetPasswordText = (TextView) findView(R.id.paymentcenter_bindcard_validpassword_activity_forget_tv);
	}
	
}

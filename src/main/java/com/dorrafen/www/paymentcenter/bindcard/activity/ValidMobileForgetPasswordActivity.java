/*
 * Resets a forgotten payment password: the user enters an SMS code and the new password twice in
 * the inputs provided by BaseValidMobileActivity. The trade number and phone come as intent
 * extras, and the partner user id comes from the AppContext runtime cache. onGetCodeClick asks for
 * a reset code through sendCode, and onOkClick validates the input, encrypts the password and
 * calls resetPassword. Success opens ForgetPasswordResultActivity with request code 11; its
 * RESULT_OK is passed back to this screen's caller and finishes this screen.
 */
package com.dorrafen.www.paymentcenter.bindcard.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrafen.www.data.framework.exception.RequestNetworkException;
import com.dorrafen.www.data.framework.listener.RequestErrorListener;
import com.dorrafen.www.data.framework.listener.DefaultFinishListener;
import com.dorrafen.www.data.framework.listener.DefaultStartListener;
import com.dorrafen.www.data.framework.model.BaseResponseModel;
import com.dorrafen.www.data.framework.model.ResultCodeEnum;
import com.dorrafen.www.data.request.ResetPasswordRequest;
import com.dorrafen.www.data.request.SendResetPasswordCodeRequest;
import com.dorrafen.www.paymentcenter.AppContext;
import com.dorrafen.www.paymentcenter.util.PasswordEncryptUtil;
import com.yj.www.frameworks.request.OnStartListener;

/**
 * 验证手机号(通过验证码的方式)
 */
public class ValidMobileForgetPasswordActivity extends
		BaseValidMobileActivity {

	private String mobile;
	private String tradeNo;
	private String partnerUserId;
	
	private ResetPasswordRequest resetPasswordRequest;
	private SendResetPasswordCodeRequest sendCodeRequest;

	/**
	 * 忘记支付密码之手机号验证（通过验证码）
	 * 
	 */
	public static void start(Activity activity, String tradeNo,
			String mobile,  int requestCode) {
		Intent intent = new Intent(activity,
				ValidMobileForgetPasswordActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("mobile", mobile);
		intent.putExtra("tradeNo", tradeNo);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle data = getIntent().getExtras();
		if (data != null && data.containsKey("mobile")) {
			this.mobile = data.getString("mobile");
		}
		if (data != null && data.containsKey("tradeNo")) {
			this.tradeNo = data.getString("tradeNo");
		}
		// The partner user id comes from the same runtime cache key the card-binding screens use;
		// onOkClick refuses to send when it is empty.
		partnerUserId = (String) AppContext
				.getFromRuntimeCache("r_partner_user_id");
		
		// The password inputs are always shown, because a reset always needs a new password; the
		// countdown starts as the screen opens.
		setPasswordContainerVisible(true);
		showMaskedMobile(mobile);
		getCodeButton.startCountDown();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 11 matches the request code in goToResetResult; any other result leaves this screen
		// open.
		if (11 == requestCode
				&& Activity.RESULT_OK == resultCode) {
			// 重设密码成功
			setResult(Activity.RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void goToResetResult() {
		ForgetPasswordResultActivity.launchForResult(getActivityContext(),
				11);
	}

	public void resetPassword(String tradeNo,
			String partnerUserId, String verifyCode,
			String newPassword) {
		// Cancel any pending reset request so that only the latest one stays active.
		if (resetPasswordRequest != null) {
			resetPasswordRequest.cancel();
			resetPasswordRequest = null;
		}
		try {
			resetPasswordRequest = ResetPasswordRequest.create(tradeNo,
					partnerUserId, verifyCode,
					newPassword, new Response.Listener<BaseResponseModel>() {
						@Override
						public void onResponse(BaseResponseModel response) {
							handleResetResponse(response);
						}

						public void handleResetResponse(BaseResponseModel response) {
							// Only EXECUTE_SUCCESS, compared as a string, counts; otherwise the
							// server's message is shown, or a fixed text for a null response.
							if (response != null
									&& ResultCodeEnum.EXECUTE_SUCCESS
											.toString().equals(
													response.getResultCode())) {
								goToResetResult();
							} else {
								showToast(response == null
										? "重设密码失败"
										: response.getResultMessage());
							}
						}
					}, new RequestErrorListener(this));
			resetPasswordRequest.setOnStartListener(new DefaultStartListener(this));
			resetPasswordRequest.setOnFinishListener(new DefaultFinishListener(this));

			sendRequest(resetPasswordRequest);
		} catch (RequestNetworkException e) {
			logger.log((Exception) e);
		}
	}

	@Override
	public void onOkClick() {
		// Without the trade number or the partner user id, no request is sent.
		if (TextUtils.isEmpty(tradeNo)
				|| TextUtils.isEmpty(partnerUserId)) {
			showToast("参数错误");
			return;
		}
		if (!codeEditText.validate() || !passwordEditText.validate() || !passwordConfirmEditText.validate()) {
			return;
		}
		// 输入密码不一致，请重新输入
		if (!passwordEditText.getText().toString()
				.equals(passwordConfirmEditText.getText().toString())) {
			showToast("两次输入的密码不一致，请重新输入");
			return;
		}

		// The plain-text comparison above happens before encryption; only the encrypted password
		// goes into the request.
		String password = PasswordEncryptUtil.encrypt(passwordEditText.getText()
				.toString());
		resetPassword(tradeNo, partnerUserId, codeEditText
				.getText().toString(), password);
	}

	/**
	 * Called after a code is sent: shows the masked number again and restarts the countdown.
	 */
	public void resendCode(){
		showMaskedMobile(mobile);
		getCodeButton.startCountDown();
	}
	
	public void sendCode(String mobile,String tradeNo){
		if (sendCodeRequest != null) {
			sendCodeRequest.cancel();
			sendCodeRequest = null;
		}
		try {
			sendCodeRequest = SendResetPasswordCodeRequest.create(tradeNo,
					mobile, null,
					new Response.Listener<BaseResponseModel>() {
						@Override
						public void onResponse(BaseResponseModel response) {
							handleSendCodeResponse(response);
						}

						public void handleSendCodeResponse(BaseResponseModel response) {
							if (response != null
									&& ResultCodeEnum.EXECUTE_SUCCESS
											.toString().equals(
													response.getResultCode())) {
								resendCode();
							} else {
								showToast(response == null
										? "发送验证码失败"
										: response.getResultMessage());
								// Re-enables the button disabled in onStart, so the user can
								// request a code again; the error listener below does the same for
								// network errors.
								getCodeButton.setEnabled(true);
							}
						}
					}, new RequestErrorListener(this){
						@Override
						public void onErrorResponse(VolleyError error) {
							super.onErrorResponse(error);
							getCodeButton.setEnabled(true);
						}
					});
			// A plain OnStartListener with no finish listener, so starting the request only
			// disables the code button.
			sendCodeRequest.setOnStartListener(new OnStartListener(){
				@Override
				public void onStart() {
					getCodeButton.setEnabled(false);
					
				}});
			sendRequest(sendCodeRequest);
		} catch (RequestNetworkException e) {
			logger.log((Exception) e);
		}
	}
	
	@Override
	public void onGetCodeClick() {
		// Both values are needed by the send-code request; if either is empty, only a toast is
		// shown.
		if (TextUtils.isEmpty(mobile)
				|| TextUtils.isEmpty(tradeNo)) {
			showToast("参数错误");
			return;
		}
		sendCode(this.mobile, this.tradeNo);
	}
}

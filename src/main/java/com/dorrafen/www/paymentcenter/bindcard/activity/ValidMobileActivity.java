/*
 * Verifies the phone number for binding a bank card through an SMS code, and on a first bind also
 * collects a new payment password entered twice. Card and agreement details arrive as intent
 * extras from start, and the partner user id comes from the AppContext runtime cache. On submit, a
 * first bind goes through confirmSign with the encrypted password; otherwise validateCode checks
 * the code and, if it is accepted, submitBindCard binds the card. Every bind response ends in
 * handleBindResponse, which opens the result screen with request code 21; a RESULT_OK from that
 * screen is passed back to this screen's caller and finishes it. Each request type has its own
 * field, so a repeat call cancels the pending request of that type first.
 */
package com.dorrafen.www.paymentcenter.bindcard.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrafen.www.data.framework.exception.RequestNetworkException;
import com.dorrafen.www.data.framework.listener.RequestErrorListener;
import com.dorrafen.www.data.framework.listener.DefaultFinishListener;
import com.dorrafen.www.data.framework.listener.DefaultStartListener;
import com.dorrafen.www.data.framework.model.BaseResponseModel;
import com.dorrafen.www.data.framework.model.ResultCodeEnum;
import com.dorrafen.www.data.model.ConfirmSignResponseModel;
import com.dorrafen.www.data.request.BindCardRequest;
import com.dorrafen.www.data.request.ConfirmSignRequest;
import com.dorrafen.www.data.request.SendVerifyCodeRequest;
import com.dorrafen.www.data.request.VerifyCodeRequest;
import com.dorrafen.www.paymentcenter.AppContext;
import com.dorrafen.www.paymentcenter.R;
import com.dorrafen.www.paymentcenter.frameworks.app.BaseActivity;
import com.dorrafen.www.paymentcenter.util.PasswordEncryptUtil;
import com.yj.www.frameworks.app.CustomDialog;
import com.yj.www.frameworks.widget.CountDownButton;
import com.yj.www.frameworks.widget.CusEditText;

public class ValidMobileActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * View fields are filled by bindViews in onCreate; bindClickListeners and the rest of onCreate
	 * depend on them being set first.
	 */
	TextView noticeText;
	CusEditText codeInput;
	LinearLayout passwordContainer;
	CountDownButton sendCodeButton;
	CusEditText passwordInput;
	CusEditText confirmPasswordInput;
	Button okButton;
	TextView cannotGetCodeText;

	private VerifyCodeRequest verifyCodeRequest;
	private ConfirmSignRequest confirmSignRequest;
	private BindCardRequest bindCardRequest;
	private SendVerifyCodeRequest sendCodeRequest;
	private Dialog cannotGetCodeDialog;
	/**
	 * Read from the runtime cache in onCreate; submit stops with a parameter error when it is
	 * empty.
	 */
	private String partnerUserId;
	/**
	 * After onCreate it holds the masked form if longer than 10 characters, so the notice text and
	 * the toast in onSendCodeSuccess both show the masked number.
	 */
	private String mobile;
	private String pactNo;
	private String cardType;
	private String bankName;
	private String cardNo;
	/**
	 * True shows the password fields and sends submit down the confirmSign path instead of
	 * validateCode.
	 */
	private boolean isFirstBind;

	/**
	 * 绑卡之手机号验证（通过验证码）
	 */
	public static void start(Activity activity, String cardType,
			String bankName, String cardNo, String mobile, String pactNo,
			boolean isFirstBind, int requestCode) {
		Intent intent = new Intent(activity, ValidMobileActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("mobile", mobile);
		intent.putExtra("pactNo", pactNo);
		intent.putExtra("cardType", cardType);
		intent.putExtra("bankName", bankName);
		intent.putExtra("cardNo", cardNo);
		intent.putExtra("isFirstBind", isFirstBind);// 首次签约
		// The caller gets requestCode back in its onActivityResult; this screen sets RESULT_OK
		// only after the bind result screen reports success.
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.paymentcenter_bindcard_validmobile_activity);

		// Each extra is read only if present; missing strings stay null and isFirstBind stays
		// false.
		Bundle data = getIntent().getExtras();
		if (data != null && data.containsKey("mobile")) {
			mobile = data.getString("mobile");
		}
		if (data != null && data.containsKey("pactNo")) {
			pactNo = data.getString("pactNo");
		}
		if (data != null && data.containsKey("cardType")) {
			cardType = data.getString("cardType");
		}
		if (data != null && data.containsKey("bankName")) {
			bankName = data.getString("bankName");
		}
		if (data != null && data.containsKey("cardNo")) {
			cardNo = data.getString("cardNo");
		}
		if (data != null && data.containsKey("isFirstBind")) {
			isFirstBind = data.getBoolean("isFirstBind");
		}
		partnerUserId = (String) AppContext
				.getFromRuntimeCache("r_partner_user_id");
		bindViews();
		bindClickListeners();

		// Numbers over 10 characters keep the first four characters and everything from index 7,
		// with indices 4 to 6 replaced by "***"; for example 13812345678 becomes 1381***5678.
		// Shorter or empty values are shown unchanged.
		if (!TextUtils.isEmpty(mobile) && mobile.length() > 10) {
			mobile = mobile.substring(0, 4) + "***" + mobile.substring(7);
		}
		noticeText.setText(String.format(
				getString(R.string.paymentcenter_bindcard_validmobile_activity_notice),
				mobile));
		// The countdown starts as soon as the screen opens.
		sendCodeButton.startCountDown();

		// Only a first bind asks for a new payment password.
		if (isFirstBind) {
			passwordContainer.setVisibility(View.VISIBLE);
		} else {
			passwordContainer.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 21 is the request code used by goToBindResult and goToBindFailure; only an OK from that
		// screen finishes this one, while any other result leaves it open to try again.
		if (21 == requestCode
				&& Activity.RESULT_OK == resultCode) {
			// 绑卡成功
			setResult(Activity.RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs after the server accepts a send-code request: it repeats the notice as a toast and
	 * restarts the countdown.
	 */
	public void onSendCodeSuccess(){
		showToast(String
				.format(getString(R.string.paymentcenter_bindcard_validmobile_activity_notice),
						mobile));
		sendCodeButton.startCountDown();
	}
	
	public void sendVerifyCode(String pactNo) {
		// Cancel any pending send-code request so that only the latest one stays active.
		if (sendCodeRequest != null) {
			sendCodeRequest.cancel();
			sendCodeRequest = null;
		}
		try {
			sendCodeRequest = SendVerifyCodeRequest
					.create(pactNo,
							new Response.Listener<BaseResponseModel>() {
								@Override
								public void onResponse(BaseResponseModel response) {
									handleSendCodeResponse(response);
								}

								public void handleSendCodeResponse(
										BaseResponseModel response) {
									// valueOf throws for a null or unknown result code; the
									// exception is logged and rce stays null, which leads to the
									// failure branch.
									ResultCodeEnum rce = null;
									try {
										rce = ResultCodeEnum
												.valueOf(response
														.getResultCode());
									} catch (Exception e) {
										logger.log(e);
									}
									if (rce != null
											&& ResultCodeEnum.EXECUTE_SUCCESS == rce) {
										onSendCodeSuccess();
									} else {
										showToast(response
												.getResultMessage());
										
										// Re-enables the button that the start listener disabled,
										// so the user can ask for a code again after a failure;
										// the error listener below does the same for network
										// errors.
										sendCodeButton.setEnabled(true);
									}
								}
							}, new RequestErrorListener(getActivityContext()){
								@Override
								public void onErrorResponse(
										VolleyError error) {
									super.onErrorResponse(error);
									sendCodeButton.setEnabled(true);
									
								}
							});
			sendCodeRequest.setOnStartListener(new DefaultStartListener(getActivityContext()){
				@Override
				public void onStart() {
					super.onStart();
					// The button is disabled when the request starts, and it stays disabled until
					// a failure or an error re-enables it.
					sendCodeButton.setEnabled(false);
				}
			});
			sendCodeRequest.setOnFinishListener(new DefaultFinishListener(getActivityContext()));

			sendRequest(sendCodeRequest);
		} catch (RequestNetworkException e) {
			logger.log((Exception) e);
		}
	}

	public void submitBindCard(String pactNo) {
		if (bindCardRequest != null) {
			bindCardRequest.cancel();
			bindCardRequest = null;
		}
		try {
			// The response goes to handleBindResponse with no bank card number.
			bindCardRequest = BindCardRequest.create(pactNo, partnerUserId, null, null,
					new Response.Listener<BaseResponseModel>() {
						@Override
						public void onResponse(BaseResponseModel response) {
							handleBindResponse(response, null);
						}
					}, new RequestErrorListener(getActivityContext()));
			sendRequest(bindCardRequest);
		} catch (RequestNetworkException e) {
			logger.log((Exception) e);
		}
	}
	
	/**
	 * backCardNo is the user name from ConfirmSignResponseModel on the first-bind path and null on
	 * the validateCode path; request code 21 is what onActivityResult checks.
	 */
	public void goToBindResult(String backCardNo,String cardType,String cardNo){
		BindCardResultActivity.launchSuccess(
				getActivityContext(), backCardNo, cardType,
				bankName, cardNo, isFirstBind,
				21);
	}
	
	public void goToBindFailure(String cardType,String cardNO,String resultMessage){
		BindCardResultActivity.launchFailure(
				getActivityContext(), cardType,
				bankName, cardNO,
				isFirstBind, resultMessage,
				21);
	}
	
	/**
	 * There are three outcomes: EXECUTE_SUCCESS opens the success screen,
	 * VERIFY_CODE_VALIDATE_FAIL keeps the user here with a toast so the code can be entered again,
	 * and anything else, including an unknown code, opens the failure screen with the server's
	 * message.
	 */
	public void handleBindResponse(BaseResponseModel response,String backCardNo) {
		ResultCodeEnum rce = null;
		try {
			rce = ResultCodeEnum.valueOf(response.getResultCode());
		} catch (Exception e) {
			logger.log(e);
		}
		if (rce != null && ResultCodeEnum.EXECUTE_SUCCESS == rce) {
			goToBindResult(backCardNo,cardType,cardNo);
		} else if (ResultCodeEnum.VERIFY_CODE_VALIDATE_FAIL == rce) {
			// 验证码验证失败--继续
			showToast("验证码错误");
		} else {
			String resultMessage = response.getResultMessage();
			goToBindFailure(cardType, cardNo, resultMessage);
		}
	}

	public void validateCode(final String pactNo, String code) {
		if (verifyCodeRequest != null) {
			verifyCodeRequest.cancel();
			verifyCodeRequest = null;
		}
		try {
			verifyCodeRequest = VerifyCodeRequest.create(
					pactNo,
					code,
					null,
					null,
					new Response.Listener<BaseResponseModel>() {
						@Override
						public void onResponse(BaseResponseModel response) {
							handleValidateResponse(response);
						}

						public void handleValidateResponse(BaseResponseModel response) {
							// The code is compared as a string, so a null result code takes the
							// else branch, where handleBindResponse decides between the wrong-code
							// toast and the failure screen.
							if (response != null
									&& ResultCodeEnum.EXECUTE_SUCCESS
											.toString().equals(
													response.getResultCode())) {
								// The card is bound only after the code is accepted; pactNo is
								// final so this listener can capture it.
								submitBindCard(pactNo);
							} else {
								handleBindResponse(response, null);
							}
						}
					}, new RequestErrorListener(this));

			verifyCodeRequest.setOnStartListener(new DefaultStartListener(this));
			verifyCodeRequest.setOnFinishListener(new DefaultFinishListener(this));
			sendRequest(verifyCodeRequest);
		} catch (RequestNetworkException e) {
			logger.log((Exception) e);
		}
	}

	public void confirmSign(String pactNo, String userId, String password,
			String code) {
		if (confirmSignRequest != null) {
			confirmSignRequest.cancel();
			confirmSignRequest = null;
		}
		try {
			confirmSignRequest = ConfirmSignRequest.create(pactNo,
					userId, password, code,
					new Response.Listener<ConfirmSignResponseModel>() {
						@Override
						public void onResponse(
								ConfirmSignResponseModel response) {
							handleConfirmSignResponse(response);
						}

						public void handleConfirmSignResponse(
								ConfirmSignResponseModel response) {
							// Confirm-sign handles the code and the binding in one request, so its
							// response goes straight to handleBindResponse, with the user name
							// passed on as backCardNo.
							handleBindResponse(response,
									response.getUserName());
						}
					}, new RequestErrorListener(getActivityContext()));
			confirmSignRequest.setOnStartListener(new DefaultStartListener(getActivityContext()));
			confirmSignRequest.setOnFinishListener(new DefaultFinishListener(getActivityContext()));

			sendRequest(confirmSignRequest);
		} catch (RequestNetworkException e) {
			logger.log((Exception) e);
		}
	}

	/**
	 * 提交绑卡
	 */
	public void submit() {
		// Without the agreement number or the partner user id, no request is sent.
		if (TextUtils.isEmpty(pactNo) || TextUtils.isEmpty(partnerUserId)) {
			showToast("参数错误");
			return;
		}
		if (!codeInput.validate()) {
			return;
		}
		// The password fields are validated only on a first bind, where they are visible.
		if (isFirstBind) {
			if (!passwordInput.validate() || !confirmPasswordInput.validate()) {
				return;
			}

			// 检查两次密码是否输入一致
			String password = passwordInput.getText().toString();
			String confirmPassword = confirmPasswordInput.getText().toString();
			// The two entries are compared as plain text before encryption; a mismatch stops
			// submission with a toast.
			if (password == null || !password.equals(confirmPassword)) {
				showToast("请输入相同的支付密码");
				return;
			}

		}
		if (isFirstBind) {
			// The password is sent only after PasswordEncryptUtil encrypts it; the plain text is
			// used only for the local comparison above.
			String password = PasswordEncryptUtil.encrypt(passwordInput
					.getText().toString());
			confirmSign(pactNo, partnerUserId, password, codeInput.getText()
					.toString());
		} else {
			validateCode(pactNo, codeInput.getText().toString());
		}
	}

	public void showCannotGetCodeDialog() {
		// The dialog is built on first use and reused on later clicks.
		if (cannotGetCodeDialog == null) {
			CustomDialog.Builder builder = new CustomDialog.Builder(getActivityContext());
			builder.setTitle(R.string.paymentcenter_cannotGetCode);
			builder.setMessage(Html
					.fromHtml(getString(R.string.paymentcenter_bindcard_validmobile_activity_cannotgetcode_message)));
			builder.setPositiveButton(R.string.paymentcenter_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			cannotGetCodeDialog = builder.create();
		}
		// The isShowing check stops a second tap from showing the dialog again while it is already
		// open.
		if (!cannotGetCodeDialog.isShowing()) {
			cannotGetCodeDialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		// Click handling is routed by view id to submit, the help dialog or a new code request.
		if( v.getId()==okButton.getId()){
			// 提交绑卡
			submit();
		}else if(v.getId()==cannotGetCodeText.getId()){
			// 收不到验证码
			showCannotGetCodeDialog();
		}else if( v.getId()==sendCodeButton.getId()){
			// 发送验证码
			sendVerifyCode(pactNo);
		}
	}
	
	private void bindClickListeners() {
		this.okButton.setOnClickListener(this);
		this.cannotGetCodeText.setOnClickListener(this);
		this.sendCodeButton.setOnClickListener(this);
	}

	private void bindViews() {
		noticeText = (TextView) findView(R.id.paymentcenter_bindcard_validmobile_activity_notice_tv);
		codeInput = (CusEditText) findView(R.id.paymentcenter_bindcard_validmobile_activity_code_cet);
		sendCodeButton = (CountDownButton) findView(R.id.paymentcenter_bindcard_validmobile_activity_code_btn);
		passwordContainer = (LinearLayout) findView(R.id.paymentcenter_bindcard_validmobile_activity_passwordContainer_ll);
		passwordInput = (CusEditText) findView(R.id.paymentcenter_bindcard_validmobile_activity_password_pge);
		confirmPasswordInput = (CusEditText) findView(R.id.paymentcenter_bindcard_validmobile_activity_password1_pge);
		okButton = (Button) findView(R.id.paymentcenter_bindcard_validmobile_activity_ok_btn);
		cannotGetCodeText = (TextView) findView(R.id.paymentcenter_bindcard_validmobile_activity_cannotGetCode_tv);
	}
	
}

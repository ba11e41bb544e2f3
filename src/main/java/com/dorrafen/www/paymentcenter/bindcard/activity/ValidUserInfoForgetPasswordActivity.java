/*
 * Checks the user's name, ID number and mobile against a bound card before a password reset, then
 * moves on to mobile verification. The card comes from the intent or, failing that, from the
 * r_bind_card runtime cache. onCreate hides every section but the identity inputs. onNextClick
 * validates those inputs, creates a 20-character request id and sends a forget-password request
 * with the card's contract number. Success opens ValidMobileForgetPasswordActivity with the same
 * id under request code 12; an OK result there finishes this screen with OK. The card area opens
 * ForgetPasswordActivity under code 11 to pick a different card.
 */
package com.dorrafen.www.paymentcenter.bindcard.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.dorrafen.www.data.request.ForgetPasswordRequest;
import com.dorrafen.www.data.framework.listener.DefaultFinishListener;
import com.dorrafen.www.data.framework.listener.RequestErrorListener;
import com.dorrafen.www.data.framework.listener.DefaultStartListener;
import com.dorrafen.www.data.framework.exception.RequestNetworkException;
import com.dorrafen.www.data.framework.model.ResultCodeEnum;
import com.dorrafen.www.data.framework.model.BaseResponseModel;
import com.dorrafen.www.data.model.BindCard;
import com.dorrafen.www.paymentcenter.AppContext;
import com.dorrafen.www.paymentcenter.cache.ModelCacheManager;
import com.yj.www.frameworks.util.SerialNumberUtils;

public class ValidUserInfoForgetPasswordActivity extends BaseValidUserInfoActivity {

	/**
	 * Null when neither the intent nor the cache provides a card; onNextClick then refuses to
	 * proceed.
	 */
	private BindCard bindCard;
	/**
	 * Kept so that the mobile verification step gets the same id that was sent with the
	 * forget-password request.
	 */
	private String requestId;

	/**
	 * Started without a request code, so this screen's own setResult does not reach this caller.
	 */
	public static void launchForgetPassword(Context context, BindCard bindCard) {
		Intent intent = new Intent(context, ValidUserInfoForgetPasswordActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("bindCard", bindCard);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("bindCard")) {
			bindCard = (BindCard) extras.getSerializable("bindCard");
			setBindCardInfo(bindCard);
		}

		// Falls back to the cached card when the intent carries none; setBindCardInfo may then
		// receive null if the cache is empty too.
		if (bindCard == null) {
			String bindCardModelCache= (String) AppContext.getFromRuntimeCache("r_bind_card");
			bindCard = ModelCacheManager.bindCardCache().deserialize(bindCardModelCache);
			setBindCardInfo(bindCard);
		}

		protocolContainer.setVisibility(View.GONE);
		cardMoreContainer.setVisibility(View.GONE);
		userInfoDetailContainer.setVisibility(View.GONE);
		userInfoInputContainer.setVisibility(View.VISIBLE);
		certValidDateContainer.setVisibility(View.GONE);

		String realName= (String) AppContext.getFromRuntimeCache("r_real_name");
		// The hint shows the cached verified name as a prompt to type it out in full.
		realNameEditText.setHint(String.format("%s(请输入完整姓名)", realName));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 11 returns the card chosen in ForgetPasswordActivity; the credit-card fields are
		// hidden again after the card info is updated.
		if (11 == requestCode && Activity.RESULT_OK == resultCode && data != null && data.hasExtra("bindCard")) {
			bindCard = (BindCard) data.getSerializableExtra("bindCard");
			setBindCardInfo(bindCard);
			cardMoreContainer.setVisibility(View.GONE);
		} else if (12 == requestCode && Activity.RESULT_OK == resultCode) {
			this.setResult(Activity.RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// *********************************************************************************************************
	// Public Methods
	// *********************************************************************************************************

	public void goToMobileVerify(){
		ValidMobileForgetPasswordActivity.start(this.getActivityContext(), requestId, mobileEditText.getText().toString(), 12);
	}

	// *********************************************************************************************************
	// Business
	// *********************************************************************************************************

	private ForgetPasswordRequest forgetPasswordRequest;

	public void applyForgetPassword(String requestId, String pactNo, String realName, String certNo, String mobile) {
		// Cancelling first means only the latest request can trigger mobile verification.
		if (forgetPasswordRequest != null) {
			forgetPasswordRequest.cancel();
			forgetPasswordRequest = null;
		}

		try {
			forgetPasswordRequest = ForgetPasswordRequest.create(requestId, pactNo, realName, certNo, mobile,
					new Response.Listener<BaseResponseModel>() {
						@Override
						public void onResponse(BaseResponseModel response) {
							handleForgetPasswordResponse(response);
						}

						public void handleForgetPasswordResponse(BaseResponseModel response) {
							// A null response and an error code both end here; only a success
							// result code moves on to mobile verification.
							if (response == null || !ResultCodeEnum.EXECUTE_SUCCESS.toString().equals(response.getResultCode())) {
								showToast(response == null ? "申请忘记密码失败，请重试" : response.getResultMessage());
								return;
							}
							goToMobileVerify();
						}
					}, new RequestErrorListener(this));

			forgetPasswordRequest.setOnStartListener(new DefaultStartListener(this));
			forgetPasswordRequest.setOnFinishListener(new DefaultFinishListener(this));
			this.sendRequest(forgetPasswordRequest);

		} catch (RequestNetworkException ex) {
			logger.error(ex);
		}
	}

	// *********************************************************************************************************
	// Events
	// *********************************************************************************************************

	@Override
	public void onNextClick() {
		if (bindCard == null) {
			showToast("参数错误");
			return;
		}

		if (!realNameEditText.validate()) return;
		if (!cardNoEditText.validate()) return;
		if (!mobileEditText.validate()) return;

		// A new id is made on every tap, so each attempt is a separate request; goToMobileVerify
		// later reads this field.
		requestId = SerialNumberUtils.generate(20);
		// The ID number is upper-cased, as on the bind-card screen, so a lowercase letter is sent
		// in upper case.
		applyForgetPassword(requestId, bindCard.getPactNo(), realNameEditText.getText().toString(), cardNoEditText.getText().toString().toUpperCase(),
				mobileEditText.getText().toString());
	}

	@Override
	public void onFixInfoClick() {
		ChangeUserInfoActivity.launch(this.getActivityContext());
	}

	@Override
	public void onCardContainerClick() {
		ForgetPasswordActivity.launchForResult(this, 11);
	}

}

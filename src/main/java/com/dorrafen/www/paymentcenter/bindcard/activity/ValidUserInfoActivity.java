/*
 * Collects the identity details needed to bind one bank card, sends the matching server request,
 * and hands off to mobile verification. onCreate reads the card number and bank from the intent,
 * and the partner id, verified name and mobile from the runtime cache. It restores any saved form
 * and shows either the name text or the identity inputs, depending on whether a verified name
 * exists. submit validates the visible fields and sends a register-and-sign request when no name
 * is on record, or an add-card request otherwise. Either success opens ValidMobileActivity with
 * request code 21; its OK result finishes this screen with OK. onDestroy writes the form back to
 * the cache that onCreate reads.
 */
package com.dorrafen.www.paymentcenter.bindcard.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.dorrafen.www.data.request.MobileAddBankCardRequest;
import com.dorrafen.www.data.request.RegisterAndSignRequest;
import com.dorrafen.www.data.framework.listener.DefaultFinishListener;
import com.dorrafen.www.data.framework.listener.RequestErrorListener;
import com.dorrafen.www.data.framework.listener.DefaultStartListener;
import com.dorrafen.www.data.framework.exception.RequestNetworkException;
import com.dorrafen.www.data.framework.model.ResultCodeEnum;
import com.dorrafen.www.data.model.MobileAddBankCardResponseModel;
import com.dorrafen.www.data.model.QueryUserInfoResponseModel;
import com.dorrafen.www.data.model.RegisterAndSignResponseModel;
import com.dorrafen.www.data.model.SupportedBank;
import com.dorrafen.www.paymentcenter.AppContext;
import com.dorrafen.www.paymentcenter.R;
import com.dorrafen.www.paymentcenter.WebviewActivity;
import com.dorrafen.www.paymentcenter.cache.ModelCacheManager;
import com.dorrafen.www.paymentcenter.util.BankCardUtils;
import com.dorrafen.www.paymentcenter.frameworks.app.BaseActivity;
import com.dorrafen.www.paymentcenter.model.BindCardUserInfo;
import com.yj.www.frameworks.app.CustomDialog;
import com.yj.www.frameworks.device.DeviceInfo;
import com.yj.www.frameworks.util.IdCardParser;
import com.yj.www.frameworks.widget.CusEditText;
import com.yj.www.frameworks.widget.DatetimeEditText;

import java.text.ParseException;
import java.util.Date;

public class ValidUserInfoActivity extends BaseActivity implements View.OnClickListener {

	LinearLayout cardContainerLayout;
	TextView cardInfoText;
	LinearLayout cardMoreContainer;
	CusEditText cvv2Edit;
	CusEditText validDateEdit;
	LinearLayout userInfoDetailContainer;
	TextView realNameText;
	LinearLayout userInfoInputContainer;
	CusEditText realNameEdit;
	ImageView noticeIcon;
	ImageView notice1Icon;
	CusEditText cardNoEdit;
	CusEditText mobileEdit;
	DatetimeEditText certValidDateEdit;
	CheckBox certValidDateLongCheckBox;
	CheckBox agreementCheckBox;
	TextView protocolText;
	Button nextButton;

	/**
	 * Card number and bank come only from the launch intent; onCreate finishes the screen when
	 * either is missing.
	 */
	private String cardNo;
	private SupportedBank supportedBank;

	/**
	 * Built lazily by showFixUserInfoDialog and reused on later clicks.
	 */
	private Dialog fixInfoDialog;

	/**
	 * Each request field holds the in-flight request, so a second submit cancels the first one
	 * before sending again.
	 */
	private RegisterAndSignRequest bindCardRequest;
	private MobileAddBankCardRequest mobileAddBankCardRequest;

	/**
	 * Form snapshot: restored from the runtime cache, replaced by InputUserInfoActivity's result
	 * or by applyContract, and saved again in onDestroy.
	 */
	private BindCardUserInfo userInfo;

	/**
	 * These three are read from the runtime cache in onCreate; an empty realName means the user
	 * has no verified name yet, which selects the register-and-sign path.
	 */
	private String partnerUserId;
	private String realName;
	private String mobile;
	/**
	 * True for credit cards; controls both the visibility of the CVV2/expiry fields and whether
	 * submit validates them.
	 */
	private boolean needsCvv2;

	/**
	 * The extra keys here must match the ones onCreate reads. The result arrives through the
	 * caller's onActivityResult with the given requestCode.
	 */
	public static void launch(Activity activity, String cardNo, SupportedBank supportedBank, int requestCode) {
		Intent intent = new Intent(activity, ValidUserInfoActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("cardNo", cardNo);
		intent.putExtra("supportedBank", supportedBank);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paymentcenter_bindcard_validuserinfo_activity);

		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("cardNo")) {
			cardNo = extras.getString("cardNo");
		}
		if (extras != null && extras.containsKey("supportedBank")) {
			supportedBank = extras.getParcelable("supportedBank");
		}

		// Returning before findViews leaves every view null; onDestroy checks realNameEdit to
		// detect this case.
		if (cardNo == null || supportedBank == null) {
			showToast("参数错误");
			finish();
			return;
		}
		partnerUserId = (String) AppContext.getFromRuntimeCache("r_partner_user_id");
		realName = (String) AppContext.getFromRuntimeCache("r_real_name");
		mobile= (String) AppContext.getFromRuntimeCache("r_mobile");

		findViews();
		bindListeners();

		// 银行卡信息
		cardInfoText.setText(String.format("%s   %s(尾号  %s)",
				supportedBank.getBankName(),
				BankCardUtils.getCardTypeName(supportedBank.getCardType()),
				BankCardUtils.getTailNumber(cardNo)));

		// 回填数据
		String userInfoModelCache= (String) AppContext.getFromRuntimeCache("r_bind_card_user_info");
		// Restores the form left by a previous onDestroy; fillUserInfo ignores a null result, so
		// the fields then stay empty.
		userInfo = ModelCacheManager.bindCardUserInfoCache().deserialize(userInfoModelCache);
		fillUserInfo(userInfo);

		// 根据实名情况填充姓名
		if (hasNoRealName()) {
			userInfoDetailContainer.setVisibility(View.GONE);
			userInfoInputContainer.setVisibility(View.VISIBLE);
		} else {
			realNameText.setText(realName);
			userInfoDetailContainer.setVisibility(View.VISIBLE);
			userInfoInputContainer.setVisibility(View.GONE);
		}

		// 填充手机号
		mobileEdit.setText(mobile);

		// 根据银行判断是否需要填写信用卡cvv2和效期
		needsCvv2 = BankCardUtils.isCreditCard(supportedBank.getBankCode(), supportedBank.getCardType());
		if (needsCvv2) {
			cardMoreContainer.setVisibility(View.VISIBLE);
		} else {
			cardMoreContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		// 参数错误时视图未初始化
		if (realNameEdit == null) {
			super.onDestroy();
			return;
		}
		if (userInfo == null)
			userInfo = new BindCardUserInfo();
		// Only the four form fields are overwritten; gender, address and other values already in
		// userInfo are kept and saved with them.
		userInfo.setRealName(realNameEdit.getText().toString());
		userInfo.setCertNo(cardNoEdit.getText().toString());
		userInfo.setCertValidDate(certValidDateEdit.getText().toString());
		userInfo.setMobile(mobileEdit.getText().toString());
		// The runtime-cache copy is what onCreate reads back; the save call also persists it
		// through the model cache.
		AppContext.putRuntimeCache( "r_bind_card_user_info",ModelCacheManager.bindCardUserInfoCache().serialize(userInfo));
		ModelCacheManager.bindCardUserInfoCache().save(userInfo);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 11 is the InputUserInfoActivity launched from the fix-info dialog; its
		// result refills the form.
		if (11 == requestCode && Activity.RESULT_OK == resultCode && data != null && data.hasExtra("bindCardUserInfo")) {
			userInfo = (BindCardUserInfo) data.getSerializableExtra("bindCardUserInfo");
			fillUserInfo(userInfo);
		} else if (21 == requestCode && Activity.RESULT_OK == resultCode) {
			setResult(Activity.RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// *********************************************************************************************************
	// Public Methods
	// *********************************************************************************************************

	public boolean hasNoRealName() {
		return TextUtils.isEmpty(realName);
	}

	/**
	 * A null argument leaves the form untouched.
	 */
	public void fillUserInfo(BindCardUserInfo userInfo) {
		if (userInfo == null)
			return;
		realNameEdit.setText(userInfo.getRealName());
		cardNoEdit.setText(userInfo.getCertNo());
		// The long-term option is stored as the localized label text itself, so matching that
		// label re-checks the box.
		if (getString(R.string.paymentcenter_longTimeValid).equals(userInfo.getCertValidDate())) {
			// Checking the box also fires the listener from bindListeners, which writes the same
			// label into the date field.
			certValidDateLongCheckBox.setChecked(true);
			certValidDateEdit.setText(R.string.paymentcenter_longTimeValid);
		} else {
			// Unchecking fires the listener that clears the date field, so the setText below must
			// come after it to keep the stored date.
			certValidDateLongCheckBox.setChecked(false);
			certValidDateEdit.setText(userInfo.getCertValidDate());
		}
		// Falls back to the phone field when mobile is null, since userInfo built by applyContract
		// sets phone but not mobile.
		mobileEdit.setText(userInfo.getMobile() == null ? userInfo.getPhone() : userInfo.getMobile());
	}

	/**
	 * The mobile number is read from the form now, not from the argument list; ValidMobileActivity
	 * reports back under request code 21.
	 */
	public void startValidMobile(String pactNo, String cardType, String bankName, String bankNo, boolean notify) {
		ValidMobileActivity.start(this.getActivityContext(),
				cardType,
				bankName,
				bankNo,
				mobileEdit.getText().toString(),
				pactNo,
				notify,
				21);
	}

	// *********************************************************************************************************
	// Business
	// *********************************************************************************************************

	public void applyContract(String partnerUserId, String realName, String certNo, String mobile, String certValidDate, String bankCardNo, String cvv2, String validDate) {
		// Cancelling here means a repeated tap never leaves two sign requests racing to the same
		// response handler.
		if (bindCardRequest != null) {
			bindCardRequest.cancel();
			bindCardRequest = null;
		}

		// The parsed ID is used only for defaults when userInfo lacks gender or address.
		IdCardParser.IdCardInfo idCardInfo = IdCardParser.parse(certNo);

		// With no userInfo, or a field it lacks (onDestroy caches only the form), gender and address
		// come from the ID number, while country, cert type and profession use fixed defaults.
		// Otherwise the values carry over from userInfo.
		String gender = userInfo == null || userInfo.getGender() == null ? idCardInfo.getGender() : userInfo.getGender();
		String country = userInfo == null || userInfo.getCountry() == null ? "中国" : userInfo.getCountry();
		String certType = userInfo == null || userInfo.getCertType() == null ? "身份证" : userInfo.getCertType();
		String phone = userInfo == null || userInfo.getPhone() == null ? mobile : userInfo.getPhone();
		String address = userInfo == null || userInfo.getAddress() == null ? idCardInfo.getAddress() : userInfo.getAddress();
		String profession = userInfo == null || userInfo.getProfession() == null ? "COMPUTER" : userInfo.getProfession();
		String imei = DeviceInfo.getImei();
		String deviceInfo = DeviceInfo.getDeviceInfo();

		// userInfo is replaced before the request is sent; the success handler reads this new
		// object to build the cached user-info model.
		userInfo = new BindCardUserInfo();
		userInfo.setRealName(realName);
		userInfo.setGender(gender);
		userInfo.setCountry(country);
		userInfo.setCertType(certType);
		userInfo.setCertNo(certNo);
		userInfo.setCertValidDate(certValidDate);
		userInfo.setAddress(address);
		userInfo.setPhone(phone);
		userInfo.setProfession(profession);

		try {
			bindCardRequest = RegisterAndSignRequest.create(partnerUserId, bankCardNo, realName, certNo, certValidDate, mobile,
					gender, country, certType, phone, address, profession, imei, deviceInfo, cvv2, validDate,
					new Response.Listener<RegisterAndSignResponseModel>() {
						@Override
						public void onResponse(RegisterAndSignResponseModel response) {
							handleContractResponse(response);
						}

						public void handleContractResponse(RegisterAndSignResponseModel response) {
							// A null response and a non-success result code both stop here, with a
							// toast and no navigation.
							if (response == null) {
								showToast("申请签约失败");
								return;
							} else if (!ResultCodeEnum.EXECUTE_SUCCESS.toString().equals(response.getResultCode())) {
								showToast(response.getResultMessage());
								return;
							}

							{// save user info to cache
								QueryUserInfoResponseModel userInfoModel = new QueryUserInfoResponseModel();
								userInfoModel.setPartnerUserId(partnerUserId);
								userInfoModel.setRealName(userInfo.getRealName());
								userInfoModel.setGender(userInfo.getGender());
								userInfoModel.setCountry(userInfo.getCountry());
								userInfoModel.setCertType(userInfo.getCertType());
								userInfoModel.setCertNo(userInfo.getCertNo());
								userInfoModel.setCertNoValidDate(userInfo.getCertValidDate());
								userInfoModel.setAddress(userInfo.getAddress());
								userInfoModel.setPhone(userInfo.getPhone());
								userInfoModel.setProfession(userInfo.getProfession());
								// Cached under r_user_info in both the runtime cache and the
								// persistent model cache, mirroring how this screen's own form is
								// stored.
								AppContext.putRuntimeCache( "r_user_info", ModelCacheManager.userInfoCache().serialize(userInfoModel));
								ModelCacheManager.userInfoCache().save(userInfoModel);
							}

							// cardNo here is the activity field, not the bankCardNo parameter;
							// notify is true on this register-and-sign path.
							startValidMobile(response.getPactNo(), supportedBank.getCardType(), supportedBank.getBankName(), cardNo,
									true);
						}
					},
					new RequestErrorListener(this.getActivityContext()));

			// The start and finish listeners are attached before sendRequest so that both
			// callbacks are in place when the request runs.
			bindCardRequest.setOnStartListener(new DefaultStartListener(this.getActivityContext()));
			bindCardRequest.setOnFinishListener(new DefaultFinishListener(this.getActivityContext()));
			this.sendRequest(bindCardRequest);
		} catch (RequestNetworkException ex) {
			logger.error(ex);
		}
	}

	/**
	 * Used when the user already has a verified name, so only card, mobile and credit-card fields
	 * are sent.
	 */
	public void applyBindCard(String partnerUserId, String mobile, String cardNo, String cvv2, String validDate) {
		if (mobileAddBankCardRequest != null) {
			mobileAddBankCardRequest.cancel();
			mobileAddBankCardRequest = null;
		}

		try {
			mobileAddBankCardRequest = MobileAddBankCardRequest.create(null, cardNo, mobile, cvv2, validDate, partnerUserId,
					new Response.Listener<MobileAddBankCardResponseModel>() {
						@Override
						public void onResponse(MobileAddBankCardResponseModel response) {
							handleAddCardResponse(response);
						}

						public void handleAddCardResponse(MobileAddBankCardResponseModel response) {
							if (response == null) {
								showToast("申请签约失败");
								return;
							} else if (!ResultCodeEnum.EXECUTE_SUCCESS.toString().equals(response.getResultCode())) {
								showToast(response.getResultMessage());
								return;
							}

							// The success path passes notify as false, unlike the
							// register-and-sign path.
							startValidMobile(response.getPactNo(), supportedBank.getCardType(), supportedBank.getBankName(),
									ValidUserInfoActivity.this.cardNo, false);
						}
					}, new RequestErrorListener(this));

			mobileAddBankCardRequest.setOnStartListener(new DefaultStartListener(this));
			mobileAddBankCardRequest.setOnFinishListener(new DefaultFinishListener(this));
			this.sendRequest(mobileAddBankCardRequest);

		} catch (RequestNetworkException ex) {
			logger.error(ex);
		}
	}

	// *********************************************************************************************************
	// Events
	// *********************************************************************************************************

	public void submit() {
		if (cardNo == null || supportedBank == null) {
			showToast("参数错误");
			return;
		}

		// Reads as: when a CVV2 is needed, both the CVV2 and expiry fields must validate;
		// otherwise this check is skipped.
		if (!(!needsCvv2 || (cvv2Edit.validate() && validDateEdit.validate())))
			return;
		// Name and ID number are checked only when they are shown, that is, when no verified name
		// exists.
		if (!(!hasNoRealName() || (realNameEdit.validate() && cardNoEdit.validate())))
			return;
		if (!mobileEdit.validate())
			return;

		String certValidDate = "";
		if (hasNoRealName()) {
			// The certificate date is required only on the register-and-sign path; for verified
			// users it stays empty.
			if (TextUtils.isEmpty(certValidDateEdit.getText())) {
				showToast("请选择身份证有效期");
				return;
			}
			// 长期有效/有效期到
			if (getString(R.string.paymentcenter_longTimeValid).equals(certValidDateEdit.getText().toString())) {
				// The long-term option is sent as this fixed date string instead of a real expiry
				// date.
				certValidDate = "1972-12-12";
			} else {
				try {
					certValidDate = certValidDateEdit.formatDate("yyyy-MM-dd");
					// An expiry earlier than the current moment is rejected before any request is
					// made.
					if (certValidDateEdit.getDateValue().before(new Date())) {
						showToast("身份证日期已过期");
						return;
					}
				} catch (ParseException ex) {
					logger.error(ex);
					showToast("身份证有效期错误");
					return;
				}
			}
		}

		// Both values are read even when the credit-card fields are hidden; whatever text they
		// hold is passed on.
		String cvv2 = cvv2Edit.getText().toString();
		String validDate = validDateEdit.getText().toString();
		if (hasNoRealName()) {
			// Upper-casing normalizes a lowercase letter in the ID number, so a trailing x is sent
			// as X.
			applyContract(partnerUserId, realNameEdit.getText().toString(), cardNoEdit.getText().toString().toUpperCase(),
					mobileEdit.getText().toString(), certValidDate, cardNo, cvv2, validDate);
		} else {
			applyBindCard(partnerUserId, mobileEdit.getText().toString(), cardNo, cvv2, validDate);
		}
	}

	public void showFixUserInfoDialog() {
		if (fixInfoDialog == null) {
			CustomDialog.Builder builder = new CustomDialog.Builder(this.getActivityContext());
			builder.setTitle(R.string.paymentcenter_notice);
			builder.setMessage(R.string.paymentcenter_fixuserinfo_notice);
			builder.setNegativeButton(R.string.paymentcenter_afterSay, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton(R.string.paymentcenter_fixInfo, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Users without a verified name edit the current form in InputUserInfoActivity
					// under request code 11; verified users go to ChangeUserInfoActivity, which
					// returns no result here.
					if (hasNoRealName()) {
						String realName = realNameEdit.getText().toString();
						String idcardNo = cardNoEdit.getText().toString();
						String mobile = mobileEdit.getText().toString();
						String certValidDate = certValidDateEdit.getText().toString();
						InputUserInfoActivity.start(ValidUserInfoActivity.this, 11, realName, idcardNo, mobile, certValidDate);
					} else {
						ChangeUserInfoActivity.launch(ValidUserInfoActivity.this.getActivityContext());
					}
					dialog.dismiss();
				}
			});
			fixInfoDialog = builder.create();
		}
		// The isShowing check stops repeated taps from showing the same dialog again.
		if (!fixInfoDialog.isShowing())
			fixInfoDialog.show();
	}

	@Override
	public void onClick(View view) {
		// Views are matched by id; both notice icons open the same fix-info dialog.
		if (view.getId() == noticeIcon.getId() || view.getId() == notice1Icon.getId()) {
			showFixUserInfoDialog();
		} else if (view.getId() == nextButton.getId()) {
			submit();
		} else if (view.getId() == protocolText.getId()) {
			WebviewActivity.start(getActivityContext(), "协议内容", "file:///android_asset/zftpro.htm");
		}
	}

	// *********************************************************************************************************
	// Layout
	// *********************************************************************************************************

	private void bindListeners() {
		noticeIcon.setOnClickListener(this);
		notice1Icon.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		protocolText.setOnClickListener(this);

		// The long-term box and the date field stay in step: checking it writes the label,
		// unchecking clears the field.
		certValidDateLongCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					certValidDateEdit.setText(R.string.paymentcenter_longTimeValid);
				} else {
					certValidDateEdit.setText("");
				}
			}
		});

		certValidDateEdit.setClearButton(R.string.paymentcenter_clear, new DatetimeEditText.OnClearListener() {
			@Override
			public void onClear() {
				// Unchecking first fires the box listener, which already clears the field; the
				// explicit clear then keeps the field empty.
				certValidDateLongCheckBox.setChecked(false);
				certValidDateEdit.setText( "");
			}
		});
		certValidDateEdit.setOnDateSetListener(new DatetimeEditText.OnDateSetListener() {
			@Override
			public void onDateSet(String dateText) {
				// setChecked(false) fires the box listener, which clears the text, so the picked
				// date must be written after it.
				certValidDateLongCheckBox.setChecked(false);
				certValidDateEdit.setText(dateText);
			}
		});

		agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The next button is enabled only while the agreement box is checked.
				nextButton.setEnabled(isChecked);
			}
		});
	}

	private void findViews() {
		cardContainerLayout = (LinearLayout) this.findView(R.id.paymentcenter_bindcard_validuserinfo_activity_cardContainer_ll);
		cardInfoText = (TextView) this.findView(R.id.paymentcenter_bindcard_validuserinfo_activity_card_tv);
		cardMoreContainer = (LinearLayout) this.findView(R.id.paymentcenter_bindcard_validuserinfo_activity_cardMoreContainer_ll);
		cvv2Edit = (CusEditText) this.findView(R.id.paymentcenter_bindcard_validuserinfo_activity_cvv2_cet);
		validDateEdit = (CusEditText) this.findView(R.id.paymentcenter_bindcard_validuserinfo_activity_validDate_cet);
		userInfoDetailContainer = (LinearLayout) this.findView(R.id.paymentcenter_bindcard_validuserinfo_activity_userInfoDetailContainer_ll);
		realNameText = (TextView) this.findView(R.id.paymentcenter_bindcard_validuserinfo_activity_realName_tv);
		userInfoInputContainer = (LinearLayout) this.findView(R.id.paymentcenter_bindcard_validuserinfo_activity_userInfoInputContainer_ll);
		realNameEdit = (CusEditText) this.findView(R.id.paymentcenter_bindcard_validuserinfo_activity_realName_cet);
		noticeIcon = (ImageView) this.findView(R.id.paymentcenter_bindcard_validuserinfo_activity_notice_iv);
		notice1Icon = (ImageView) this.findView(R.id.paymentcenter_bindcard_validuserinfo_activity_notice1_iv);
		cardNoEdit = (CusEditText) this.findView(R.id.paymentcenter_bindcard_validuserinfo_activity_cardNo_cet);
		mobileEdit = (CusEditText) this.findView(R.id.paymentcenter_bindcard_validuserinfo_activity_mobile_cet);
		certValidDateEdit = (DatetimeEditText) this.findView(R.id.paymentcenter_bindcard_validuserinfo_activity_certValidDate_det);
		certValidDateLongCheckBox = (CheckBox) this.findView(R.id.paymentcenter_bindcard_validuserinfo_activity_certValidDateLong_cb);
		agreementCheckBox = (CheckBox) this.findView(R.id.paymentcenter_bindcard_validuserinfo_activity_agreement_cb);
		protocolText = (TextView) this.findView(R.id.paymentcenter_bindcard_validuserinfo_activity_protocol_tv);
		nextButton = (Button) this.findView(R.id.paymentcenter_bindcard_validuserinfo_activity_next_btn);
	}

}

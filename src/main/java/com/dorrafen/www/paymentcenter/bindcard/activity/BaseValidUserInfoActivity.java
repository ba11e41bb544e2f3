/*
 * Abstract screen for entering card-holder details before binding a card. It inflates a fixed
 * layout, binds its views, shows a summary of the selected card and keeps the certificate-date
 * field, the long-term checkbox and the next button in step with one another. Clicks on the notice
 * icon, next button, card row and protocol link are routed by view id. Next, card row and the
 * dialog's fix-info button go to abstract methods that subclasses implement, while the protocol
 * link opens a bundled HTML page. Subclasses read the input views directly through package-private
 * access.
 */
package com.dorrafen.www.paymentcenter.bindcard.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.dorrafen.www.data.model.BindCard;
import com.dorrafen.www.paymentcenter.R;
import com.dorrafen.www.paymentcenter.WebviewActivity;
import com.dorrafen.www.paymentcenter.util.BankCardUtils;
import com.dorrafen.www.paymentcenter.frameworks.app.BaseActivity;
import com.yj.www.frameworks.app.CustomDialog;
import com.yj.www.frameworks.widget.CusEditText;
import com.yj.www.frameworks.widget.DatetimeEditText;

public abstract class BaseValidUserInfoActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Package-private view references, null until bindViews runs; subclasses read and fill them
	 * directly.
	 */
	LinearLayout cardContainer;
	TextView cardTextView;
	LinearLayout cardMoreContainer;
	CusEditText cvv2EditText;
	CusEditText validDateEditText;
	LinearLayout userInfoDetailContainer;
	TextView realNameTextView;
	LinearLayout userInfoInputContainer;
	CusEditText realNameEditText;
	ImageView noticeImageView;
	CusEditText cardNoEditText;
	CusEditText mobileEditText;
	LinearLayout certValidDateContainer;
	DatetimeEditText certValidDateEditText;
	CheckBox longTimeValidCheckBox;
	CheckBox agreementCheckBox;
	LinearLayout protocolContainer;
	TextView protocolTextView;
	Button nextButton;
	
	/**
	 * Created lazily on first use, then reused.
	 */
	private Dialog fixInfoDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paymentcenter_bindcard_validuserinfo_activity);

		bindViews();
		// setListeners works on the bound fields, so it must run after bindViews.
		setListeners();
	}

	public void setBindCardInfo(BindCard bindCard){
		// A null card is ignored, and the card row keeps whatever text it already had.
		if(bindCard != null){
			showCardInfo(bindCard.getBankCode(), bindCard.getBankName(), bindCard.getCardType(), bindCard.getCardNo());
		}
	}

	private void showCardInfo(String bankCode, String bankName, String cardType, String cardNo){
		// The text is the bank name, three spaces, the type name, then the tail digits in brackets
		// after a literal label; bankCode is used only by the credit-card test.
		cardTextView.setText(String.format("%s   %s(尾号  %s)", bankName,
				BankCardUtils.getCardTypeName(cardType),
				BankCardUtils.getTailNumber(cardNo)));
		// The extra card container is shown only when BankCardUtils reports a credit card, and
		// hidden otherwise.
		if(BankCardUtils.isCreditCard(bankCode, cardType)){
			cardMoreContainer.setVisibility(View.VISIBLE);
		}else{
			cardMoreContainer.setVisibility(View.GONE);
		}
	}
	
	public void showFixInfoDialog(){
		if(fixInfoDialog == null){
			CustomDialog.Builder builder = new CustomDialog.Builder(getActivityContext());
			builder.setTitle(R.string.paymentcenter_notice);
			builder.setMessage(R.string.paymentcenter_fixuserinfo_notice);
			// The negative button only closes the dialog. The positive button first runs
			// onFixInfoClick and then closes, so the subclass handler runs while the dialog is
			// still open.
			builder.setNegativeButton(R.string.paymentcenter_afterSay, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton(R.string.paymentcenter_fixInfo, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onFixInfoClick();
					dialog.dismiss();
				}
			});
			fixInfoDialog = builder.create();
		}
		
		// Skips show while the dialog is visible, so quick repeated taps open it only once.
		if(!fixInfoDialog.isShowing()){
			fixInfoDialog.show();
		}
	}
	
	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v,this);
		if(v.getId() == noticeImageView.getId()){
			showFixInfoDialog();
		}else if(v.getId() == nextButton.getId()){
			onNextClick();
		}else if(v.getId() == cardContainer.getId()){
			onCardContainerClick();
		}else if(v.getId() == protocolTextView.getId()){
			// Opens a page bundled in the app's assets in the in-app web view, under a fixed
			// title.
			String url = "file:///android_asset/zftpro.htm";
			WebviewActivity.start(getActivityContext(), "协议内容", url);
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	
	public abstract void onNextClick();
	
	public abstract void onCardContainerClick();
	
	public abstract void onFixInfoClick();
	
	private void setListeners() {
		noticeImageView.setOnClickListener(BaseValidUserInfoActivity.this);
		nextButton.setOnClickListener(BaseValidUserInfoActivity.this);
		cardContainer.setOnClickListener(BaseValidUserInfoActivity.this);
		protocolTextView.setOnClickListener(this);
		longTimeValidCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking writes the fixed long-term text into the date field, and unchecking
				// empties it, so a long-term choice and a picked date never stay together.
				if(isChecked){
					certValidDateEditText.setText(R.string.paymentcenter_longTimeValid);
				}else{
					certValidDateEditText.setText("");
				}
			}
		});
		certValidDateEditText.setClearButton(R.string.paymentcenter_clear, new DatetimeEditText.OnClearListener() {
			@Override
			public void onClear() {
				// Unchecking fires the listener above only if the box was checked, and that
				// listener already clears the field; the explicit clear covers the case where it
				// was unchecked.
				longTimeValidCheckBox.setChecked(false);
				certValidDateEditText.setText("");
			}
		});
		certValidDateEditText.setOnDateSetListener(new DatetimeEditText.OnDateSetListener() {
			@Override
			public void onDateSet(String datetime) {
				// Order matters here: unchecking can fire the checkbox listener, which empties the
				// field, so the date must be written afterward. Example: the box is checked and a
				// date is picked; unchecking clears the long-term text, then the picked date is
				// written.
				longTimeValidCheckBox.setChecked(false);
				certValidDateEditText.setText(datetime);
			}
		});
		agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The next button follows each change of the agreement box and is enabled only
				// while the box is checked.
				nextButton.setEnabled(isChecked);
			}
		});
	}

	private void bindViews() {
		cardContainer = (LinearLayout) findView(R.id.paymentcenter_bindcard_validuserinfo_activity_cardContainer_ll);
		cardTextView = (TextView) findView(R.id.paymentcenter_bindcard_validuserinfo_activity_card_tv);
		cardMoreContainer = (LinearLayout) findView(R.id.paymentcenter_bindcard_validuserinfo_activity_cardMoreContainer_ll);
		cvv2EditText = (CusEditText) findView(R.id.paymentcenter_bindcard_validuserinfo_activity_cvv2_cet);
		validDateEditText = (CusEditText) findView(R.id.paymentcenter_bindcard_validuserinfo_activity_validDate_cet);
		userInfoDetailContainer = (LinearLayout) findView(R.id.paymentcenter_bindcard_validuserinfo_activity_userInfoDetailContainer_ll);
		realNameTextView = (TextView) findView(R.id.paymentcenter_bindcard_validuserinfo_activity_realName_tv);
		userInfoInputContainer = (LinearLayout) findView(R.id.paymentcenter_bindcard_validuserinfo_activity_userInfoInputContainer_ll);
		realNameEditText = (CusEditText) findView(R.id.paymentcenter_bindcard_validuserinfo_activity_realName_cet);
		noticeImageView = (ImageView) findView(R.id.paymentcenter_bindcard_validuserinfo_activity_notice_iv);
		cardNoEditText = (CusEditText) findView(R.id.paymentcenter_bindcard_validuserinfo_activity_cardNo_cet);
		mobileEditText = (CusEditText) findView(R.id.paymentcenter_bindcard_validuserinfo_activity_mobile_cet);
		certValidDateContainer = (LinearLayout) findView(R.id.paymentcenter_bindcard_validuserinfo_activity_certValidDateContainer_ll);
		certValidDateEditText = (DatetimeEditText) findView(R.id.paymentcenter_bindcard_validuserinfo_activity_certValidDate_det);
		longTimeValidCheckBox = (CheckBox) findView(R.id.paymentcenter_bindcard_validuserinfo_activity_certValidDateLong_cb);
		agreementCheckBox = (CheckBox) findView(R.id.paymentcenter_bindcard_validuserinfo_activity_agreement_cb);
		protocolContainer = (LinearLayout) findView(R.id.paymentcenter_bindcard_validuserinfo_activity_protocolContainer_ll);
		protocolTextView = (TextView) findView(R.id.paymentcenter_bindcard_validuserinfo_activity_protocol_tv);
		nextButton = (Button) findView(R.id.paymentcenter_bindcard_validuserinfo_activity_next_btn);
	}
	
}

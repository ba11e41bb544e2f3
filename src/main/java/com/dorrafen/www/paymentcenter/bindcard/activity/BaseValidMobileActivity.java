/*
 * Abstract screen that checks a mobile number with a sent code. It inflates one fixed layout,
 * binds its views and routes clicks on the ok button, the get-code button and the cannot-get-code
 * link by view id. Subclasses decide what ok and get-code do through the two abstract methods, and
 * they read the code and password inputs directly because those fields are package-private. The
 * screen can also hide the password section and show the number partly masked in its notice text.
 */
package com.dorrafen.www.paymentcenter.bindcard.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.dorrafen.www.paymentcenter.R;
import com.dorrafen.www.paymentcenter.frameworks.app.BaseActivity;
import com.yj.www.frameworks.app.CustomDialog;
import com.yj.www.frameworks.widget.CountDownButton;
import com.yj.www.frameworks.widget.CusEditText;

public abstract class BaseValidMobileActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Package-private so that subclasses in this package read the entered code and passwords
	 * straight from these views; all of them are null until bindViews runs.
	 */
	TextView noticeTextView;
	CusEditText codeEditText;
	CountDownButton getCodeButton;
	LinearLayout passwordContainer;
	CusEditText passwordEditText;
	CusEditText passwordConfirmEditText;
	Button okButton;
	TextView cannotGetCodeTextView;
	
	/**
	 * Built on the first request, then reused for later ones.
	 */
	private Dialog cannotGetCodeDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paymentcenter_bindcard_validmobile_activity);
		
		// bindViews must follow setContentView, because the views are looked up in that layout. It
		// must also come before setListeners, which would otherwise call methods on null fields.
		bindViews();
		setListeners();
	}

	public void setPasswordContainerVisible(boolean visible){
		// GONE rather than INVISIBLE, so a hidden password section takes up no space.
		passwordContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public void showMaskedMobile(String mobile){
		// Only strings longer than ten characters are masked: the characters at positions 4 to 6
		// become three asterisks, so "12345678901" shows as "1234***8901". Shorter or empty values
		// are inserted into the notice unchanged.
		if(!TextUtils.isEmpty(mobile) && mobile.length() > 10){
			mobile = mobile.substring(0, 4) + "***" + mobile.substring(7);
		}
		noticeTextView.setText(String.format(getString(R.string.paymentcenter_bindcard_validmobile_activity_notice), mobile));
	}
	
	public void showCannotGetCodeDialog(){
		if(cannotGetCodeDialog == null){
			CustomDialog.Builder builder = new CustomDialog.Builder(getActivityContext());
			builder.setTitle(R.string.paymentcenter_cannotGetCode);
			builder.setMessage(Html.fromHtml(getString(R.string.paymentcenter_bindcard_validmobile_activity_cannotgetcode_message)));
			builder.setPositiveButton(R.string.paymentcenter_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The positive button only closes the dialog; no other action follows.
					dialog.dismiss();
				}
			});
			cannotGetCodeDialog = builder.create();
		}
		
		// Prevents repeated taps from showing the dialog again while it is already open.
		if(!cannotGetCodeDialog.isShowing()){
			cannotGetCodeDialog.show();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Each click is wrapped in the trace engine's enter and exit calls; ids that match none of
		// the branches below are ignored.
		NBSEventTraceEngine.onClickEventEnter(v,this);
		if(v.getId() == okButton.getId()){
			onOkClick();
		}else if(v.getId() == cannotGetCodeTextView.getId()){
			showCannotGetCodeDialog();
		}else if(v.getId() == getCodeButton.getId()){
			onGetCodeClick();
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	
	public abstract void onOkClick();

	public abstract void onGetCodeClick();
	
	private void setListeners() {
		// All three views report to this activity's onClick, which tells them apart by view id.
		okButton.setOnClickListener(BaseValidMobileActivity.this);
		cannotGetCodeTextView.setOnClickListener(BaseValidMobileActivity.this);
		getCodeButton.setOnClickListener(BaseValidMobileActivity.this);
		
	}

	private void bindViews() {
		noticeTextView = (TextView) findView(R.id.paymentcenter_bindcard_validmobile_activity_notice_tv);
		codeEditText = (CusEditText) findView(R.id.paymentcenter_bindcard_validmobile_activity_code_cet);
		getCodeButton = (CountDownButton) findView(R.id.paymentcenter_bindcard_validmobile_activity_code_btn);
		passwordContainer = (LinearLayout) findView(R.id.paymentcenter_bindcard_validmobile_activity_passwordContainer_ll);
		passwordEditText = (CusEditText) findView(R.id.paymentcenter_bindcard_validmobile_activity_password_pge);
		passwordConfirmEditText = (CusEditText) findView(R.id.paymentcenter_bindcard_validmobile_activity_password1_pge);
		okButton = (Button) findView(R.id.paymentcenter_bindcard_validmobile_activity_ok_btn);
		cannotGetCodeTextView = (TextView) findView(R.id.paymentcenter_bindcard_validmobile_activity_cannotGetCode_tv);
	}
	
}

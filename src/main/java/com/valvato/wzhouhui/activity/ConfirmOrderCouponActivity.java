/*
 * Lets the user pick one of the coupons passed in through the "coupons" extra, or redeem a new
 * coupon code and see the refreshed list. Tapping a row returns that coupon to the caller as
 * "selectedCoupon" with RESULT_OK, while the back key and the left header return RESULT_CANCELED.
 * Redeeming runs as two chained requests: submitCoupon sends the exchange request,
 * handleCouponResult starts the checkout request on success, and handlePreviewResult checks the
 * new coupon list. onRequestSuccess routes each response by its request code. One loading dialog
 * spans both requests and is dismissed by whichever step ends the chain.
 */
package com.valvato.wzhouhui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.adapter.CouponAdapter;
import com.valvato.wzhouhui.bean.Coupon;
import com.valvato.wzhouhui.bean.PreviewOrderBean;
import com.valvato.wzhouhui.bean.PreviewOrderBeanFromJson;
import com.valvato.wzhouhui.logic.api.ApiCommands;
import com.valvato.wzhouhui.logic.util.DialogUtils;
import com.global.team.library.widget.LoadingDialog;
import com.valvato.wzhouhui.logic.widget.EmptyViewHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ConfirmOrderCouponActivity extends BaseActivity implements View.OnClickListener {
	private View leftLayout;
	private TextView titleView;
	private EditText couponEdit;
	private Button submitButton;
	private ListView couponList;
	/**
	 * Request code for the coupon exchange call; onRequestSuccess uses it to send the response to
	 * handleCouponResult.
	 */
	private final int couponRequestCode = 1;
	private ArrayList<Coupon> coupons;
	private CouponAdapter couponAdapter;
	/**
	 * Request code for the follow-up checkout call, whose response goes to handlePreviewResult; it
	 * must differ from couponRequestCode so the switch can tell the two apart.
	 */
	private final int checkoutRequestCode = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_use_coupon);
		initViews();
	}

	private void initViews() {
		Intent intent = getIntent();
		Serializable extra = intent.getSerializableExtra("coupons");
		if (extra != null) {
			// Stays null when the caller passes no "coupons" extra.
			coupons = (ArrayList<Coupon>) extra;
		}
		leftLayout = findViewById(R.id.left_layout);
		titleView = (TextView) findViewById(R.id.center_title);
		couponEdit = (EditText) findViewById(R.id.coupon_number_edit);
		submitButton = (Button) findViewById(R.id.duihuan_button);
		couponList = (ListView) findViewById(R.id.listView);
		titleView.setText(R.string.use_coupon);
		leftLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		couponAdapter = new CouponAdapter(this, coupons);
		couponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent data = new Intent();
				// Hands the tapped coupon back to the calling activity; position indexes the
				// adapter's current list, which handlePreviewResult may have replaced.
				data.putExtra("selectedCoupon", couponAdapter.getCoupon(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		couponList.setAdapter(couponAdapter);
		EmptyViewHelper.getInstance(this).bind(this,
				findViewById(R.id.include_nodatafound), null);
		EmptyViewHelper.getInstance(this).setIcon(R.drawable.empty_coupon_icon);
		EmptyViewHelper.getInstance(this).setText(getString(R.string.no_coupon));
		EmptyViewHelper.getInstance(this).refresh();
		// The empty view is toggled by hand from the adapter count, here and again after each
		// redeem in handlePreviewResult.
		if (couponAdapter.getCount() == 0) {
			EmptyViewHelper.getInstance(this).showEmpty();
		} else {
			EmptyViewHelper.getInstance(this).hideEmpty();
		}
	}

	private void submitCoupon() {
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(submitButton.getWindowToken(), 0);
		final String code = couponEdit.getText().toString().trim();
		// A blank or whitespace-only code stops here with an inline error, before any dialog or
		// request.
		if (TextUtils.isEmpty(code)) {
			couponEdit.setError(getString(R.string.empty_coupon_code));
			couponEdit.requestFocus();
			return;
		}
		// Nothing is sent until the user confirms; the request is then issued from the dialog's OK
		// handler with the code captured at click time.
		DialogUtils.showDialog(this, 0, R.string.sure_switch_coupon, R.string.dialog_ok, 0,
				R.string.dialog_cancel, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LoadingDialog.show(activityContext, R.string.loading,
								false);
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("uid", userId);
						params.put("pcode", code);
						sendRequestWithData(couponRequestCode,
								ApiCommands.EXCHANGE_COUPON, params);
					}
				}, null, null);
	}

	private void handleCouponResult(String result) {
		boolean success = false;
		if (result != null) {
			try {
				JSONObject json = new JSONObject(result);
				// A missing or non-numeric code makes parseInt throw, which falls to the catch
				// branch and the generic toast.
				int code = Integer.parseInt(json.optString("code"));
				if (code == 0) {
					// On success the loading dialog stays open because the checkout request
					// continues the chain, and handlePreviewResult dismisses it.
					requestCheckout();
					success = true;
				} else {
					String msg = json.optString("msg");
					Toast.makeText(activityContext, msg, Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(activityContext, R.string.nodatafound,
						Toast.LENGTH_SHORT).show();
			}
		}
		// Covers server errors, parse failures and a null result; any of these ends the chain
		// here.
		if (!success) {
			LoadingDialog.dismiss();
		}
	}

	private void requestCheckout() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", userId);
		// The checkout preview is requested with empty pcode and addressId; its coupon list is
		// what handlePreviewResult inspects.
		params.put("pcode", "");
		params.put("addressId", "");
		sendRequestWithData(checkoutRequestCode, "order.checkout",
				params);
	}

	private void handlePreviewResult(String result) {
		PreviewOrderBean order = PreviewOrderBeanFromJson.getPreviewOrderBean(result);
		boolean ok = false;
		ArrayList<Coupon> coupons = null;
		if (order != null && order.getData() != null) {
			// The code is read again from the field, so the check uses what the field holds when
			// the response arrives.
			String code = couponEdit.getText().toString().trim();
			coupons = order.getData().getCoupons();
			if (coupons != null) {
				for (Coupon coupon : coupons) {
					// The match is case-insensitive: typing abc12 accepts a coupon whose code is
					// ABC12.
					if (code.equalsIgnoreCase(coupon.getCode())) {
						ok = true;
						break;
					}
				}
			}
		}
		if (ok) {
			// The list is replaced only when the entered code was found; otherwise the adapter
			// keeps its old coupons.
			couponAdapter.setCoupons(coupons);
			DialogUtils.showDialog(activityContext, 0, R.string.coupon_usefful,
					R.string.dialog_ok, 0, 0, null, null, null);
		} else {
			DialogUtils.showDialog(this, 0, R.string.coupon_useless, R.string.dialog_ok,
					0, 0, null, null, null);
		}
		if (couponAdapter.getCount() == 0) {
			EmptyViewHelper.getInstance(this).showEmpty();
		} else {
			EmptyViewHelper.getInstance(this).hideEmpty();
		}
		LoadingDialog.dismiss();
	}

	@Override
	protected void onRequestSuccess(int requestCode, String result) {
		super.onRequestSuccess(requestCode, result);
		switch (requestCode) {
		case couponRequestCode:
			handleCouponResult(result);
			break;
		case checkoutRequestCode:
			handlePreviewResult(result);
			break;
		}
	}

	@Override
	protected void onRequestFailure(int requestCode, String result) {
		super.onRequestFailure(requestCode, result);
		// Dismisses the loading dialog when either request of the chain fails.
		LoadingDialog.dismiss();
		Toast.makeText(activityContext, R.string.nodatafound,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_layout:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.duihuan_button:
			submitCoupon();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so the caller gets RESULT_CANCELED rather than the default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

/*
 * Lets the user pick a payment channel for one order and then runs that payment. readIntentExtras
 * takes the order data from the launching intent. initViews then sends two requests in parallel:
 * the channel list (server.payList) and the order's amount and time left (order.orderPayInfo). Two
 * loading flags make sure the page content appears only after both have answered. Tapping pay
 * sends order.paydone with the chosen payMethod, and handlePayData hands the reply to the matching
 * payment flow. A successful flow calls order.payback, and onPayFinished opens PayResultActivity.
 * The fields payMethod, orderSn and totalPrice are shared across all of these steps.
 */
package com.valvato.wzhouhui.model.cart.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorrafen.www.paymentcenter.PaymentCenter;
import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.utils.common.Logger;
import com.global.team.library.widget.AlertDialogBuilder;
import com.global.team.library.widget.ActivityBinder;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.LoadingDialog;
import com.global.team.library.widget.ToastUtil;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.cart.pay.AlipayPayer;
import com.valvato.wzhouhui.activity.WebViewActivity;
import com.valvato.wzhouhui.support.constants.AppPaths;
import com.valvato.wzhouhui.support.user.UserSession;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.support.network.PageTracker;
import com.valvato.wzhouhui.wxapi.WxPayHelper;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 选择支付方式界面，包括支付宝、微信、易极付、一网通支付以及支付倒计时
 */
@NBSInstrumented
public class PayWayChooserActivity extends BaseActivity implements View.OnClickListener, ResponseCallback,
        AlipayPayer.PayCallback, TraceFieldInterface {

	/**
	 * These check boxes act as one single-choice group. onClick checks the tapped channel and
	 * unchecks the other four, so the screen always matches payMethod.
	 */
	private CheckBox alipayCheckBox, alipayOtherCheckBox;
	private TextView alipayText, alipayOtherText, wxPayText;
	private CheckBox wxPayCheckBox;

	private CheckBox yijiPayCheckBox;
	private TextView yijiPayText;

	private CheckBox ywtPayCheckBox;
	private TextView ywtPayText;

	private Button payButton;
	/**
	 * Holds one of the AppPaths PAY_METHOD constants, set only in onClick. It stays null until a
	 * channel is chosen, and submitPayment refuses to send while it is empty.
	 */
	private String payMethod;
	private String orderSn;
	/**
	 * Starts as the intent extra and may be replaced by order_amount from order.orderPayInfo. It
	 * is sent to the server and parsed by BigDecimal in onPayFinished, so it must be a decimal
	 * string.
	 */
	private String totalPrice;
	private String source;
	
	/**
	 * Codes passed to ApiClient.request and switched on in onRequestSuccess, onRequestError and
	 * onRequestComplete. They must stay distinct.
	 */
	private final int requestPayList = 1, requestPayBack = 2, requestPayDone = 3, requestOrderPayInfo = 4;
	private CustomTitleBar titleBar;
	private String orderId;
	private View wxPayLayout, yijiPayLayout, ywtPayLayout, alipayLayout, alipayOtherLayout;

	private TextView totalPriceView;
	
	private CountDownTimer countDownTimer;
	private TextView countdownText;
	private View timeLayout;
	/**
	 * Seconds taken from left_time. startCountDown multiplies it by 1000, so 90 gives a 90000 ms
	 * timer.
	 */
	private long leftTime;

	//用来标志活动界面是否加载完毕
	private boolean payListLoading, payInfoLoading;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_order_pay_check;
	}
	
	@Override
	protected void readIntentExtras() {
		// source falls back to from_online_shop when the extra is missing or empty. It is only
		// forwarded to PayResultActivity.
		orderSn = getIntent().getStringExtra("order_sn");
		orderId = getIntent().getStringExtra("order_id");
		totalPrice = getIntent().getStringExtra("totalGoodsPrice");
		source = getIntent().getStringExtra("from");
		if(TextUtils.isEmpty(source)){
			source = "from_online_shop";
		}
	}

	@Override
	protected void initViews() {
		// The handler registered with ActivityBinder reissues both requests. This sets both
		// loading flags again, so content reappears only after both new answers arrive.
		ActivityBinder.get(this).bind(this, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				requestPayList();
				requestPayInfo();
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		titleBar = (CustomTitleBar) findViewById(R.id.headview);
		titleBar.setTextCenter(R.string.chosepayway);
		
		totalPriceView = (TextView) findViewById(R.id.total_price);
		// Shows the intent's price at once. handleOrderInfo overwrites it if the server returns a
		// non-empty amount.
		totalPriceView.setText(Html.fromHtml("支付金额："+"<font color='#e61773'>"+getString(R.string.rmb)+totalPrice+"</font>"));
		
		alipayLayout = findViewById(R.id.layout_alipay);
		alipayOtherLayout = findViewById(R.id.layout_alipay_other);
		wxPayLayout = findViewById(R.id.layout_wxpay);
		yijiPayLayout = findViewById(R.id.layout_yijipay);
		ywtPayLayout = findViewById(R.id.layout_ywtpay);

		alipayText = (TextView) findViewById(R.id.tv_alipay);
		alipayOtherText = (TextView) findViewById(R.id.tv_alipay_other);
		wxPayText = (TextView) findViewById(R.id.tv_wxpay);
		yijiPayText = (TextView) findViewById(R.id.tv_yijipay);
		ywtPayText = (TextView) findViewById(R.id.tv_ywtpay);
		
		alipayCheckBox = (CheckBox) findViewById(R.id.ali_pay_checkbox_oder);
		alipayOtherCheckBox = (CheckBox) findViewById(R.id.ali_pay_checkbox_oder_other);
		wxPayCheckBox = (CheckBox) findViewById(R.id.wx_pay_checkbox_oder);
		yijiPayCheckBox = (CheckBox) findViewById(R.id.yiji_pay_checkbox_oder);
		ywtPayCheckBox = (CheckBox) findViewById(R.id.ywt_pay_checkbox_oder);
		
		payButton = (Button) findViewById(R.id.pay_now_order);
		
		countdownText = (TextView) findViewById(R.id.timeline_order_tv);
		timeLayout = findViewById(R.id.layout_time);
		
		// Listeners must be bound before parseChannels runs. Otherwise its preselecting
		// performClick would not reach onClick and payMethod would stay unset.
		bindListeners();
		//请求支付列表
		requestPayList();
		//请求支付信息，主要得到支付金额和支付倒计时
		requestPayInfo();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onPageStart(this, "选择支付方式页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.onPageEnd(this, "选择支付方式页面");
	}

	/**
	 * 启动倒计时
	 */
	private void startCountDown(){
		// Ticks every 500 ms. The formatted duration is split on colons, and any result other than
		// three parts is shown as 00:00:00.
		countDownTimer = new CountDownTimer(leftTime*1000, 500) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				String[] countdown = AppUtils.formatDuration(millisUntilFinished).split(":");
				if(countdown == null || countdown.length != 3){
					countdown = new String[]{"00","00","00"};
				}
				// The time row is made visible on each tick and hidden only in onFinish or
				// stopCountDown.
				timeLayout.setVisibility(View.VISIBLE);
				countdownText.setText(countdown[0]+":"+countdown[1]+":"+countdown[2]);
			}
			
			@Override
			public void onFinish() {
				timeLayout.setVisibility(View.GONE);
			}
		}.start();
	}

	/**
	 * 停止倒计时
	 */
	private void stopCountDown(){
		// The timer exists only after an order info response with a non-negative left_time, hence
		// the null check.
		if(countDownTimer != null){
			countDownTimer.cancel();
		}
		timeLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Each channel has both a row and a check box. Both ids share one case in onClick, so tapping
	 * either selects the channel.
	 */
	private void bindListeners() {
		// 标题栏
		titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NBSEventTraceEngine.onClickEventEnter(arg0, this);
				showExitDialog();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		
		alipayCheckBox.setOnClickListener(this);
		alipayOtherCheckBox.setOnClickListener(this);
		wxPayCheckBox.setOnClickListener(this);
		yijiPayCheckBox.setOnClickListener(this);
		ywtPayCheckBox.setOnClickListener(this);
		payButton.setOnClickListener(this);

		findViewById(R.id.ali_pay).setOnClickListener(this);
		findViewById(R.id.ali_pay_other).setOnClickListener(this);
		findViewById(R.id.wx_pay).setOnClickListener(this);
		findViewById(R.id.yiji_pay).setOnClickListener(this);
		findViewById(R.id.ywt_pay).setOnClickListener(this);
	}

	/**
	 * 读取支付列表
	 */
	private void requestPayList(){
		// The flag is raised before sending, so a fast answer to the other request cannot reveal
		// the content too early.
		payListLoading = true;
		ActivityBinder.get(this).showLoading();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("orderSn", orderSn); // String
		// The reply comes back through onRequestSuccess or onRequestError under requestPayList.
		ApiClient.request(requestPayList, "server.payList", params, this);
	}

	/**
	 * 读取订单信息
	 */
	private void requestPayInfo(){
		// Mirrors requestPayList. Its reply is handled by handleOrderInfo, which sets the amount
		// and starts the countdown.
		payInfoLoading = true;
		ActivityBinder.get(this).showLoading();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("orderSn", orderSn); // String
		ApiClient.request(requestOrderPayInfo, "order.orderPayInfo", params, this);
	}

	
	@Override
	public void onClick(View view) {
		NBSEventTraceEngine.onClickEventEnter(view, this);
		// Tapping a check box toggles it before this runs. Each case then forces the tapped box
		// back to checked, so a second tap never leaves the group empty.
		switch (view.getId()) {
		case R.id.ali_pay:
		case R.id.ali_pay_checkbox_oder:
			PageTracker.onEvent(this, "选择支付方式页面","支付宝");
			payMethod = AppPaths.PAY_METHOD_ALIPAY;
			alipayCheckBox.setChecked(true);
			alipayOtherCheckBox.setChecked(false);
			wxPayCheckBox.setChecked(false);
			yijiPayCheckBox.setChecked(false);
			ywtPayCheckBox.setChecked(false);
			break;
			
		case R.id.ali_pay_other:
		case R.id.ali_pay_checkbox_oder_other:
			PageTracker.onEvent(this, "选择支付方式页面","支付宝");
			payMethod = AppPaths.PAY_METHOD_ALIPAY_OTHER;
			alipayCheckBox.setChecked(false);
			alipayOtherCheckBox.setChecked(true);
			wxPayCheckBox.setChecked(false);
			yijiPayCheckBox.setChecked(false);
			ywtPayCheckBox.setChecked(false);
			break;
			
		case R.id.wx_pay:
		case R.id.wx_pay_checkbox_oder:
			PageTracker.onEvent(this, "选择支付方式页面","微信");
			payMethod = AppPaths.PAY_METHOD_WX;
			wxPayCheckBox.setChecked(true);
			alipayCheckBox.setChecked(false);
			alipayOtherCheckBox.setChecked(false);
			yijiPayCheckBox.setChecked(false);
			ywtPayCheckBox.setChecked(false);
			break;

		case R.id.yiji_pay:
		case R.id.yiji_pay_checkbox_oder:
			PageTracker.onEvent(this, "选择支付方式页面","易极付");
			payMethod = AppPaths.PAY_METHOD_YIJI;
			alipayCheckBox.setChecked(false);
			alipayOtherCheckBox.setChecked(false);
			wxPayCheckBox.setChecked(false);
			yijiPayCheckBox.setChecked(true);
			ywtPayCheckBox.setChecked(false);
			break;
			
		case R.id.ywt_pay:
		case R.id.ywt_pay_checkbox_oder:
			PageTracker.onEvent(this, "选择支付方式页面","一网通支付");
			payMethod = AppPaths.PAY_METHOD_YWT;
			alipayCheckBox.setChecked(false);
			alipayOtherCheckBox.setChecked(false);
			wxPayCheckBox.setChecked(false);
			yijiPayCheckBox.setChecked(false);
			ywtPayCheckBox.setChecked(true);
			break;
			
		// The only path to submitPayment. The channel taps above only record the choice.
		case R.id.pay_now_order:
			submitPayment();
			break;

		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	
	//退出对话框
	private void showExitDialog(){
		PageTracker.onEvent(this, "选择支付方式页面","返回");
		// Confirming finishes this activity; cancelling just closes the dialog.
		new AlertDialogBuilder(this).setMessage(R.string.cancael_order_or_not)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setNegativeButton(R.string.dialog_cancel, null).show();
	}

	private void submitPayment(){
		// With no channel chosen, the user gets a tip and nothing is sent.
		if(TextUtils.isEmpty(payMethod)){
			ToastUtil.show(this, R.string.chosepayway_tip);
			return;
		}
		// This dialog is dismissed in onRequestComplete under requestPayDone, whether the request
		// succeeded or failed.
		LoadingDialog.show(this, R.string.loading, true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("pay_method", payMethod);
		params.put("orderSn", orderSn);
		params.put("order_amount", totalPrice);
		ApiClient.request(requestPayDone, "order.paydone", params, this);
	}
	
	/**
	 * 完成支付
	 *
	 */
	@Override
	public void requestPayBack(String response) {
		// Serves as the AlipayPayer.PayCallback method, and is also called by the WeChat callback
		// and onActivityResult. The response argument is never read; the request uses only orderSn
		// and payMethod. Both success and error of order.payback lead to onPayFinished(true).
		LoadingDialog.show(this, R.string.managing, true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("orderSn", orderSn);
		params.put("pay_method", payMethod);
		ApiClient.request(requestPayBack, "order.payback", params, this);
	}

	
	/**
	 * 完成支付
	 *
	 * @param payResult
	 */
	@Override
	public void onPayFinished(boolean payResult) {
		// The result screen gets the source, the outcome and the order id.
		Intent payResultIntent = new Intent(this,PayResultActivity.class);
		payResultIntent.putExtra("from", source);
		payResultIntent.putExtra("success", payResult);
		payResultIntent.putExtra("order_id", orderId);
		
		// The amount is reported in hundredths: "12.34" times 100 gives 1234. intValue drops any
		// remaining fraction, so "12.345" also gives 1234.
		if(payResult) {
			// 支付完成, 跳转到支付成功界面
			TalkingDataAppCpa.onOrderPaySucc(UserSession.getUserId(), orderSn,
					new BigDecimal(totalPrice).multiply(new BigDecimal("100")).intValue(), "CNY", payMethod);

			// User type 2 adds one more custom event; no other type does.
			if (UserSession.getUserType() == 2){
				TalkingDataAppCpa.onCustEvent3();
			}
			
			startActivity(payResultIntent);
			finish();
		} else {
			// 支付失败
			startActivityForResult(payResultIntent, 7); // 支付失败
		}
	}	
	
	/**
	 * Each channel sits under data, keyed by its PAY_METHOD constant. "enable" equal to 1 shows
	 * the channel, and a non-empty "name" replaces its label. Every flag starts false, so a
	 * channel that is absent, or not yet reached when parsing throws, stays hidden.
	 */
	private void parseChannels(String response) {
		//确认是否显示微信支付
		boolean enableWxpay = false;
		//确认是否显示支付宝接口一
		boolean enableAlipay = false;
		//确认是否显示支付宝接口二
		boolean enableAlipayOther = false;
		//确认是否显示易极付接口
		boolean enableYiji = false;
		//确认是否显示一网通接口
		boolean enableYwt = false;
		try {
			JSONObject json = NBSJSONObjectInstrumentation.init(response);
			JSONObject data = json.optJSONObject("data");
			//解析微信支付
			JSONObject wxpay = data.optJSONObject(AppPaths.PAY_METHOD_WX);
			if (wxpay != null) {
				enableWxpay = wxpay.optInt("enable") == 1;
				String name = wxpay.optString("name");
				if (!TextUtils.isEmpty(name)) {
					wxPayText.setText(name);
				}
			}
			
			//解析支付宝支付
			JSONObject alipay = data.optJSONObject(AppPaths.PAY_METHOD_ALIPAY);
			if (alipay != null) {
				enableAlipay = alipay.optInt("enable") == 1;
				String name = alipay.optString("name");
				if (!TextUtils.isEmpty(name)) {
					alipayText.setText(name);
				}
			}
			
			// 解析支付宝支付（接口二）
			JSONObject alipayOther = data.optJSONObject(AppPaths.PAY_METHOD_ALIPAY_OTHER);
			if (alipayOther != null) {
				enableAlipayOther = alipayOther.optInt("enable") == 1;
				String name = alipayOther.optString("name");
				if (!TextUtils.isEmpty(name)) {
					alipayOtherText.setText(name);
				}
			}
			
			//解析易极付支付
			JSONObject yijiPay = data.optJSONObject(AppPaths.PAY_METHOD_YIJI);
			if (yijiPay != null) {
				enableYiji = yijiPay.optInt("enable") == 1;
				String name = yijiPay.optString("name");
				if (!TextUtils.isEmpty(name)) {
					yijiPayText.setText(name);
				}
			}
			
			// 解析--一网通支付
			JSONObject ywtPay = data.optJSONObject(AppPaths.PAY_METHOD_YWT);
			if (ywtPay != null) {
				enableYwt = ywtPay.optInt("enable") == 1;
				String name = ywtPay.optString("name");
				if (!TextUtils.isEmpty(name)) {
					ywtPayText.setText(name);
				}
				// The ywt success and fail strings are stored in UserSession only when non-empty.
				// Otherwise any earlier stored value is kept.
				String successUrl = ywtPay.optString("success_url_str");
				String failUrl = ywtPay.optString("fail_url_str");
				if(!TextUtils.isEmpty(successUrl)){
					UserSession.setYwtSuccessUrl(successUrl);
				}
				if(!TextUtils.isEmpty(failUrl)){
					UserSession.setYwtFailUrl(failUrl);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Visibility is set after the try block, so it is applied even when parsing failed part
		// way.
		alipayLayout.setVisibility(enableAlipay ? View.VISIBLE : View.GONE);
		alipayOtherLayout.setVisibility(enableAlipayOther ? View.VISIBLE : View.GONE);
		wxPayLayout.setVisibility(enableWxpay ?  View.VISIBLE : View.GONE);
		yijiPayLayout.setVisibility(enableYiji ?  View.VISIBLE : View.GONE);
		ywtPayLayout.setVisibility(enableYwt ? View.VISIBLE : View.GONE);

		// 在获取到支付方式列表和支付信息后，才显示正常界面
		if (payListLoading || payInfoLoading || isFinishing()) {

		} else {
			ActivityBinder.get(this).showContent();
		}
        // Preselects in priority order: WeChat, then alipay, then alipay other. yiji and ywt are
        // never preselected. performClick goes through onClick, so payMethod is set exactly as if
        // the user had tapped.
        if(enableWxpay){
        	wxPayCheckBox.performClick();
        }else if(enableAlipay){
        	alipayCheckBox.performClick();
        }else if(enableAlipayOther){
        	alipayOtherCheckBox.performClick();
        }
	}

	/**
	 * 解析提交支付返回的数据
	 * @param response
	 */
	private void handlePayData(String response){
		// Dispatches on payMethod, and every branch reads data.pay_data. A missing object turns
		// into a null dereference, which the outer catch reports as a request failure toast.
		try{
		if (AppPaths.PAY_METHOD_ALIPAY.equals(payMethod)) {
			JSONObject json = NBSJSONObjectInstrumentation.init(response);
			JSONObject data = json.optJSONObject("data");
			JSONObject payData = data.optJSONObject("pay_data");
			String payStr = payData.optString("payStr");
			if(!TextUtils.isEmpty(payStr)){
				// This activity is passed as the PayCallback. Its requestPayBack and onPayFinished
				// receive the outcome of the payment.
				new AlipayPayer(PayWayChooserActivity.this, this).pay(payStr,orderSn);
			}else{
				ToastUtil.show(this, R.string.requestfailed);
			}
		} else if (AppPaths.PAY_METHOD_ALIPAY_OTHER.equals(payMethod)) {
			JSONObject json = NBSJSONObjectInstrumentation.init(response);
			JSONObject data = json.optJSONObject("data");
			JSONObject payData = data.optJSONObject("pay_data");
			String payStr = payData.optString("payStr");
			if(!TextUtils.isEmpty(payStr)){
				new AlipayPayer(PayWayChooserActivity.this, this).payOther(payStr,orderSn);
			}else{
				ToastUtil.show(this, R.string.requestfailed);
			}
		} else if (AppPaths.PAY_METHOD_WX.equals(payMethod)) {
			final WxPayHelper wxPayer = new WxPayHelper(this);
			// Without the app installed, the dialog offers to open a download page. Throwable is
			// caught in case no activity can handle the VIEW intent.
			if (!wxPayer.isWxAppInstalled()) {
				new AlertDialogBuilder(this).setMessage(R.string.wx_notinstalled)
						.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									Intent intent = new Intent();
									intent.setAction("android.intent.action.VIEW");
									Uri content_url = Uri.parse("http://weixin.qq.com/m");
									intent.setData(content_url);
									
									startActivity(intent);
								} catch (Throwable t) {
									t.printStackTrace();
								}
							}
						}).setNegativeButton(R.string.dialog_cancel, null).show();
			} else {
				JSONObject json = NBSJSONObjectInstrumentation.init(response);
				JSONObject data = json.optJSONObject("data");
				JSONObject payData = data.optJSONObject("pay_data");
				// The pay_data fields are passed unchanged to WxPayHelper.pay. A missing key
				// becomes an empty string.
				String appid = payData.optString("appid");
				String partnerid = payData.optString("partnerid");
				String prepayid = payData.optString("prepayid");
				String packageX = payData.optString("package");
				String noncestr = payData.optString("noncestr");
				String timestamp = payData.optString("timestamp");
				String sign = payData.optString("sign");
				
				wxPayer.pay(appid, partnerid, prepayid, packageX, noncestr, timestamp, sign,orderSn,
						new WxPayHelper.WxPayCallback() {

							@Override
							public void onPayResult(int paySuccess, String code) {
								Logger.debug("wxpay onPayResult ret:" + paySuccess);
								// Only paySuccess 1 counts as paid and moves on to order.payback
								// with the returned code. Any other value shows a failure toast
								// and opens the result page with success false.
								if (paySuccess == 1) {
									// 支付成功完成支付操作
									requestPayBack(code);
								} else {
									ToastUtil.show(PayWayChooserActivity.this, R.string.pay_failed);
									onPayFinished(false);
								}
							}
						});
			}

		} else if (AppPaths.PAY_METHOD_YIJI.equals(payMethod)) {
			// 易极付：以交易号打开支付中心收银台，结果在onActivityResult的9中处理
			JSONObject json = NBSJSONObjectInstrumentation.init(response);
			JSONObject payData = json.optJSONObject("data").optJSONObject("pay_data");
			// The payment center's result comes back to onActivityResult under request code 9.
			PaymentCenter.startPay(this, payData.optString("tradeNo"), 9);
		} else if (AppPaths.PAY_METHOD_YWT.equals(payMethod)) {
			JSONObject json = NBSJSONObjectInstrumentation.init(response);
			JSONObject data = json.optJSONObject("data");
			JSONObject payData = data.optJSONObject("pay_data");
			String html = payData.optString("html");
			// Throwing here sends control to the outer catch, so empty HTML shows the request
			// failure toast.
			if(TextUtils.isEmpty(html)){
				throw new NullPointerException("empty ywt pay html!");
			}
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("html", html);
			intent.putExtra("title", getString(R.string.ywt_pay));
			// The WebView renders the returned HTML, with sharing and back navigation turned off.
			// Its result returns under request code 8.
			intent.putExtra("showShareButton", 0);
			intent.putExtra("supportGoBack", false);
			String from = "ywtpay";
			intent.putExtra("from", from);
			startActivityForResult(intent, 8);
		}
		}catch(Exception e){
			e.printStackTrace();
			ToastUtil.show(this, R.string.requestfailed);
		}
	}

	/**
	 * 解析订单信息
	 * 
	 * @param response
	 */
	private void handleOrderInfo(String response) {
		// Counts as success only when code is "0". A non-zero code shows the server's msg; both
		// that and a parse failure end in the error view.
		boolean success = false;
		if (response != null) {
			try {
				JSONObject json = NBSJSONObjectInstrumentation.init(response);
				String code = json.optString("code");
				if ("0".equals(code)) {
					JSONObject data = json.optJSONObject("data");
					// A missing or empty server amount keeps the price taken from the intent.
					totalPrice = TextUtils.isEmpty(data.optString("order_amount")) ? totalPrice : data.optString("order_amount");
					// optLong gives 0 when left_time is absent. That still starts a zero-length
					// timer, whose onFinish hides the time row; a negative value hides it through
					// stopCountDown.
					leftTime = data.optLong("left_time");
					if(!TextUtils.isEmpty(totalPrice)){
						totalPriceView.setText(Html.fromHtml("支付金额："+
								"<font color='#e61773'>"+getString(R.string.rmb)+totalPrice+"</font>"));
					}
					//启动倒计时
    				if(leftTime >= 0){
    					startCountDown();
    				}else{
    					stopCountDown();
    				}
					success = true;
				} else {
					ToastUtil.show(this, json.optString("msg"));
				}
			} catch (Exception e) {
				ToastUtil.show(this, R.string.requestfailed);
				e.printStackTrace();
			}
		}

		if (success) {
			// Uses the same gate as parseChannels, so whichever of the two responses arrives
			// second reveals the page.
			if (payListLoading || payInfoLoading || isFinishing()) {

			} else {
				ActivityBinder.get(this).showContent();
			}
		} else {
			// The error view is shown even if the channel list loaded fine.
			ActivityBinder.get(this).showError();
		}
	}

	@Override
	public void onRequestSuccess(int requestCode, Object tag, String response) {
		switch (requestCode) {
		case requestPayList: // 支付列表
			// Each loading flag is cleared before its handler runs, so the handler's gate sees the
			// current state.
			payListLoading = false;
			parseChannels(response);
			break;
		case requestPayBack: //支付回调
			onPayFinished(true);
			break;
		case requestPayDone: //支付信息
			handlePayData(response);
			break;
		case requestOrderPayInfo: //订单信息
			payInfoLoading = false;
			handleOrderInfo(response);
			break;
		}
	}

	@Override
	public void onRequestError(int requestCode, Object tag) {
		switch (requestCode) {
		case requestPayList: // 支付列表
			// A failed list or info request replaces the page with the network error view. A
			// failed paydone only shows a toast, keeping the page usable.
			payListLoading = false;
			ActivityBinder.get(this).showNetworkError();
			break;
		case requestPayBack: //支付回调
			onPayFinished(true);
			break;
		case requestPayDone: //支付信息
			ToastUtil.show(this, R.string.nodatafound);
			break;
		case requestOrderPayInfo: //订单信息
			payInfoLoading = false;
			ActivityBinder.get(this).showNetworkError();
			break;
		}		
	}

	@Override
	public void onRequestComplete(int requestCode, Object tag) {
		switch (requestCode) {
		// Only payback and paydone opened the LoadingDialog. The list and info requests use
		// ActivityBinder's loading view instead.
		case requestPayBack: //支付回完成
		case requestPayDone: //调取支付完成
			LoadingDialog.dismiss();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		// Back is always intercepted to ask for confirmation. Every other key goes to the
		// superclass.
		case KeyEvent.KEYCODE_BACK:
			showExitDialog();
			result = true;
			break;
		}
		if (!result) {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 7:
			if (resultCode != RESULT_OK) {
				finish();
			}
			break;
		case 9: // 支付中心收银台：200 交易完成，其他为未支付
			// Any result other than 200, including a cancel, is treated as not paid and opens the
			// result page with success false.
			if (resultCode == 200) {
				requestPayBack(orderSn);
			} else {
				ToastUtil.show(PayWayChooserActivity.this, R.string.pay_failed);
				onPayFinished(false);
			}
			break;
		case 8: {
			// Only RESULT_OK from the WebView counts as paid. Leaving it any other way is reported
			// as a failure.
			if (resultCode == RESULT_OK) {
				requestPayBack(orderSn);
			} else {
				// 支付失败
				ToastUtil.show(PayWayChooserActivity.this, R.string.pay_failed);
				onPayFinished(false);
			}
			break;
		}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the timer so that pending ticks no longer update views after the activity is
		// destroyed.
		if(countDownTimer != null){
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds only tracing hooks. The real setup runs through BaseActivity's getLayoutId,
		// readIntentExtras and initViews.
		NBSTraceEngine.startTracing(getClass().getName());
	}
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		NBSEventTraceEngine.onPostCreateEvent(getClass().getName());
		super.onPostCreate(savedInstanceState);
	}
	@Override
	public void onPostResume() {
		NBSEventTraceEngine.onPostResumeEvent(getClass().getName());
		super.onPostResume();
	}
	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
		super.onStart();
	}
	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
		super.onStop();
	}
}

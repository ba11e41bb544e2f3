/*
 * Shows a list of claimable coupons fetched from the server and lets the user claim one. onCreate
 * wires the views and calls loadCoupons, which sends request id 1. onRequestSuccess parses that
 * reply into the shared coupons list and posts message 1 so uiHandler creates or refreshes the
 * adapter. Tapping a row checks the coupon's receive flag, then either shows a result dialog or a
 * confirm dialog whose OK button sends claim request id 2 or opens login. A successful claim shows
 * a result dialog and reloads the list; ids 1 and 2 route each reply to its branch.
 */
package com.valvato.wzhouhui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.adapter.CouponCenterAdapter;
import com.valvato.wzhouhui.bean.CouponCenterBean;
import com.valvato.wzhouhui.logic.api.ApiCommands;
import com.valvato.wzhouhui.logic.api.ApiUrls;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.logic.util.ActivityHolder;
import com.valvato.wzhouhui.logic.util.DialogUtils;
import com.valvato.wzhouhui.logic.util.JsonUtils;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.CouponParser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class HoldCouponCenter extends BaseActivity{
	private View loadingView;
	private ListView couponListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conpon_center);
		
		
		findViewById(R.id.left_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The empty view starts hidden and is shown later by the load handlers when the list comes
		// back empty, fails or throws while parsing.
		emptyView = findViewById(R.id.view_empty);
		emptyView.setVisibility(View.GONE);
		((TextView) findViewById(R.id.center_title)).setText("领劵中心");
		loadingView = findViewById(R.id.loading_coupon_center);
		couponListView = (ListView) findViewById(R.id.listviewforconpon);
		couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A receive value of 1 means the coupon was already claimed. A missing or
				// non-numeric value fails to parse, leaves 0, and the tap is treated as unclaimed.
				int isGetted = 0;
				try{
					isGetted = Integer.parseInt(coupons.get(position).getReceive());
				}catch(Exception e){
					e.printStackTrace();
				}
				if (isGetted == 1) {
					showResultDialog("您已经领取过");
				} else {
					showReceiveDialog(coupons.get(position));
				}
			}

		});
		
		loadCoupons();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(getApplicationContext());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(getApplicationContext());
	}
	public void showReceiveDialog(final CouponCenterBean coupon) {

		// Returns early while the activity is finishing, so no dialog is opened for a closing
		// screen.
		if(isFinishing()){
			return;
		}
		DialogUtils.showDialog(this, "优惠劵领取","劵号:"+coupon.getCode()+",类型:"+coupon.getCode_desc(),getString(R.string.dialog_ok), null, getString(R.string.dialog_cancel), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The claim body is cmd plus a JSON string "data" holding uid and the coupon code,
				// sent as id 2. A user who is not logged in is sent to LoginActivity instead, and
				// nothing is sent for that tap.
				if(LoginManager.getInstance().isLoggedIn()){
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("cmd", ApiCommands.COUPON_RECEIVE);
					HashMap<String, Object> paramsData = new HashMap<String, Object>();
					paramsData.put("uid", AppUtils.getUid(getApplicationContext()));
					paramsData.put("code", coupon.getCode());
					params.put("data", JsonUtils.toJson(paramsData));
					
					sendRequest(2, ApiUrls.SERVER_URL, params);
					
				}else{
					
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent);
				}
			}
		}, null, null);
	}
	
	public void showResultDialog(String text) {

		// Only a null text from a caller gets this fallback message. One listener only closes this
		// screen; the other selects tab 3 of the held MainActivity and opens MyCouponActivity, and
		// if no MainActivity is held it just closes.
		if (text == null) {
			text = "未读取到数据！";
		}
		DialogUtils.showDialog(this, getString(R.string.wxtip),text, getString(R.string.gotouse), null, getString(R.string.seemycoupon), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		}, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity mActivity = ActivityHolder.getMainActivity();
				if (mActivity != null) {
					mActivity.selectTab(3, false);
					Intent intent = new Intent();
					intent.setClass(HoldCouponCenter.this, MyCouponActivity.class);
				    startActivity(intent);
				}
				finish();
			}
		});
	}
	
	private void loadCoupons() {
		// Requests up to 100 coupons in one page as id 1. It runs from onCreate and again after
		// each successful claim, so the receive flags are refreshed.
		loadingView.setVisibility(View.VISIBLE);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cmd", "coupon.center");
		HashMap<String, Object> paramsData = new HashMap<String, Object>();
		paramsData.put("uid", AppUtils.getUid(getApplicationContext()));
		paramsData.put("page_size", 100);
		params.put("data", JsonUtils.toJson(paramsData));
		
		sendRequest(1, ApiUrls.SERVER_URL, params);
	}

	/**
	 * Replaced as a whole by each successful parse, not edited in place. For that reason the
	 * adapter is handed the new list through setData.
	 */
	ArrayList<CouponCenterBean> coupons = new ArrayList<CouponCenterBean>();
	/**
	 * Created during construction on the main thread, so handleMessage runs there. Message 1
	 * builds the adapter on the first load and passes the new list to setData after that; other
	 * values are ignored.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(couponAdapter == null){
					couponAdapter = new CouponCenterAdapter(HoldCouponCenter.this,coupons);
					couponListView.setAdapter(couponAdapter);
				}else{
					couponAdapter.setData(coupons);
				}
				break;
			default:
				break;
			}
		}
	};
	private View emptyView;
	private CouponCenterAdapter couponAdapter;
	@Override
	protected void onRequestSuccess(int id, String content) {
		// Hides the loading view first for both request ids.
		loadingView.setVisibility(View.GONE);
		JSONObject o = null;
		switch (id) {
		case 1:
			try {
				// The reply is used only when its code is the string "0". If the data text
				// contains "coupon_list", it is parsed as an object and the list is taken from
				// that key; otherwise the whole data string goes to CouponParser. Null or empty
				// content leaves the list and empty view unchanged.
				if (content != null && !content.equals("")) {
					o = new JSONObject(content);
					if (o.optString("code").equals("0")) {
						String str = o.optString("data");
						if(!TextUtils.isEmpty(str) && str.contains("coupon_list")){
							o=new JSONObject(str);
							str = o.optString("coupon_list");
						}
						coupons = CouponParser.parse(str);
						if(coupons.size()<1){
							emptyView.setVisibility(View.VISIBLE);
						}else{
							emptyView.setVisibility(View.GONE);
						}
						uiHandler.sendEmptyMessage(1);
					} else {
						Toast.makeText(getApplicationContext(), "拉取失败" , Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A parse error shows the empty view, but the adapter keeps the earlier coupons
				// because the assignment never ran.
				emptyView.setVisibility(View.VISIBLE);
			}
		
			break;
		case 2:
			int isc = -1;
			// A null claim reply returns without any dialog.
			if (content == null) {
				return;
			}
			try {
				o = new JSONObject(content);
				// The code is parsed as an integer. A missing code yields "", which throws and
				// falls to the generic failure dialog.
				isc = Integer.parseInt(o.optString("code"));
				if (isc == 0) {
					showResultDialog("恭喜你！领取成功！");
					loadCoupons();
				}else{
					String msg = null;
					// optString gives "" rather than null for a missing msg, so the dialog shows
					// an empty text rather than the fallback.
					msg= o.optString("msg");
					showResultDialog(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showResultDialog("领取失败，请稍后再试！");
			}
			
			break;
		default:
			break;
		}
	}
	@Override
	protected void onRequestFailure(int id, String content) {
		loadingView.setVisibility(View.GONE);
		// Only a failed list load shows the empty view. A failed claim just hides the loading
		// view.
		if(id == 1){
			emptyView.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void onRequestFinish(int id) {
		loadingView.setVisibility(View.GONE);
	};

	/**
	 * Finishes the held activity, with NBSEventTraceEngine enter and exit calls around the click.
	 */
	static class CloseClickListener implements View.OnClickListener{
		final HoldCouponCenter holdCouponCenter;
		CloseClickListener(HoldCouponCenter holdCouponCenter){
			this.holdCouponCenter=holdCouponCenter;
		}
		@Override
		public void onClick(View view) {
			NBSEventTraceEngine.onClickEventEnter(view, this);
			this.holdCouponCenter.finish();
			NBSEventTraceEngine.onClickEventExit();
		}
	}

	/**
	 * Makes the same claimed-or-claim decision as the anonymous row listener in onCreate, wrapped
	 * in trace calls.
	 */
	static class CouponItemClickListener implements AdapterView.OnItemClickListener{
		final HoldCouponCenter holdCouponCenter;
		CouponItemClickListener(HoldCouponCenter holdCouponCenter){
			this.holdCouponCenter=holdCouponCenter;
		}
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			NBSEventTraceEngine.onItemClickEnter(view, i, this);
			int isReceived = 0;
			try {
				isReceived = Integer.parseInt(this.holdCouponCenter.coupons.get(i).getReceive());
			}catch (Exception e){
				e.printStackTrace();
			}
			// Only 1 blocks the claim. Any other number goes on to showReceiveDialog.
			if(isReceived==1){
				this.holdCouponCenter.showResultDialog("您已经领取过");
			}else {
				this.holdCouponCenter.showReceiveDialog(this.holdCouponCenter.coupons.get(i));
			}
			NBSEventTraceEngine.onItemClickExit(view, i);
		}
	}
}

/*
 * Shows the user's after-sale requests and lets them withdraw one. onCreate builds the views and
 * sends request 1 for the whole list. onRequestSuccess parses the reply into afterSaleListBean and
 * binds it to an AfterSaleAdapter, whose onCancelApply callback opens a popup of fixed reasons and
 * then a confirm dialog that sends request 2. A shared loading layout shows a spinner, a no-data
 * tip with an optional refresh button, or nothing, driven by the request callbacks. A successful
 * withdrawal updates the chosen row in place instead of refetching, so selectedAftersaleInfo and
 * afterSaleAdapter must already be set by then.
 */
package com.valvato.wzhouhui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.adapter.AfterSaleAdapter;
import com.valvato.wzhouhui.bean.AfterSaleListBean;
import com.valvato.wzhouhui.bean.AftersaleInfo;
import com.valvato.wzhouhui.logic.api.ApiUrls;
import com.valvato.wzhouhui.logic.util.DialogUtils;
import com.valvato.wzhouhui.logic.util.JsonParser;
import com.valvato.wzhouhui.logic.util.JsonUtils;
import com.valvato.wzhouhui.logic.util.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as the click listener for the back and refresh views and as the adapter's listener for
 * withdraw taps.
 */
public class AfterSaleManager extends BaseActivity implements OnClickListener,AfterSaleAdapter.Listener{

	private ListView afterSaleListView;
	private TextView centerTitle;
	private View leftLayout;
	private View loadingLayout,loadingDataLayout,clickToRefreshLayout,clickToRefreshButton;
	private PopupWindow cancelReasonPopup;
	/**
	 * Reason labels in fixed order; a label's index plus one is the value sent as "cencel", so
	 * reordering them changes what the server receives.
	 */
	private List<String> cancelReasons;
	private ListView cancelReasonListView;
	/**
	 * Last parsed list response; requestCancelApply reads the after-sale id from it by row
	 * position, so it must match the rows the adapter shows.
	 */
	private AfterSaleListBean afterSaleListBean;
	/**
	 * Row picked in onCancelApply; after a successful withdrawal its status is set to "4" locally.
	 */
	private AftersaleInfo selectedAftersaleInfo;
	private AlertDialog cancelDialog;
	/**
	 * Assigned only the first time a list is bound; later loads reuse the adapter already on the
	 * ListView through setData.
	 */
	private AfterSaleAdapter afterSaleAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.after_sale_manager);
		
		initViews();
		
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this.getApplicationContext()); // 统计
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this.getApplicationContext()); // 统计
	}

	private void initViews() {
		loadingLayout = findViewById(R.id.layout_loading);
		loadingDataLayout = findViewById(R.id.loading_data_layout);
		clickToRefreshLayout = findViewById(R.id.click_to_refresh_layout);
		clickToRefreshButton = findViewById(R.id.click_to_refresh_button);
		clickToRefreshButton.setOnClickListener(this);

		afterSaleListView = (ListView) findViewById(R.id.after_sale_managered_list);
		centerTitle = (TextView) findViewById(R.id.center_title);
		centerTitle.setText("售后管理");
		
		leftLayout = findViewById(R.id.left_layout);
		leftLayout.setOnClickListener(this);

		
		// Filled here so the reasons exist before any popup or confirm dialog reads them.
		initCancelReasons();
	}

	/**
	 * The loading layout covers the list; its two children are toggled so that only the spinner or
	 * only the no-data tip shows.
	 */
	private void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		loadingDataLayout.setVisibility(View.VISIBLE);
		clickToRefreshLayout.setVisibility(View.GONE);
	}

	/**
	 * With showRefreshButton false the button is INVISIBLE, so it keeps its space but cannot be
	 * tapped.
	 */
	private void showNoData(String message, boolean showRefreshButton) {
		TextView tvTip = (TextView) findViewById(R.id.tv_nodata_tip);
		tvTip.setText(message);
		loadingLayout.setVisibility(View.VISIBLE);
		loadingDataLayout.setVisibility(View.GONE);
		clickToRefreshLayout.setVisibility(View.VISIBLE);
		clickToRefreshButton.setVisibility(showRefreshButton ? View.VISIBLE : View.INVISIBLE);
	}

	private void hideLoading() {
		loadingLayout.setVisibility(View.GONE);
	}

	private void loadData() {
		requestAfterSaleList();
	}
	
	/**
	 * Request id 1 asks for page 1 with page_size 999 so the list arrives in one response; the id
	 * picks the branch in onRequestSuccess and onRequestFailure.
	 */
	private void requestAfterSaleList() {
		showLoading();
		HashMap<String, String> sPostParams = new HashMap<String, String>();
		sPostParams.put("cmd", "user.applyList");
		HashMap<String, Object> orderBean = new HashMap<String, Object>();
		orderBean.put("uid", userId);
		orderBean.put("page", "1");
		orderBean.put("page_size", "999");
		sPostParams.put("data", JsonUtils.toJson(orderBean));
		sendRequest(1, ApiUrls.API_URL, sPostParams);
	}
	
	/**
	 * position is the reason index and positionList the row index; for example, picking the third
	 * reason for row 0 sends cencel "3" with the after-sale id of row 0, under request id 2.
	 */
	private void requestCancelApply(int position, int positionList) {
		showLoading();
		HashMap<String, String> sPostParams = new HashMap<String, String>();
		sPostParams.put("cmd", "user.applyCencel");
		HashMap<String, Object> orderBean = new HashMap<String, Object>();
		orderBean.put("uid", userId);
		orderBean.put("afterSaleId", afterSaleListBean.getData().getData().getAfterSaleList().get(positionList).getAfterSaleId());
		orderBean.put("cencel", String.valueOf(position + 1));
		sPostParams.put("data", JsonUtils.toJson(orderBean));
		sendRequest(2, ApiUrls.API_URL, sPostParams);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_layout:
			finish();
			break;
		case R.id.click_to_refresh_button:
			loadData();
			break;
		default:
			break;
		}
	}
	

	@Override
	protected void onRequestSuccess(int requestId, String responseString) {
		// code stays null if the body is not valid JSON, which sends it to the failure branch
		// below.
		String code = null;
		try{
			JSONObject obj = new JSONObject(responseString);
			code = obj.optString("code");
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		if("0".equals(code)){
			switch (requestId) {
			case 1:
				ArrayList<Object> list = null;
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					Gson gson = new Gson();
					list = (ArrayList<Object>) JsonParser.parse(jsonObject.getJSONObject("data").getJSONObject("data").getString("afterSaleList"),
							gson, new TypeToken<ArrayList<Object>>() {}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Emptiness is checked on the raw afterSaleList array before the full bean is parsed. An
				// empty list shows the tip without a refresh button.
				boolean isListEmpty = list == null || list.size() < 1;
				if (isListEmpty) {
					showNoData("您没有售后数据哦", false);
				} else {
					// The full bean is parsed only for a non-empty list; if parsing yields null it
					// is just logged, and the overlay is hidden either way.
					afterSaleListBean = (AfterSaleListBean) JsonParser.parse(responseString, new Gson(), new TypeToken<AfterSaleListBean>() {}.getType());
					
					
					if (afterSaleListBean != null) {
						final ListAdapter adapter = afterSaleListView.getAdapter();
						ArrayList<AftersaleInfo> afterSaleInfosList = afterSaleListBean.getData().getData().getAfterSaleList();
						// An adapter already on the ListView gets the new data; otherwise one is
						// created and kept in afterSaleAdapter for later in-place updates.
						if (adapter != null) {
							AfterSaleAdapter orderListAdapter = (AfterSaleAdapter) adapter;
							orderListAdapter.setData(afterSaleInfosList);
						} else {
							afterSaleAdapter = new AfterSaleAdapter(this,afterSaleInfosList, this);
							afterSaleListView.setAdapter(afterSaleAdapter);
						}
					} else {
						Logger.log("AfterSaleManager", "afterSaleListBean is null !");
					}
					hideLoading();
				}
				
				break;
			// Instead of refetching, the selected row is marked "4" and redrawn; without a
			// selection or adapter the whole list is reloaded.
			case 2:
				hideLoading();
				Toast.makeText(this, "撤销成功", Toast.LENGTH_SHORT).show();
				if (cancelDialog != null) {
					cancelDialog.dismiss();
				}
				
				if (selectedAftersaleInfo != null && afterSaleAdapter != null) {
					selectedAftersaleInfo.setApply_status("4");
					afterSaleAdapter.notifyDataSetChanged();
				} else {
					loadData();
				}
				break;
			default:
				break;
			}

		} else {
			// A failed list request shows the tip with a refresh button; a failed withdrawal
			// leaves the list visible and shows a toast, where a null code means the response
			// could not be parsed.
			if (requestId == 1) {
				showNoData(getString(R.string.nodatafound), true);
			} else {
				hideLoading();
				if (code == null) {
					Toast.makeText(this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "返回失败 code=" + code, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	protected void onRequestFailure(int requestId, String detailReason) {
		Logger.log("AfterSaleManager", "onNetFail" + (detailReason == null ? "null":detailReason));
		// Any id other than 2 is treated as the list request.
		switch (requestId) {
		case 2:
			hideLoading();
			Toast.makeText(this, "提交失败，请稍后再试", Toast.LENGTH_SHORT).show();
			break;
		default:
			showNoData(getString(R.string.nodatafound), true);
			break;
		}
	}

	@Override
	protected void onRequestFinish(int requestId) {
		Logger.log("AfterSaleManager", "onNetFinish");
	}
	
	/**
	 * position is the row index in the list, carried through the popup and the dialog to
	 * requestCancelApply.
	 */
	@Override
	public void onCancelApply(int position, AftersaleInfo aftersaleInfo) {
		showCancelReasonPopup(position);
		selectedAftersaleInfo = aftersaleInfo;
	}
	
	private void showCancelReasonPopup(final int position) {
		// The window is dimmed to alpha 0.7 while the popup shows; dismissCancelReasonPopup
		// restores it to 1.
		LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.7f;
		getWindow().setAttributes(params);

		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		RelativeLayout mPopupWindowLayout = (RelativeLayout) mLayoutInflater.inflate(R.layout.popwindow_coupon_select,
				null, true);

		cancelReasonListView = (ListView) mPopupWindowLayout.findViewById(R.id.coupon_list);
		cancelReasonPopup = new PopupWindow(mPopupWindowLayout, FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, true);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, cancelReasons);
		cancelReasonListView.setAdapter(adapter);
		cancelReasonListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		cancelReasonListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position2, long id) {
				// The popup is closed first so the window alpha is restored before the dialog
				// opens; position2 is the reason index and position the row.
				dismissCancelReasonPopup();

				showCancelConfirm(position2, position);
			}
		});
		// A touch that reaches the popup layout dismisses it; returning false leaves the event
		// unconsumed.
		mPopupWindowLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				dismissCancelReasonPopup();
				return false;
			}
		});
		Button btnCancel = (Button) mPopupWindowLayout.findViewById(R.id.cancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissCancelReasonPopup();
			}
		});
		
		cancelReasonPopup.showAtLocation((View) findViewById(R.id.after_sale_managered_list), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		cancelReasonPopup.update();
	}
	
	private void showCancelConfirm(final int position, final int positionList) {
		// Only the positive button sends the request; the negative button gets a null listener.
		View.OnClickListener positiveListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestCancelApply(position, positionList);
			}
		};
		
		DialogUtils.showDialog(this, "确认取消退货?", "撤销原因:" + cancelReasons.get(position), "确认", null, "取消", positiveListener, null, null);
	}
	
	private void initCancelReasons() {
		cancelReasons = new ArrayList<String>();
		cancelReasons.add("我不想退了");
		cancelReasons.add("商品勉强可以接受");
		cancelReasons.add("退货/退款太麻烦了");
		cancelReasons.add("与客服协商一致");
		cancelReasons.add("其他");
	}
	
	private void dismissCancelReasonPopup() {
		// The guard makes repeated calls harmless, and clearing the field lets onKeyDown see that
		// no popup is open.
		if (cancelReasonPopup != null && cancelReasonPopup.isShowing()) {
			getWindowManager();
			LayoutParams params = getWindow().getAttributes();
			params.alpha = 1f;
			getWindow().setAttributes(params);
			cancelReasonPopup.dismiss();
			cancelReasonPopup = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		// Back with the popup showing only closes the popup and consumes the key; otherwise
		// default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && cancelReasonPopup != null && cancelReasonPopup.isShowing()) {
			dismissCancelReasonPopup();
			isHandled = true;
		}
		if (!isHandled) {
			return super.onKeyDown(keyCode, event);
		} else {
			return true;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.print("USER_APPLY_CENCEL position 1");
		// aftersalechanged true reloads the whole list; otherwise request code 3 refreshes only
		// the row given by the "position" extra, which is -1 if absent.
		if (resultCode == Activity.RESULT_OK ) {
			boolean result = data != null && data.getBooleanExtra("aftersalechanged", false);
			if (result) {
				loadData();
			} else {
				Logger.print("USER_APPLY_CENCEL position 2");
				switch (requestCode) {
				case 3:
					Logger.print("USER_APPLY_CENCEL position 3");
					int position = data.getIntExtra("position", -1);
					Logger.print("USER_APPLY_CENCEL position 4:" + position);
					if (afterSaleAdapter != null) {
						afterSaleAdapter.refreshItem(position);
					}
					break;
				default:
					break;
				}
			}
		}
	} 
	
}

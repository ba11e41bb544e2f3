/*
 * Shows the progress of one after-sale return request and lets the user modify or withdraw it.
 * Request 1 fetches the detail, and onRequestSuccess fills the status steps, time, type, amount,
 * reason, description and three photos. Modify opens GoodsReturnActivity with request code 3; an
 * OK result sets aftersaleChanged and reloads. Withdrawing goes from a reason popup to a confirm
 * dialog and then to request 2, whose success returns the caller's list position. The static
 * helpers receive the activity and work on its package-visible fields popupWindow, dialogBuilder
 * and dialog.
 */
package com.valvato.wzhouhui.ui.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.BaseNetActivity;
import com.valvato.wzhouhui.MainApplication;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.bean.AfterSaleDetailBean;
import com.valvato.wzhouhui.util.ApiUtils;
import com.valvato.wzhouhui.util.GsonUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Requests are told apart by their what value: 1 loads the detail and 2 withdraws the application.
 * Request code 3 marks the return from the modify screen.
 */
public class AfterSaleDetail extends BaseNetActivity implements View.OnClickListener{
	private TextView timeTypeView;
	/**
	 * Read from the launching intent and sent with both the detail and the withdraw requests.
	 */
	String afterSaleId;
	/**
	 * Stays null until request 1 succeeds; the modify button passes whatever is held here to
	 * GoodsReturnActivity.
	 */
	private AfterSaleDetailBean detailBean;
	private View leftLayout;
	private Button alterButton;
	private Button cancelButton;
	private TextView applyTimeView;
	private View loadingLayout;//加载界面
	private View loadingDataLayout;//加载中
	private View refreshLayout;//点击刷新
	private View refreshButton;//点击刷新按钮
	/**
	 * Created on each withdraw click and set back to null by dismissPopupWindow, so a later click
	 * builds a fresh popup.
	 */
	PopupWindow popupWindow;
	private ListView couponList;
	/**
	 * The order matters: a reason's list index plus one is the code sent by cancelApply, and
	 * showCancelDialog looks up its text by index.
	 */
	List<String> cancelReasons;
	AlertDialog.Builder dialogBuilder;
	/**
	 * Built in showCancelDialog and dismissed in the request 2 success branch, so withdraw success
	 * relies on the dialog having been created first.
	 */
	AlertDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aftersaledetail);
		// The launching intent must carry an extras bundle holding afterSaleId; a null bundle
		// would throw here.
		afterSaleId = (String) this.getIntent().getExtras()
				.get("afterSaleId");
		String logMessage = "intent get afterSaleId = " + afterSaleId;
		TextView titleText = (TextView) findViewById(R.id.left_title);
		titleText.setText("退货进度");
		leftLayout = findViewById(R.id.left_layout);
		leftLayout.setOnClickListener(this);
		applyTimeView = (TextView) findViewById(R.id.apply_time);
		timeTypeView = (TextView) findViewById(R.id.time_type);
		alterButton = (Button) findViewById(R.id.btn_altersq);
		cancelButton = (Button) findViewById(R.id.btn_cancelsq);
		alterButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		// loading界面
		loadingLayout = findViewById(R.id.layout_loading);
		loadingLayout.setBackgroundColor(this.getResources().getColor(R.color.light_background_color));
		loadingDataLayout = findViewById(R.id.loading_data_layout);
		refreshLayout = findViewById(R.id.click_to_refresh_layout);
		refreshButton = findViewById(R.id.click_to_refresh_button);
		refreshButton.setOnClickListener(this);
		
		cancelReasons = new ArrayList<String>();
		cancelReasons.add("我不想退了");
		cancelReasons.add("商品勉强可以接受");
		cancelReasons.add("退货/退款太麻烦了");
		cancelReasons.add("与客服协商一致");
		cancelReasons.add("其他");
		
		// The detail load starts as soon as the views are wired, with the loading overlay shown.
		loadDetail();
	}
    @Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this.getApplicationContext()); 
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this.getApplicationContext()); 
	}
	
	/**
	 * The overlay has three states: spinner visible (showLoading), retry prompt visible
	 * (showRefresh), or the whole overlay hidden (hideLoading).
	 */
	final void showLoading(){
		loadingLayout.setVisibility(View.VISIBLE);
		loadingDataLayout.setVisibility(View.VISIBLE);
		refreshLayout.setVisibility(View.GONE);
	}
	
	private void showRefresh(){
		loadingLayout.setVisibility(View.VISIBLE);
		loadingDataLayout.setVisibility(View.GONE);
		refreshLayout.setVisibility(View.VISIBLE);
	}
	
	private void hideLoading(){
		loadingLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Sends the command plus an encoded map of app version, userId from the base activity, and
	 * afterSaleId; what=1 routes the reply to the detail branch.
	 */
	private void loadDetail(){
		showLoading();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cmd", "user.applyDetail");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ver", MainApplication.getVersionName());
		map.put("uid", this.userId);
		map.put("afterSaleId", this.afterSaleId);
		
		params.put("data", ApiUtils.encodeData(map));
		sendRequest(1, "https://www.shop.example/api/index.php", params);
	}
	
	@Override
	protected void onRequestSuccess(int what, String rslt) {
		ApiUtils.log(rslt);
		String result = null;
		// If the body is not JSON, result stays null, and the else branch shows the generic
		// failure toast.
		try {
			JSONObject jo = new JSONObject(rslt);
			result = jo.optString("code");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only code "0" counts as success; any other code, including a missing one, goes to the
		// retry state.
		if ("0".equals(result)) {
			switch (what) {
			case 1:
				Gson gson = new Gson();
				detailBean = (AfterSaleDetailBean) GsonUtils.fromJson(rslt, gson,
						new AfterSaleDetailTypeToken(this).getType());
				if(detailBean == null|| detailBean == null){
					break;
				}
				try {
					// The label starts as the apply time. The two blocks below overwrite it with
					// the update time and then the finish time when present, so the latest known
					// stage wins. Example: update "1500000000" and finish "0" show the update
					// time.
					timeTypeView.setText("申请时间:");
					String apply_time = "";
					try {
						apply_time = ApiUtils.formatTime(Long.valueOf(detailBean.getData().getData()
								.getCreate_time()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					applyTimeView.setText(apply_time + "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				//退货进度表格
				String update_time = detailBean.getData().getData()
						.getUpdate_time();
				// The value must be at least ten characters and not "0", so absent or placeholder
				// timestamps keep the earlier label.
				if (update_time != null && !update_time.equals("0") && update_time.length() >= 10)
					try {
						update_time = ApiUtils.formatTime(Long.valueOf(update_time));
						timeTypeView.setText("修改时间:");
						applyTimeView.setText(update_time + "");

					} catch (Exception e) {
						e.printStackTrace();
					}

				String finish_time = detailBean.getData().getData()
						.getFinish_time();
				if (finish_time != null && !finish_time.equals("0")&&finish_time.length()>=10) {
					try {
						finish_time = ApiUtils.formatTime(Long.valueOf(finish_time));
						timeTypeView.setText("完成时间:");
						applyTimeView.setText(finish_time + "");

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// 退货进度（已申请，已审核，已完成）
				String status = detailBean.getData().getData().getApply_status();
				ImageView statusImageView = (ImageView) findViewById(R.id.imageview_status);
				TextView statusTextView = (TextView) findViewById(R.id.tv_status);
				ImageView statusRightImageView = (ImageView) findViewById(R.id.imageView11);
				ImageView statusRight1ImageView = (ImageView) findViewById(R.id.imageView12);
				ImageView statusRight12ImageView = (ImageView) findViewById(R.id.imageView13);
				if ("1".equals(status)) {
					statusImageView.setImageResource(R.drawable.tanhao);
					statusTextView.setText("已申请");
					statusRightImageView.setImageResource(R.drawable.jindu);
				} else if ("2".equals(status)) {
					statusImageView.setImageResource(R.drawable.tanhao);
					statusTextView.setText("已审核");
					statusRightImageView.setImageResource(R.drawable.jindu);
					findViewById(R.id.view1).setBackgroundResource(R.color.common_red);
					statusRight1ImageView.setImageResource(R.drawable.jindu);
					findViewById(R.id.buttom_buttons).setVisibility(View.GONE);
				} else if ("3".equals(status)) {
					statusImageView.setImageResource(R.drawable.aftersale_done);
					statusTextView.setText("已完成");
					statusRightImageView.setImageResource(R.drawable.jindu);
					findViewById(R.id.view1).setBackgroundResource(R.color.common_red);
					statusRight1ImageView.setImageResource(R.drawable.jindu);
					findViewById(R.id.view2).setBackgroundResource(R.color.common_red);
					statusRight12ImageView.setImageResource(R.drawable.jindu);
					findViewById(R.id.buttom_buttons).setVisibility(View.GONE);
				} else if ("4".equals(status)) {
					statusImageView.setImageResource(R.drawable.tanhao_gray);
					statusTextView.setText("已撤销");
					findViewById(R.id.buttom_buttons).setVisibility(View.GONE);
				}else if ("5".equals(status)) {
					statusImageView.setImageResource(R.drawable.tuihuo);
					statusTextView.setText("审核失败");
					statusRightImageView.setImageResource(R.drawable.jindu);
				}
				TextView updateTimeText = (TextView) findViewById(R.id.tv_update_time);
				String statusFinishTime = "";
				// Multiplying by 1000 turns the stored seconds into the milliseconds Date expects,
				// for example "1500000000" becomes 1500000000000. A null or non-numeric value
				// throws inside the try and leaves the text empty.
				try {
					if (!"0".equals(detailBean.getData().getData().getFinish_time()))
						statusFinishTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.valueOf(detailBean.getData().getData()
								.getFinish_time()) *1000L));
				} catch (Exception e) {
					e.printStackTrace();
				}
				updateTimeText.setText(statusFinishTime);
				// 退货类型
				String type = detailBean.getData().getData().getApply_type();
				TextView typeTextView = (TextView) findViewById(R.id.tv_applytype);
				// Only types 1 and 2 set text; other values keep whatever the layout shows.
				if ("1".equals(type)) {
					typeTextView.setText("退款退货");
				} else if ("2".equals(type)) {
					typeTextView.setText("仅退款");
				}
				// 退货金额
				String money = detailBean.getData().getData().getApply_money();
				// A null amount, reason or description leaves the layout's default text in place.
				if (money != null)
					((TextView) findViewById(R.id.tv_applymoney)).setText("￥" + money
							+ "(含发货邮费)");
				// 退货原因
				String reason = detailBean.getData().getData().getApply_reason();
				if (reason != null)
					((TextView) findViewById(R.id.reason)).setText(reason);
				// 退货描述
				String desc = detailBean.getData().getData().getApply_desc();
				if (desc != null)
					((TextView) findViewById(R.id.desc)).setText(desc);

				ImageView photo1 = (ImageView) findViewById(R.id.photo1);
				ImageView photo2 = (ImageView) findViewById(R.id.photo2);
				ImageView photo3 = (ImageView) findViewById(R.id.photo3);
				// Each of the three photo URLs is handed to the shared ImageLoader instance, which
				// fills its view asynchronously.
				ImageLoader.getInstance().displayImage(
						detailBean.getData().getData().getImg1(), photo1);
				ImageLoader.getInstance().displayImage(
						detailBean.getData().getData().getImg2(), photo2);
				ImageLoader.getInstance().displayImage(
						detailBean.getData().getData().getImg3(), photo3);

				break;
			// A successful withdraw closes the confirm dialog and returns RESULT_OK with the
			// position extra from the launching intent, or -1 if none was given, then finishes.
			case 2: //撤销售后申请
				this.hideLoading();
				Toast.makeText(this, "撤销成功", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				Intent intent = new Intent();
				int position = this.getIntent().getIntExtra("position", -1);
				intent.putExtra("position", position);
				Integer.valueOf(position);
				this.setResult(RESULT_OK, intent);
				this.finish();
				break;
			default:
				break;
			}
			// Runs after both branches; in the withdraw case the activity is already finishing.
			this.hideLoading();
		} else {
			// This also covers a failed withdraw, where the retry button reloads the detail rather
			// than repeating the withdraw.
			if (result == null)
				Toast.makeText(this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(this, "返回失败 code=" + result, Toast.LENGTH_SHORT)
						.show();
			showRefresh();
		}
	}

	@Override
	protected void onRequestFailure(int what, String rslt) {
		// A transport failure on withdraw only hides the overlay and leaves the page usable; any
		// other failure shows the retry prompt.
		switch (what) {
		case 2:
			this.hideLoading();
			Toast.makeText(this, "提交失败，请稍后再试", Toast.LENGTH_SHORT).show();
			break;
	default:
		showRefresh();
		break;
	}
	}

	@Override
	protected void onRequestFinished() {
	}
	
	/**
	 * Set when the modify screen returns OK. The back arrow and back key then report the change to
	 * the caller.
	 */
	private boolean aftersaleChanged;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_layout:
			if (this.aftersaleChanged) {
				Intent intent = new Intent();
				intent.putExtra("aftersalechanged", true);
				setResult(RESULT_OK, intent);
			}
			this.finish();
			break;
		case R.id.btn_altersq:
			// The held bean goes to the modify screen as a Serializable extra; request code 3
			// triggers the reload in onActivityResult.
			Intent intent = new Intent(this, GoodsReturnActivity.class);
			Bundle b = new Bundle();
			b.putSerializable("afterSaleDetailBean", detailBean);
			intent.putExtras(b);
			startActivityForResult(intent, 3);
			break;
		case R.id.btn_cancelsq:
			// Dims the activity window to 0.7 alpha while the reason popup is open;
			// dismissPopupWindow restores it to 1.0.
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 0.7f;
			getWindow().setAttributes(lp);
			LayoutInflater layoutInflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RelativeLayout layout = (RelativeLayout) layoutInflater.inflate(
					R.layout.popwindow_coupon_select, null, true);
			couponList = (ListView) layout.findViewById(R.id.coupon_list);
			// The final true makes the popup focusable, so it receives touches and key events
			// while shown.
			popupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);
			ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_expandable_list_item_1, cancelReasons);
			couponList.setAdapter(listAdapter);
			couponList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			// Each listener is given this activity, so it can call the static helpers below.
			couponList.setOnItemClickListener(new CouponItemClickListener(
					AfterSaleDetail.this));
			
			layout.setOnTouchListener(new PopupTouchListener(AfterSaleDetail.this));
			((Button) layout.findViewById(R.id.cancel))
					.setOnClickListener(new PopupCancelListener(AfterSaleDetail.this));
			// 显示窗口
			popupWindow.showAtLocation(AfterSaleDetail.this
					.findViewById(R.id.buttom_buttons), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			// Applies any pending size or position changes to the popup after it is shown.
			popupWindow.update();
				
			break;
		case R.id.click_to_refresh_button:
			this.loadDetail();
			break;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Non-OK results are ignored. Case 3 has no break and falls into the empty default.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 3:
				this.aftersaleChanged = true;
				//重新加载
				loadDetail();
			default:
				break;
			}
		}
	}

	// 关闭撤销原因弹窗并恢复窗口透明度
	static void dismissPopupWindow(AfterSaleDetail detail) {
		// The null and isShowing guard makes repeated calls harmless after the first dismissal.
		if (detail.popupWindow != null && detail.popupWindow.isShowing()) {
			detail.getWindowManager();
			WindowManager.LayoutParams lp = detail.getWindow().getAttributes();
			lp.alpha = 1.0f;
			detail.getWindow().setAttributes(lp);
			detail.popupWindow.dismiss();
			detail.popupWindow = null;
		}
	}

	// 弹出确认撤销的对话框
	static void showCancelDialog(AfterSaleDetail detail, int position) {
		// Positive and negative listeners are attached through getButton after show(), because the
		// buttons exist only then. Replacing their listeners also stops the dialog from closing by
		// itself on a click.
		detail.dialogBuilder = new AlertDialog.Builder(detail);
		// position indexes cancelReasons, so it must lie between 0 and 4.
		detail.dialogBuilder.setMessage("撤销原因:" + (String) detail.cancelReasons.get(position));
		detail.dialogBuilder.setTitle("确认取消退货?");
		detail.dialogBuilder.setPositiveButton("确认", null);
		detail.dialogBuilder.setNegativeButton("取消", null);
		detail.dialog = detail.dialogBuilder.create();
		detail.dialog.show();
		detail.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new CancelConfirmListener(detail, position));
		detail.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new CancelDismissListener(detail));
	}

	// 提交撤销售后申请，撤销原因编号从1开始
	static void cancelApply(AfterSaleDetail detail, int position) {
		detail.showLoading();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cmd", "user.applyCencel");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ver", MainApplication.getVersionName());
		map.put("uid", detail.userId);
		map.put("afterSaleId", detail.afterSaleId);
		// The reason code is one-based; for example "其他" at index 4 is sent as "5".
		map.put("cencel", String.valueOf(position + 1));
		params.put("data", ApiUtils.encodeData(map));
		// what=2 routes the reply to the withdraw branch of onRequestSuccess or onRequestFailure.
		detail.sendRequest(2, "https://www.shop.example/api/index.php", params);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    // Only back with a recorded modification returns the change flag; otherwise the default
	    // handling closes the screen without setting a result.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)&&aftersaleChanged) { 
	    	Intent intent = new Intent();
			intent.putExtra("aftersalechanged", true);
			setResult(RESULT_OK, intent);
			finish();
	    	 return true;
	    }else{
	    	return super.onKeyDown(keyCode, event);
	    }
	}
}

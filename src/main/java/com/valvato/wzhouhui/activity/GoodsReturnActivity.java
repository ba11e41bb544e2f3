/*
 * Lets the user file a new return or refund request for one order product, or edit an existing
 * after-sale request, and submits it to the user API. The intent carries either an "orderBean"
 * with a product "position" (new request) or an "afterSaleDetailBean" (edit), and every later step
 * checks which of orderBean and afterSaleBean is set. initViews fills the screen and sends handler
 * message 1; a background thread decodes any saved image paths, and message 2 builds the
 * PhotoPicker grid adapter on the UI thread. Cropped photos from onActivityResult are appended to
 * imageBitmaps, and submitRequest encodes them with the chosen reason and description into one
 * JSON "data" parameter.
 */
package com.valvato.wzhouhui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.adapter.PhotoPicker;
import com.valvato.wzhouhui.bean.AfterSaleDetailBean;
import com.valvato.wzhouhui.bean.AfterSaleDetailDataBean;
import com.valvato.wzhouhui.bean.OrderDetailItemBean;
import com.valvato.wzhouhui.logic.api.ApiUrls;
import com.valvato.wzhouhui.logic.util.ActivityHolder;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.JsonUtils;
import com.valvato.wzhouhui.logic.util.Logger;
import com.valvato.wzhouhui.logic.widget.MultiGridView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 发起退货/退款申请的界面
 */
@SuppressLint("NewApi")
public class GoodsReturnActivity extends BaseActivity implements View.OnClickListener,
		PhotoPicker.Listener {

	private View leftLayout;
	private Button returnButton, refundButton, submitButton; // 选择退货退款的按钮，与提交按钮
	private TextView goodsStatusText, suggestText; // 下拉选择状态值
	/**
	 * Index into whichever reason list matches requestType; -1 means no reason chosen, and
	 * submitRequest refuses to send in that state.
	 */
	private int selectedReason = -1;
	private PopupWindow popupWindow; // 状态值弹窗
	private int requestType = 1; // 1代表退货 2代表退款
	private List<String> refundReasons, returnReasons;

	private OrderDetailItemBean orderBean; // 传入的订单对象，显示其中的订单商品
	private ListView couponList;
	private ImageView arrowDown;
	private EditText descriptionEdit;
	private MultiGridView picGridView;
	/**
	 * Shared by the photo grid adapter, the crop result handler and submitRequest; its order is
	 * the order images are sent in.
	 */
	private ArrayList<Bitmap> imageBitmaps = new ArrayList<Bitmap>();
	private PhotoPicker imageAdapter;
	private int position; // orderbean里的商品位置
	private AfterSaleDetailBean afterSaleBean; // 修改售后时的数据对象
	/**
	 * Built in a field initializer, so the handler is tied to the thread that creates the activity
	 * and handleMessage runs there, not on the decoding thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1: // 加载完毕，去解码位图
				try {
					new Thread(loadImagesRunnable).start();
				}
				catch (Exception e) {
				}
				break;
			case 2: // 解码结束，显示图片
				// Inserting at index 0 puts the saved images ahead of any photo already cropped,
				// e.g. one cropped photo plus two decoded images gives [saved1, saved2, cropped].
				imageBitmaps.addAll(0, (ArrayList<Bitmap>) msg.obj);
				// A new adapter is built over the same list each time, so later crops only need
				// notifyDataSetChanged on it.
				imageAdapter = new PhotoPicker(GoodsReturnActivity.this, imageBitmaps, null, 0);
				imageAdapter.setListener(GoodsReturnActivity.this);
				picGridView.setAdapter(imageAdapter);
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodsreturn);
		// The intent must carry extras; which serializable is present decides new-request versus
		// edit mode.
		Serializable ser = getIntent().getExtras().getSerializable("orderBean");
		if (ser != null) { // 商品申请售后
			orderBean = (OrderDetailItemBean) ser;
			// Defaults to 0 and is used to index the order's product list both for the displayed
			// total and for the submitted goods fields.
			position = getIntent().getIntExtra("position", 0);
		}
		else { // 修改售后
			ser = getIntent().getExtras().getSerializable("afterSaleDetailBean");
			if (ser != null) {
				afterSaleBean = (AfterSaleDetailBean) ser;
			}
		}
		initViews();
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

	private void initViews() {
		leftLayout = findViewById(R.id.left_layout);
		leftLayout.setOnClickListener(this);
		TextView titleTextView = (TextView) findViewById(R.id.center_title);
		titleTextView.setText("修改售后申请");

		returnButton = (Button) findViewById(R.id.tuihuo);
		returnButton.setOnClickListener(this);
		refundButton = (Button) findViewById(R.id.tuikuan);
		refundButton.setOnClickListener(this);
		suggestText = (TextView) findViewById(R.id.suggest_text);
		submitButton = (Button) findViewById(R.id.submmit_request);
		submitButton.setOnClickListener(this);

		goodsStatusText = (TextView) findViewById(R.id.goods_status);
		TextView goodsText = (TextView) findViewById(R.id.total_price); // 商品总价
		if (orderBean != null) {
			goodsText.setText("￥" + orderBean.getProducts().getProduct_list().get(position).getSub_total()
					+ "(含发货邮费)");
		}
		else if (afterSaleBean != null) {
			goodsText.setText("￥" + afterSaleBean.getData().getData().getApply_money() + "(含发货邮费)");
		}
		// The reason lists must exist before the edit branch below looks up the saved reason with
		// indexOf.
		initReasonLists();

		arrowDown = (ImageView) findViewById(R.id.arrow_down); // 打开下拉
		goodsStatusText.setOnClickListener(this);
		arrowDown.setOnClickListener(this);

		descriptionEdit = (EditText) findViewById(R.id.et_return_desc);
		picGridView = (MultiGridView) findViewById(R.id.uploadPicGridView);

		descriptionEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				String s = descriptionEdit.getText().toString().trim();
				if (s.length() > 120) {
					// Writing the text back fires afterTextChanged again, but the 120-character
					// text no longer passes the check, so it does not loop; e.g. 125 characters
					// keep the first 120 and show one toast.
					descriptionEdit.setText(s.subSequence(0, 120));
					Toast.makeText(GoodsReturnActivity.this, "退货说明限120字以内", Toast.LENGTH_SHORT).show();
				}

			}
		});

		// 设置初始值
		if (orderBean != null && ("2".equals(orderBean.getOrderType()) || "1".equals(orderBean.getOrderType()))) {
			// 订单类型为1或2时只能进入退款流程
			returnButton.setVisibility(View.GONE);
			// For order type "2" getHintText parses 2, which falls through to its last branch and
			// shows the not-yet-received hint.
			selectRefundType();
		}
		else if (afterSaleBean != null) { // 修改售后
			AfterSaleDetailDataBean dataBean = afterSaleBean.getData().getData();
			String apply_type = dataBean.getApply_type();
			String apply_reason = dataBean.getApply_reason();
			if ("1".equals(apply_type)) {
				selectReturnType();
				// Must follow selectReturnType, which resets selectedReason to -1; a saved reason
				// not in the list also leaves -1, forcing the user to pick again.
				selectedReason = returnReasons.indexOf(apply_reason);
			}
			else if ("2".equals(apply_type)) {
				selectRefundType();
				selectedReason = refundReasons.indexOf(apply_reason);
			}
			else { // 默认退货
				selectReturnType();
				selectedReason = returnReasons.indexOf(apply_reason);
			}
			// Set after the select call so the saved reason replaces the prompt text that call
			// writes.
			goodsStatusText.setText(apply_reason);
			descriptionEdit.setText(afterSaleBean.getData().getData().getApply_desc());

			// Up to three saved image paths are collected in img1 to img3 order, empty ones
			// skipped, so imagePaths holds 0 to 3 entries.
			String img1 = dataBean.getImg1();
			String img2 = dataBean.getImg2();
			String img3 = dataBean.getImg3();
			if (!TextUtils.isEmpty(img1) && !"".equals(img1)) {
				imagePaths.add(img1);
			}
			if (!TextUtils.isEmpty(img2) && !"".equals(img2)) {
				imagePaths.add(img2);
			}
			if (!TextUtils.isEmpty(img3) && !"".equals(img3)) {
				imagePaths.add(img3);
			}
		}
		else {
			selectReturnType();
		}
		// Existing images are only loaded in edit mode, and decoding happens off the UI thread. The
		// photo grid gets its adapter this way in every mode; a new application starts with none.
		handler.sendEmptyMessage(1);
	}

	/**
	 * Without an order (edit mode) the parse throws and is swallowed, leaving statu at -1, so the
	 * hint then depends on requestType instead of the order type.
	 */
	private String getHintText() {
		int statu = -1;
		try {
			statu = Integer.valueOf(orderBean.getOrderType());
		}
		catch (Exception e) {
		}
		System.out.println("statu:" + statu + "," + requestType);
		if (statu == -1) { // 无订单类型
			return requestType == 2 ? "未收到货，或与客服联系协商同意下申请" : "已收到货，需要退款已收到的货物下申请";
		}
		else if (statu == 3) {
			// Order type 3 always gets the not-received hint regardless of return or refund.
			return "未收到货，或与客服联系协商同意下申请";
		}
		else if (statu > 3) {
			// Types above 3 get the received hint; types 0 to 2 and any non-numeric value other
			// than a missing order fall to the last branch.
			return "已收到货，或与客服联系协商同意下申请";
		}

		else {
			return "未收到货，或与客服联系协商同意下申请";

		}

	}

	// 在后台线程中解码已有图片的任务
	ArrayList<String> imagePaths = new ArrayList<String>();
	/**
	 * Runs on the thread started by message 1 and reads imagePaths, which initViews has finished
	 * filling before sending that message.
	 */
	Runnable loadImagesRunnable = new Runnable() {
		@Override
		public void run() {
			loadImages(imagePaths);
		}
	};

	// 解码图片并创建图片列表的适配器
	private void loadImages(ArrayList<String> paths) {
		handler.obtainMessage(2, decodeBitmaps(paths)).sendToTarget();
	}

	// 逐个解码图片，跳过解码失败的
	private ArrayList<Bitmap> decodeBitmaps(ArrayList<String> paths) {
		ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
		for (int i = 0; i < paths.size(); i++) {
			Bitmap bitmap = AppUtils.loadBitmap(paths.get(i));
			if (bitmap != null) {
				bitmaps.add(bitmap);
			}
		}
		return bitmaps;
	}

	@Override
	protected void onRequestSuccess(int requestId, String response) {

		// Stays null only if the response is not a JSON object; a missing "code" key gives
		// optString's empty string and ends in the last branch.
		String code = null;
		try {
			JSONObject jsonObject = new JSONObject(response);
			code = jsonObject.optString("code");

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		if ("0".equals(code)) { // 成功
			switch (requestId) {
			case 1:
				Toast.makeText(this, requestType == 1 ? "申请退货成功" : "申请退款成功", Toast.LENGTH_SHORT).show();
				// In edit mode the caller gets RESULT_OK; a new request instead closes the order
				// and after-sale list screens and opens the after-sale manager.
				if (afterSaleBean != null) {
					setResult(Activity.RESULT_OK);
					finish();
				}
				else {
					ActivityHolder.finishOrderDetail();
					ActivityHolder.finishOrderList();
					ActivityHolder.finishAfterSaleList();
					finish();
					startActivity(new Intent(this, AfterSaleManager.class));
				}
				break;
			default:
				break;
			}
		}
		else if ("600106".equals(code)) {
			// The server code 600106 means a request for this item already exists.
			Toast.makeText(this, "已经申请过", Toast.LENGTH_SHORT).show();
		}
		else if (code == null) {
			Toast.makeText(this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}
		else {
			Toast.makeText(this, "返回失败 code=" + code, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onRequestFailure(int requestId, String response) {
		Toast.makeText(this, "提交失败", Toast.LENGTH_SHORT).show();
		Logger.log("GoodsReturnActivity", (Object) response);

	}

	@Override
	protected void onRequestFinish(int requestId) {

	}

	private void selectReturnType() {
		requestType = 1;
		// Switching type clears the chosen reason because the two lists hold different reasons at
		// the same index.
		selectedReason = -1;
		goodsStatusText.setText("请选择退货原因");
		returnButton.setBackgroundResource(R.drawable.button_selector_shopcar_red);
		refundButton.setBackgroundResource(R.drawable.button_selector_shopcar_gray);
		returnButton.setTextColor(Color.parseColor("#E61773"));
		refundButton.setTextColor(Color.GRAY);
		// Called after requestType is set, since getHintText may branch on it.
		suggestText.setText(getHintText());
	}

	private void selectRefundType() {
		requestType = 2;
		selectedReason = -1;
		goodsStatusText.setText("请选择退款原因");
		returnButton.setBackgroundResource(R.drawable.button_selector_shopcar_gray);
		refundButton.setBackgroundResource(R.drawable.button_selector_shopcar_red);
		refundButton.setTextColor(Color.parseColor("#E61773"));
		returnButton.setTextColor(Color.GRAY);
		suggestText.setText(getHintText());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_layout:
			finish();
			break;
		case R.id.tuihuo:
			selectReturnType();
			break;
		case R.id.tuikuan:
			selectRefundType();
			break;
		case R.id.arrow_down: // 展开状态值列表
		case R.id.goods_status:
			showReasonPopup();
			break;

		case R.id.submmit_request:
			submitRequest();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 1 and 2 both lead to the crop screen with request code 3, so the cropped bitmap
		// returns through case 3.
		switch (requestCode) {
		case 1: // 选取相册
			if (data != null) { // 选择相册返回
				Uri uri = data.getData();
				AppUtils.cropImage(GoodsReturnActivity.this, uri, 3);
			}
			break;

		case 2: // 拍照
			// Expects the camera to have written its photo to my_photo.jpg in external storage.
			File picture = new File(Environment.getExternalStorageDirectory() + "/my_photo.jpg");
			Uri uri = Uri.fromFile(picture);
			AppUtils.cropImage(GoodsReturnActivity.this, uri, 3);
			break;

		case 3: // 剪切图片
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The crop result is read as a bitmap under the "data" extra; if the file save
					// fails the bitmap is still added to the list.
					Bitmap photo = extras.getParcelable("data");
					if (photo != null) {
						try {
							saveIconToFile(photo);
						}
						catch (IOException e) {
							e.printStackTrace();
						}
						// 在此添加图片
						imageBitmaps.add(photo);
						// The adapter is null until message 2 has been handled; the list still
						// gains the bitmap and the adapter shows it once built.
						if (imageAdapter != null) {
							imageAdapter.notifyDataSetChanged();
						}
					}
					else {
						// Returning here skips the permission re-check and the super call below.
						return;
					}
				}
			}
			break;
		}

		// 60000 and 60001 come back from the permission settings the picker opened (camera, album), and
		// the picker then takes the photo or opens the album.
		if (AppUtils.hasPermissions(this)) { // 权限已给，重新拍照或选图
			switch (requestCode) {
			case 60000:
				if (imageAdapter != null)
					imageAdapter.takePhoto();
				break;
			case 60001:
				if (imageAdapter != null)
					imageAdapter.pickPhoto();
				break;
			}
		}

		// Reached for every request code, including those handled above.
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Writes PNG data to a single fixed path, so each crop overwrites the previous file; the list
	 * keeps the in-memory bitmap, not this file.
	 */
	public void saveIconToFile(Bitmap icon) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/my_icon/my_icon.jpg");
		file.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(file);
		}
		catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		icon.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the encoded bitmap for index for lists of one to three items and "" otherwise; e.g.
	 * size 2 with index 1 encodes item 1, index 2 returns "", and any size above 3 returns "".
	 */
	public String getImagePath(ArrayList<Bitmap> list, int index) {
		if (list.size() < 1) {
			return "";
		}
		else if (list.size() == 1) {
			if (index == 0) {
				return AppUtils.encodeBitmap(list.get(0));
			}
			else {
				return "";
			}
		}
		else if (list.size() == 2) {
			if (index == 0) {
				return AppUtils.encodeBitmap(list.get(0));
			}
			else if (index == 1) {
				return AppUtils.encodeBitmap(list.get(1));
			}
			else {
				return "";
			}
		}
		else if (list.size() == 3) {
			if (index == 0) {
				return AppUtils.encodeBitmap(list.get(0));
			}
			else if (index == 1) {
				return AppUtils.encodeBitmap(list.get(1));
			}
			else {
				// With three items any index from 2 up encodes the third bitmap.
				return AppUtils.encodeBitmap(list.get(2));
			}
		}

		return "";

	}

	private void showReasonPopup() { // 显示悬浮的原因选择弹窗
		// Dims the activity window while the popup is up; dismissReasonPopup restores alpha 1.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.7f;
		getWindow().setAttributes(lp);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.popwindow_coupon_select, null, true);
		couponList = (ListView) layout.findViewById(R.id.coupon_list);

		// A new popup is built on every open; the true flag makes it focusable so it takes
		// touches.
		popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The list shown is chosen by requestType, matching the list the click handler and
		// submitRequest read selectedReason against.
		couponList.setAdapter(new ArrayAdapter<String>(GoodsReturnActivity.this,
				android.R.layout.simple_expandable_list_item_1, requestType == 1 ? returnReasons : refundReasons));
		couponList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		couponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						selectedReason = position;
						goodsStatusText.setText(requestType == 1 ? returnReasons.get(position) : refundReasons
								.get(position));

						dismissReasonPopup();

					}
				});

		// Any touch on the popup's root layout closes it; returning false lets the touch keep
		// propagating.
		layout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismissReasonPopup();
				return false;
			}
		});
		Button cancel = (Button) layout.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissReasonPopup();
			}
		});
		// Anchored to the bottom layout's window, shown at the bottom edge and centred
		// horizontally.
		popupWindow.showAtLocation((View) findViewById(R.id.rl_bottom), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		popupWindow.update();

	}

	private void dismissReasonPopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			getWindowManager();
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 1f;
			getWindow().setAttributes(lp);

			popupWindow.dismiss();
			// Cleared so the next open builds a fresh popup and a second dismiss does nothing.
			popupWindow = null;
		}
	}

	/**
	 * The reason text, not the index, is what gets submitted, and edit mode maps a saved reason
	 * back to an index by exact text match.
	 */
	private void initReasonLists() {
		refundReasons = new ArrayList<String>();
		refundReasons.add("我不想买了");
		refundReasons.add("信息填写错误，重新拍");
		refundReasons.add("重复下单");
		refundReasons.add("忘记使用优惠券");
		refundReasons.add("其他原因");

		returnReasons = new ArrayList<String>();
		returnReasons.add("假冒产品");
		returnReasons.add("不喜欢/不想要");
		returnReasons.add("收到商品描述不符");
		returnReasons.add("商品质量问题");
		returnReasons.add("其他");
	}

	/**
	 * Gathers item data from whichever bean is set, validates the reason, then builds the
	 * "user.addApply" command with one JSON "data" string and sends it as request 1.
	 */
	private void submitRequest() {
		String apply_moneyFinal = null;
		String keyorderFinal = null;
		String itemFinal = null;
		String goodnumFinal = null;
		String orderIdFinal = null;
		// A new request sends "0"; only edit mode replaces it with the existing after-sale id.
		String afterSaleId = "0"; // 售后流水号
		if (orderBean == null && afterSaleBean == null) {
			Logger.log("GoodsReturnActivity", (Object) "bean is null !");
			return;
		}
		// 检测合法性
		if (selectedReason == -1) {
			// The prompt names the reason type matching the current requestType.
			Toast.makeText(GoodsReturnActivity.this, requestType == 1 ? "请选择退货原因" : "请选择退款原因",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// A new request takes fields from the product at position in the order; edit mode takes
		// them from the saved after-sale data.
		if (orderBean != null) { // 订单列表->商品申请售后
			keyorderFinal = orderBean.getOrderSn(); // 流水号
			itemFinal = orderBean.getProducts().getProduct_list().get(position).getGoodsId();
			apply_moneyFinal = orderBean.getProducts().getProduct_list().get(position).getSub_total();
			goodnumFinal = orderBean.getProducts().getProduct_list().get(position).getQty();
			orderIdFinal = orderBean.getOrderId();
		}
		else if (afterSaleBean != null) { // 修改售后申请
			afterSaleId = afterSaleBean.getData().getData().getAfterSaleId();
			keyorderFinal = afterSaleBean.getData().getData().getOrderSn(); // 流水号
			itemFinal = afterSaleBean.getData().getData().getGoodsId();
			apply_moneyFinal = afterSaleBean.getData().getData().getApply_money();
			goodnumFinal = afterSaleBean.getData().getData().getNumber();
			orderIdFinal = afterSaleBean.getData().getData().getOrderSn();
		}

		Logger.log("GoodsReturnActivity", (Object) ("position = " + position));
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cmd", "user.addApply");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", userId);
		map.put("afterSaleId", afterSaleId); // 售后ID 在修改售后申请才有
		map.put("orderSn", keyorderFinal);
		map.put("goodsId", itemFinal);
		map.put("type", requestType + "");
		// selectedReason is known to be non-negative here and indexes the list matching
		// requestType.
		map.put("because", requestType == 1 ? returnReasons.get(selectedReason) : refundReasons.get(selectedReason));
		map.put("apply_money", apply_moneyFinal);
		map.put("description", descriptionEdit.getText().toString().trim());

		if (imageBitmaps != null && imageBitmaps.size() != 0) {
			String apply_img = "";
			int count = imageBitmaps.size();
			// 加上图片的参数
			for (int i = 0; i < count; i++) {
				// Each image is encoded and wrapped in quotes, commas between all but the last,
				// giving for two images ["enc0","enc1"].
				String path = getImagePath(imageBitmaps, i);
				if (i != count - 1) {
					apply_img = apply_img + "\"" + path + "\",";
				}
				else { // 最后一张没逗号
					apply_img = apply_img + "\"" + path + "\"";
				}
			}
			// The bracketed string is stored as a plain map value; the replacements below drop a
			// quote directly before "[" or after "]" in the serialized map.
			apply_img = "[" + apply_img + "]";
			map.put("apply_img", apply_img);
		}
		else {
			// With no images an empty string is sent instead of an empty array.
			map.put("apply_img", "");
		}

		map.put("goods_number", goodnumFinal);
		map.put("orderId", orderIdFinal);
		// This strips raw tabs and line breaks from the payload. Those typed in the description are
		// escaped by toJson and stay, and so do the spaces inside the description and reason text.
		String data = JsonUtils.toJson(map).replace("\"[", "[").replace("]\"", "]").replace("\r\n", "").replace("\r", "")
				.replace("\n", "").replace("\t", "").trim();
		// The whole serialized map travels as one form parameter next to "cmd".
		params.put("data", data);

		// 发起请求
		Logger.logMap(params);
		// The outcome arrives in onRequestSuccess or onRequestFailure with request id 1.
		sendRequest(1, ApiUrls.USER_URL, params);
	}

	/**
	 * This is required by PhotoPicker.Listener, and adapter updates need no action here.
	 */
	@Override
	public void onPicChanged(BaseAdapter adapter, ArrayList<Bitmap> list, int type) {
	}

}

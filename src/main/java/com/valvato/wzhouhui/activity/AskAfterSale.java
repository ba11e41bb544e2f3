/*
 * Lets the user file, or resubmit, an after-sale request for one order line, either a return (type
 * 1) or a refund (type 2), with a reason from a fixed list, a description of up to 120 characters
 * and cropped photos. It is launched either with an order bean plus a product position, or with an
 * existing after-sale record whose type, reason and description prefill the form. The two mode
 * setters reset the chosen reason and refresh the tip text, and the reason popup sets
 * selectedReasonIndex. submitRequest builds a JSON data string from whichever source is present
 * and posts it with request code 1, and onRequestSuccess handles the reply.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import com.valvato.wzhouhui.bean.OrderGoodsBean;
import com.valvato.wzhouhui.logic.api.ApiUrls;
import com.valvato.wzhouhui.logic.util.ActivityHolder;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.DialogUtils;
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

@SuppressLint("NewApi")
public class AskAfterSale extends BaseActivity implements
		View.OnClickListener,PhotoPicker.Listener {

	private View leftLayout;
	private Button returnButton, refundButton;
	private TextView suggestText, goodsStatus;
	private Button submitButton;

	/**
	 * Set when launched from an order. It takes precedence over afterSaleDetail, and onCreate
	 * assigns at most one of the two.
	 */
	private OrderDetailItemBean orderBean;
	private AfterSaleDetailBean afterSaleDetail;
	/**
	 * Index into the order's product list naming the line being claimed; defaults to 0 when the
	 * intent has no position.
	 */
	private int orderPosition;

	/**
	 * Index into returnReasons or refundReasons, whichever matches requestType. -1 means no reason
	 * is chosen and blocks submission.
	 */
	private int selectedReasonIndex = -1;

	/**
	 * 1 for return, 2 for refund. It is sent as the request type and picks which reason list is
	 * shown and used.
	 */
	private int requestType = 1;
	/**
	 * Counts confirmations of the refund dialog. Once it is above zero, later refund submissions
	 * skip the dialog, and switching modes does not reset it.
	 */
	private int confirmCount = 0;

	// 下拉
	private PopupWindow popupWindow;
	private ListView couponList;

	private ImageView arrowDown;

	private List<String> refundReasons;
	private List<String> returnReasons;

	private EditText returnDesc;

	private MultiGridView picGridView;
	/**
	 * Cropped bitmaps in the order they were added. The same list is handed to picAdapter, so both
	 * see the same entries.
	 */
	private ArrayList<Bitmap> pictures;
	private PhotoPicker picAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodsreturn);
		
		// An order bean wins. Otherwise a saved after-sale record is used, and with neither the
		// form starts empty in return mode.
		Serializable serOrderItemBean = getIntent().getExtras().getSerializable("orderBean");
		if (serOrderItemBean != null) {
			orderBean = (OrderDetailItemBean) serOrderItemBean;
			orderPosition = getIntent().getIntExtra("position", 0);
		} else {
			Serializable serAfterSaleDetail = getIntent().getExtras().getSerializable("afterSaleDetailBean");
			if (serAfterSaleDetail != null) {
				afterSaleDetail = (AfterSaleDetailBean) serAfterSaleDetail;
			}
		}

		initViews();

		// Must run after initViews, which assigns picGridView.
		initPictureAdapter();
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

		((TextView) findViewById(R.id.center_title)).setText("售后申请");

		// 申请类型
		returnButton = (Button) findViewById(R.id.tuihuo);
		returnButton.setOnClickListener(this);

		refundButton = (Button) findViewById(R.id.tuikuan);
		refundButton.setOnClickListener(this);

		// 提示信息
		suggestText = (TextView) findViewById(R.id.suggest_text);

		// 提交
		submitButton = (Button) findViewById(R.id.submmit_request);
		submitButton.setOnClickListener(this);

		goodsStatus = (TextView) findViewById(R.id.goods_status);

		// 计算实付金额
		TextView price = (TextView) findViewById(R.id.total_price);
		// The paid amount comes from the chosen product line's subtotal, or from the saved
		// record's applied amount.
		if (orderBean != null) {
			price.setText("￥"
					+ orderBean.getProducts().getProduct_list()
							.get(orderPosition).getSub_total() + "(含发货邮费)");
		} else if (afterSaleDetail != null) {
			price.setText("￥" + afterSaleDetail.getData().getData().getApply_money() + "(含发货邮费)");
		}

		initReasons();

		// 退款原因下来菜单
		arrowDown = (ImageView) findViewById(R.id.arrow_down);

		goodsStatus.setOnClickListener(this);
		arrowDown.setOnClickListener(this);

		// 退款说明
		returnDesc = (EditText) findViewById(R.id.et_return_desc);

		// 图片
		picGridView = (MultiGridView) findViewById(R.id.uploadPicGridView);
		
		returnDesc.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The text is trimmed before it is measured, so for example 125 characters are cut
				// to the first 120. The resulting setText fires this watcher again, but at 120
				// characters it stops.
				String inputStr = returnDesc.getText().toString().trim();
				if (inputStr.length() > 120) {
					returnDesc.setText(inputStr.subSequence(0, 120));
					Toast.makeText(AskAfterSale.this, "退货说明限120字以内", Toast.LENGTH_SHORT).show();
				}
			}
		});

		if (orderBean != null)
		{
			// For these three order types the return button is hidden and only a refund can be
			// requested.
			if ("2".equals(orderBean.getOrderType()) || "1".equals(orderBean.getOrderType()) || "3".equals(orderBean.getOrderType())) {
				returnButton.setVisibility(View.GONE);
				setRefundMode();
			} else {
				setReturnMode();
			}
		}
		else if (afterSaleDetail != null) {
			AfterSaleDetailDataBean detail = afterSaleDetail.getData().getData();
			String type = detail.getApply_type();
			String reason = detail.getApply_reason();
			// The mode setter must run before the index is restored, because it resets
			// selectedReasonIndex to -1. indexOf matches the saved reason by exact text, and an
			// unknown reason leaves -1, so the user must pick again before submitting. Types other
			// than 1 and 2 fall back to return mode.
			if ("1".equals(type)) {
				setReturnMode();
				selectedReasonIndex = returnReasons.indexOf(reason);
			} else if ("2".equals(type)) {
				setRefundMode();
				selectedReasonIndex = refundReasons.indexOf(reason);
			} else {
				setReturnMode();
				selectedReasonIndex = returnReasons.indexOf(reason);
			}
			// Replaces the placeholder text that the mode setter just put in.
			goodsStatus.setText(reason);
			returnDesc.setText(afterSaleDetail.getData().getData().getApply_desc());
		}
		else {
			setReturnMode();
		}
	}

	/**
	 * Picks the tip shown under the mode buttons. Without an order bean, reading its type throws
	 * and the error is swallowed; a non-numeric type is swallowed the same way, and both leave
	 * statu at -1, so the tip depends on requestType. Otherwise type 3 and anything up to 2 give
	 * the same tip, and types above 3 give the received-goods tip.
	 */
	private String getStatusTip(){
		int statu = -1;
		try{
			statu = Integer.valueOf(orderBean.getOrderType());
		}catch(Exception e){}
		System.out.println("statu:"+statu+","+requestType);
		if(statu == -1){
			return requestType == 2 ? "未收到货，或与客服联系协商同意下申请"
					: "已收到货，需要退款已收到的货物下申请";
		}
		if(statu == 3){
			return "未收到货，或与客服联系协商同意下申请";
		}
		if(statu > 3){
			return "已收到货，或与客服联系协商同意下申请";
		}
		return "未收到货，或与客服联系协商同意下申请";
	}

	// 图片
	private void initPictureAdapter() {
		pictures = new ArrayList<Bitmap>();
		// The adapter gets the same pictures list, so bitmaps added in onActivityResult appear
		// after notifyDataSetChanged.
		picAdapter = new PhotoPicker(AskAfterSale.this, pictures, null,0);
		picAdapter.setListener(this);
		picGridView.setAdapter(picAdapter);
	}

	@Override
	protected void onRequestSuccess(int requestCode, String response) {
		String code = null;
		try {
			JSONObject json = new JSONObject(response);
			code = json.optString("code");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// code stays null when the reply is not JSON, which falls through to the generic failure
		// toast showing NULL.
		if ("0".equals(code)) {
			switch (requestCode) {
			// Request code 1 is the submission sent by submitRequest.
			case 1:
				Toast.makeText(this, requestType == 1 ? "申请退货成功" : "申请退款成功",
						Toast.LENGTH_SHORT).show();
				// When an existing record is edited, the caller gets RESULT_OK. For a new request,
				// the order detail, order list and after-sale screens are closed and a new
				// AfterSaleManager is started.
				if (afterSaleDetail != null) {
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					ActivityHolder.closeOrderDetail();
					ActivityHolder.closeOrderList();
					ActivityHolder.closeAfterSaleManager();
					finish();

					Intent intent = new Intent(AskAfterSale.this, AfterSaleManager.class);
					startActivity(intent);
				}
				break;

			default:
				break;
			}
		} else if ("600106".equals(code)) {
			// This server code gets its own message instead of the generic failure toast.
			Toast.makeText(this, "已经申请过", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "返回失败 code=" + (code == null ? "NULL" : code), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onRequestFailure(int requestCode, String errString) {
		Toast.makeText(this, "提交失败", Toast.LENGTH_SHORT).show();
		Logger.log("GoodsReturnActivity", (Object) errString);
	}

	@Override
	protected void onRequestFinish(int requestCode) {
		
	}

	/** 设置为退货模式 */
	private void setReturnMode() {
		// requestType is set before getStatusTip runs, so the tip reflects the new mode. Any
		// chosen reason is dropped because the two reason lists differ.
		requestType = 1;
		selectedReasonIndex = -1;
		goodsStatus.setText("请选择退货原因");
		returnButton
				.setBackgroundResource(R.drawable.button_selector_shopcar_red);
		refundButton
				.setBackgroundResource(R.drawable.button_selector_shopcar_gray);

		returnButton.setTextColor(Color.parseColor("#E61773"));
		refundButton.setTextColor(Color.GRAY);

		suggestText.setText(getStatusTip());
	}

	/** 设置为退款模式 */
	private void setRefundMode() {
		// Same order of steps as setReturnMode, with the button styles swapped.
		requestType = 2;
		selectedReasonIndex = -1;
		goodsStatus.setText("请选择退款原因");

		returnButton
				.setBackgroundResource(R.drawable.button_selector_shopcar_gray);
		refundButton
				.setBackgroundResource(R.drawable.button_selector_shopcar_red);

		refundButton.setTextColor(Color.parseColor("#E61773"));
		returnButton.setTextColor(Color.GRAY);

		suggestText.setText(getStatusTip());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_layout:
			finish();
			break;
		case R.id.tuihuo:
			setReturnMode();
			break;
		case R.id.tuikuan:
			setRefundMode();
			break;
		case R.id.arrow_down: {
			showReasonPopup();
			break;
		}
		case R.id.goods_status: {
			showReasonPopup();
			break;
		}
		case R.id.submmit_request: {
			// The first refund submission only shows a confirmation dialog. Confirming increments
			// confirmCount without sending, so the user taps submit again to send; cancelling
			// closes the screen.
			if(requestType==2){
				if(confirmCount>0){
					submitRequest();
				}else{
					DialogUtils.showDialog(this, "温馨提示", "代发货订单,只能退款.并且针对订单退款!如若您有喜欢的商品,请从新下单!", "确认",null, "取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							confirmCount++;
						}
					},null, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
				}
			} else {
				submitRequest();
			}
			break;
		}
		default:
			break;
		}
	}

	private void submitRequest() {
		// Without an order or a saved record there is nothing to identify the goods, so nothing is
		// sent.
		if (orderBean == null && afterSaleDetail==null) {
			return;
		}
		if (selectedReasonIndex == -1) {
			Toast.makeText(this,
					requestType == 1 ? "请选择退货原因" : "请选择退款原因",
					Toast.LENGTH_SHORT).show();
			return;
		}
	
		String orderSn = null;
		String goodsId = null;
		String apply_money = null;
		String apply_nums = null;
		String order_base_id = null;
		// "0" marks a new application; an existing record sends its own after-sale id instead.
		String afid = "0";

		if(orderBean != null){
			orderSn = orderBean.getOrderSn();
			goodsId = orderBean.getProducts().getProduct_list()
					.get(orderPosition).getGoodsId();
			apply_money = orderBean.getProducts().getProduct_list()
					.get(orderPosition).getSub_total();
			apply_nums = orderBean.getProducts().getProduct_list()
					.get(orderPosition).getQty();
			order_base_id = orderBean.getOrderId();
		}else if (afterSaleDetail != null) {
			AfterSaleDetailDataBean detail = afterSaleDetail.getData().getData();
			orderSn = detail.getOrderSn();
			goodsId = detail.getGoodsId();
			apply_money = detail.getApply_money();
			apply_nums = detail.getNumber();
			order_base_id = detail.getOrderSn();
			afid = detail.getAfterSaleId();
		}
	
		
		Logger.log("GoodsReturnActivity", (Object) ("position = " + orderPosition));
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cmd", "user.addApply");
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("uid", userId);
		data.put("afterSaleId", afid);
		data.put("orderSn", orderSn);
		data.put("goodsId", goodsId);
		data.put("type", requestType + "");
		// The reason's text is sent, not its index.
		data.put("because", requestType == 1 ? returnReasons
				.get(selectedReasonIndex) : refundReasons
				.get(selectedReasonIndex));
		data.put("apply_money", apply_money);
		data.put("description", returnDesc.getText().toString().trim());

		// Each picture becomes a quoted encoded string inside a bracketed list, e.g. two pictures
		// with encodings a and b give ["a","b"]. No pictures send an empty string.
		if (pictures.size() != 0) {
			String str = "";
			int count = pictures.size();
			for (int i = 0; i < count; i++) {
				String encodeStr = encodePicture(pictures, i);
				if (i != count - 1) {
					str = str + "\"" + encodeStr + "\",";
				} else {
					str = str + "\"" + encodeStr + "\"";
				}
			}

			str = "[" + str + "]";
			data.put("apply_img", str);
		} else {
			data.put("apply_img", "");
		}
		data.put("goods_number", apply_nums);
		data.put("orderId", order_base_id);

		// Raw tabs and line breaks in the JSON text are removed. Those typed in a value are
		// escaped by toJson and stay, and so do the spaces inside values.
		String apiStr = JsonUtils.toJson(data).replace("\"[", "[")
				.replace("]\"", "]").replace("\r\n", "")
				.replace("\r", "").replace("\n", "").replace("\t", "");
		// The replacements above also drop any double quote directly before [ or after ], which
		// turns the quoted apply_img list into a bare array inside data.
		params.put("data", apiStr.trim());
		// 保证data字段为json格式字符串
		 Logger.logParams(params);
		// Request code 1 routes the reply to the case 1 branch of onRequestSuccess.
		sendRequest(1, ApiUrls.BASE_URL, params);
	}

	//  =================================================================
	//  以下是处理图片选取
	//  =================================================================
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 1 carries a picked image Uri, and code 2 crops the photo file at a fixed
		// external-storage path. Both hand off to the cropper with code 3, whose result carries
		// the cropped bitmap in the data extra.
		switch (requestCode) {
		case 1:
			if (data != null) {
				AppUtils.cropImage(this, data.getData(), 3);
			}
			break;
		case 2:
			AppUtils.cropImage(this, Uri.fromFile(new File(Environment
					.getExternalStorageDirectory() + "/my_photo.jpg")),
					3);
			break;
		case 3:
			if (null != data) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap myBigBitmap = (Bitmap) extras.getParcelable("data");
					// A null bitmap returns early, skipping both the permission handling and the
					// super call below.
					if (myBigBitmap != null) {
						try {
							// A failed save is only logged; the bitmap is still added to the grid.
							saveBitmap(myBigBitmap);
						} catch (IOException e) {
							e.printStackTrace();
						}

						pictures.add(myBigBitmap);
						picAdapter.notifyDataSetChanged();
					} else {
						return;
					}
				}
			}
			break;

		default:
			break;
		}

		// Runs for every result code after the switch above. Codes 60000 and 60001 resume taking
		// or picking a photo once permissions are held.
		if (AppUtils.hasPermissions(this)) {
			switch (requestCode) {
				case 60000:
				{
					if (null != picAdapter) {
						picAdapter.takePhoto();
					}
					break;
				}
				case 60001:
				{
					if (null != picAdapter) {
						picAdapter.pickPhoto();
					}
					break;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Writes the bitmap as PNG to one fixed file, replacing the previous file on each call.
	 * createNewFile throws IOException if the my_icon folder does not exist.
	 */
	public void saveBitmap(Bitmap mybitmap) throws IOException {
		File f = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/my_icon/my_icon.jpg");
		f.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		mybitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 将图片编码为字符串
	public String encodePicture(ArrayList<Bitmap> pictures, int position) {
		// Returns the encoding of the picture at position for lists of one to three pictures. An
		// empty list, a position past the end, or a list of four or more gives an empty string.
		// With three pictures, any position other than 0 and 1 encodes the third, e.g. position 5
		// gives pictures.get(2).
		String encodeStr = "";
		int size = pictures.size();
		if (size < 1) { // 如果传递进来图片为0张
			encodeStr = "";
		} else if (size == 1) { // 如果只有一张
			if (position == 0) {
				encodeStr = AppUtils.encodeBitmap(pictures.get(0));
			} else {
				encodeStr = "";
			}
		} else if (size == 2) { // 如果有两张
			if (position == 0) {
				encodeStr = AppUtils.encodeBitmap(pictures.get(0));
			} else if (position == 1) {
				encodeStr = AppUtils.encodeBitmap(pictures.get(1));
			} else {
				encodeStr = "";
			}
		} else if (size == 3) { // 如果有三张
			if (position == 0) {
				encodeStr = AppUtils.encodeBitmap(pictures.get(0));
			} else if (position == 1) {
				encodeStr = AppUtils.encodeBitmap(pictures.get(1));
			} else {
				encodeStr = AppUtils.encodeBitmap(pictures.get(2));
			}
		}

		return encodeStr;
	}

	// 下拉菜单
	private void showReasonPopup() {
		// Dims the activity window to 70% opacity while the popup shows; dismissReasonPopup
		// restores full opacity.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.7f;
		getWindow().setAttributes(lp);
		RelativeLayout layout = (RelativeLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.popwindow_coupon_select, null, true);
		couponList = (ListView) layout.findViewById(R.id.coupon_list);
		// A new popup and adapter are built on every call, so the list always matches the current
		// requestType.
		popupWindow = new PopupWindow(layout,
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_expandable_list_item_1,
				requestType == 1 ? returnReasons : refundReasons);
		couponList.setAdapter(adapter);
		couponList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		couponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the same list the adapter shows, so it is valid for
				// submitRequest while the mode stays the same. A mode change resets it to -1.
				selectedReasonIndex = position;
				goodsStatus.setText(requestType == 1 ? returnReasons
						.get(position) : refundReasons.get(position));
				dismissReasonPopup();
			}
		});
		// A touch on the popup's root dismisses it. Returning false lets the touch continue to
		// other handlers.
		layout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismissReasonPopup();
				return false;
			}
		});
		Button cancle = (Button) layout.findViewById(R.id.cancel);
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissReasonPopup();
			}
		});
		popupWindow.showAtLocation((View) findViewById(R.id.rl_bottom), Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0);
		popupWindow.update();

	}

	private void dismissReasonPopup() {
		// Nulling popupWindow after the dismiss makes later calls do nothing, so opacity is
		// restored once per popup.
		if (popupWindow != null && popupWindow.isShowing()) {
			getWindowManager();
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 1.0f;
			getWindow().setAttributes(lp);
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	/**
	 * Each entry's text is both shown and submitted. A saved record's reason is matched against
	 * these entries by exact text, so a record whose reason text differs gets no preselected
	 * reason.
	 */
	private void initReasons() {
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

	@Override
	public void onPicChanged(BaseAdapter adapter, ArrayList<Bitmap> list, int position) {

	}
}

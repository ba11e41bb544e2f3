/*
 * Lets the user file a new return or refund request for one product of an order, or edit an
 * existing after-sale application, depending on which bean arrives in the intent extras. onCreate
 * fills the price, the mode, the reason, the description and up to three stored image URLs. The
 * handler then downloads those images on a worker thread and binds the picture grid. The reason
 * popup and the camera/gallery crop flow update the shared fields returnType, selectedReason and
 * bitmaps. Submit reads those fields to build the "user.addApply" request, and onRequestSuccess
 * closes or redirects screens according to the returned code.
 */
package com.valvato.wzhouhui.ui.mine;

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
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.BaseNetActivity;
import com.valvato.wzhouhui.MainApplication;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.adapter.PicGridAdapter;
import com.valvato.wzhouhui.bean.AfterSaleDetailBean;
import com.valvato.wzhouhui.bean.AfterSaleDetailDataBean;
import com.valvato.wzhouhui.bean.OrderDetailItemBean;
import com.valvato.wzhouhui.bean.OrderGoodsBean;
import com.valvato.wzhouhui.support.network.ActivityTracker;
import com.valvato.wzhouhui.util.ApiUtils;
import com.valvato.wzhouhui.util.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GoodsReturnActivity extends BaseNetActivity implements View.OnClickListener, PicGridAdapter.UploadCallback {

	/**
	 * Request codes handled in onActivityResult: a picked or taken photo is sent to the crop
	 * activity, whose result comes back as REQUEST_CROP_PHOTO and is added to bitmaps.
	 */
	public static final int CHOOSE_PIC_BY_PICK = 1;

	public static final int CHOOSE_PIC_BY_TAKE = 2;

	public static final int REQUEST_CROP_PHOTO = 3;

	private View leftLayout;

	private Button returnButton, refundButton, submitButton;

	TextView goodsStatus;

	PopupWindow popupWindow;

	private TextView suggestText;

	List<String> refundReasons, returnReasons;

	private ImageView arrowDown;

	EditText descriptionEdit;
	MultiGridView uploadGridView;

	/**
	 * Pictures shown in the grid and encoded on submit, holding downloaded images and cropped
	 * photos.
	 */
	ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

	PicGridAdapter picAdapter;
	/**
	 * Index into returnReasons when returnType is 1, or into refundReasons otherwise; -1 means no
	 * reason is chosen, and submit stops with a prompt while it stays -1.
	 */
	int selectedReason = -1;
	/**
	 * Index of the product inside the order's product list; it is only read when orderBean is set
	 * and defaults to 0.
	 */
	private int position;

	private ListView couponList;

	/**
	 * 1 for a return and 2 for a refund; it is sent as "type" and picks the reason list, the
	 * prompts and the success toast.
	 */
	int returnType = 1;

	private OrderDetailItemBean orderBean;

	private AfterSaleDetailBean afterSaleDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodsreturn);

		Bundle bundle = getIntent().getExtras();
		// An order bean takes precedence; the after-sale detail is only looked up when no order
		// bean was passed.
		Serializable serializable = bundle.getSerializable("orderBean");
		if (serializable != null) {
			orderBean = (OrderDetailItemBean) serializable;

			position = getIntent().getIntExtra("position", 0);
		} else {
			serializable = bundle.getSerializable("afterSaleDetailBean");
			if (serializable != null) {
				afterSaleDetail = (AfterSaleDetailBean) serializable;
			}
		}

		leftLayout = findViewById(R.id.left_layout);
		leftLayout.setOnClickListener(this);
		((TextView) findViewById(R.id.left_title)).setText("修改售后申请");

		returnButton = (Button) findViewById(R.id.tuihuo);
		returnButton.setOnClickListener(this);
		refundButton = (Button) findViewById(R.id.tuikuan);
		refundButton.setOnClickListener(this);
		suggestText = (TextView) findViewById(R.id.suggest_text);
		submitButton = (Button) findViewById(R.id.submmit_request);
		submitButton.setOnClickListener(this);
		goodsStatus = (TextView) findViewById(R.id.goods_status);
		TextView totalPrice = (TextView) findViewById(R.id.total_price);
		if (orderBean != null) {
			totalPrice.setText("￥" + ((OrderGoodsBean) orderBean.getProducts().getProduct_list().get(position)).getSub_total()
					+ "(含发货邮费)");
		} else if (afterSaleDetail != null) {
			totalPrice.setText("￥" + afterSaleDetail.getData().getData().getApply_money() + "(含发货邮费)");
		}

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

		arrowDown = (ImageView) findViewById(R.id.arrow_down);
		goodsStatus.setOnClickListener(this);
		arrowDown.setOnClickListener(this);
		descriptionEdit = (EditText) findViewById(R.id.et_return_desc);
		uploadGridView = (MultiGridView)findViewById(R.id.uploadPicGridView);

		descriptionEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Orders whose type is "1" or "2" can only be refunded, so the return button is hidden and
		// refund mode is forced.
		if (orderBean != null
				&& ("2".equals(orderBean.getOrderType()) || "1".equals(orderBean.getOrderType()))) {
			returnButton.setVisibility(View.GONE);
			setRefundMode();
		} else if (afterSaleDetail != null) {
			AfterSaleDetailDataBean bean = afterSaleDetail.getData().getData();
			String type = bean.getApply_type();
			String reason = bean.getApply_reason();
			// Any apply type other than "2" is treated as a return. The mode setter resets
			// selectedReason to -1, so indexOf must run after it. If the stored reason text is not
			// in the list, for example "foo", indexOf gives -1 and the user has to pick a reason
			// again.
			if (!"2".equals(type)) {
				setReturnMode();

				selectedReason = returnReasons.indexOf(reason);

			} else {
				setRefundMode();

				selectedReason = refundReasons.indexOf(reason);
			}
			
			// Replaces the placeholder prompt that the mode setter just wrote with the stored
			// reason.
			goodsStatus.setText(reason);
			
			descriptionEdit.setText(afterSaleDetail.getData().getData().getApply_desc());

			String img1 = bean.getImg1();
			String img2 = bean.getImg2();
			String img3 = bean.getImg3();
			
			// Only non-empty image fields are kept, so imageUrls holds zero to three URLs in img1,
			// img2, img3 order.
			if (!TextUtils.isEmpty(img1) && !"".equals(img1)) {
				imageUrls.add(img1);
			}
			
			if (!TextUtils.isEmpty(img2) && !"".equals(img2)) {
				imageUrls.add(img2);
			}
			
			if (!TextUtils.isEmpty(img3) && !"".equals(img3)) {
				imageUrls.add(img3);
			}
			
		} else {
			// Reached with no bean, or with an order bean of any other type; in both cases return
			// mode is the default.
			setReturnMode();
		}
		// Message 1 downloads the images on a worker thread. Message 2 then attaches the
		// adapter back on the main thread, where views may be touched; a new application has none.
		handler.sendEmptyMessage(1);
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				new Thread(pendingTask).start();
				break;
			case 2:
				// Downloaded images go to the front, ahead of any photo cropped while the download
				// was running. The grid adapter is only created here, so such photos appear once
				// this message arrives.
				bitmaps.addAll(0, (ArrayList<Bitmap>) msg.obj);
				picAdapter = new PicGridAdapter(GoodsReturnActivity.this, bitmaps);
				picAdapter.setCallback(GoodsReturnActivity.this);
				uploadGridView.setAdapter(picAdapter);
				break;
			default:
				break;
			}
		};
	};
	
	ArrayList<String> imageUrls = new ArrayList<String>();
	
	Runnable pendingTask = new Runnable() {
		
		@Override
		public void run() {
			loadPictures(imageUrls);
		}
	};
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(getApplicationContext());
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(getApplicationContext());
	}

	/**
	 * Picks the hint text under the mode buttons. With no order bean, Integer.valueOf throws, the
	 * exception is swallowed and statu stays -1, so the hint follows returnType; this is why both
	 * mode setters assign returnType before calling it. With an order, type "3" or below
	 * (including non-numeric types, which stay -1) yields the not-received hint, while "5", for
	 * example, yields the received hint.
	 */
	private String getStatusHint() {
		int statu = -1;
		try {
			statu = Integer.valueOf(orderBean.getOrderType());
		} catch (Exception e) {
		}
		System.out.println("statu:" + statu + "," + returnType);
		String text;
		if (statu == -1) {
			text = returnType == 2 ? "未收到货，或与客服联系协商同意下申请" : "已收到货，需要退款已收到的货物下申请";
		} else {
			if (statu == 3) {
				text = "未收到货，或与客服联系协商同意下申请";
			} else if (statu > 3) {
				text = "已收到货，或与客服联系协商同意下申请";
			} else {
				text = "未收到货，或与客服联系协商同意下申请";
			}
		}
		return text;
	}

	// Downloads the pictures on a worker thread; the adapter is attached to the grid on message 2.
	private void loadPictures(ArrayList<String> urls) {
		ArrayList<Bitmap> loaded = loadBitmaps(urls);
		handler.obtainMessage(2, loaded).sendToTarget();
	}

	@Override
	protected final void onRequestSuccess(int action, String response) {
		ApiUtils.log(response);
		String code = null;

		// A response that is not JSON leaves code null; a missing "code" key gives "" from
		// optString, which falls into the failure toast with an empty code.
		try {
			JSONObject json = new JSONObject(response);
			code = json.optString("code");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if ("0".equals(code)) {
			switch (action) {
			// Action 1 is the submission sent from onClick.
			case 1:
				Toast.makeText(GoodsReturnActivity.this, returnType == 1 ? "申请退货成功" : "申请退款成功",
						Toast.LENGTH_SHORT).show();
				// When editing, the caller gets RESULT_OK and this screen simply finishes. A new
				// application instead closes the tracked order detail, order list and after-sale
				// manager screens, then opens a fresh AfterSaleManager, so the back stack does not
				// hold stale copies.
				if (afterSaleDetail != null) {
					setResult(RESULT_OK);
				} else {
					ActivityTracker.finishOrderDetail();
					ActivityTracker.finishOrderList();
					ActivityTracker.finishAfterSaleManager();
					finish();
					startActivity(new Intent(this, AfterSaleManager.class));
					return;
				}
				finish();
				break;

			default:
				break;
			}
		} else if ("600106".equals(code)) {
			Toast.makeText(GoodsReturnActivity.this, "已经申请过", Toast.LENGTH_SHORT).show();
		} else {
			if (code == null) {
				code = "请求失败，请稍后再试";
				Toast.makeText(GoodsReturnActivity.this, code, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(GoodsReturnActivity.this, "返回失败 code=" + code, Toast.LENGTH_SHORT).show();
			}

		}
	}

	@Override
	protected final void onRequestFailure(int action, String response) {
		Toast.makeText(GoodsReturnActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected final void onRequestFinished() {

	}

	private void setReturnMode() {
		returnType = 1;
		selectedReason = -1;

		goodsStatus.setText("请选择退货原因");
		returnButton.setBackgroundResource(R.drawable.button_selector_shopcar_red);
		refundButton.setBackgroundResource(R.drawable.button_selector_shopcar_gray);

		returnButton.setTextColor(Color.parseColor("#E61773"));
		refundButton.setTextColor(Color.GRAY);

		suggestText.setText(getStatusHint());
	}

	private void setRefundMode() {
		returnType = 2;
		selectedReason = -1;

		goodsStatus.setText("请选择退款原因");
		returnButton.setBackgroundResource(R.drawable.button_selector_shopcar_gray);
		refundButton.setBackgroundResource(R.drawable.button_selector_shopcar_red);

		refundButton.setTextColor(Color.parseColor("#E61773"));
		returnButton.setTextColor(Color.GRAY);

		suggestText.setText(getStatusHint());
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

		case R.id.goods_status:
		case R.id.arrow_down:

			// Dims the window to 70% opacity while the popup is open; dismissPopup restores full
			// opacity.
			final WindowManager.LayoutParams lp = this.getWindow().getAttributes();
			lp.alpha = 0.7f;
			this.getWindow().setAttributes(lp);

			// 取得popupwindow的view
			RelativeLayout showView = (RelativeLayout) ((LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.popwindow_coupon_select, null, true);
			couponList = (ListView) showView.findViewById(R.id.coupon_list);
			// 创建一个PopuWidow对象
			popupWindow = new PopupWindow(showView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

			// The list offers the reasons for the current mode. A tap shows the text, closes the
			// popup and stores the index that submit reads.
			couponList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1,
					returnType == 1 ? returnReasons : refundReasons));
			couponList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

			couponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					goodsStatus.setText(returnType == 1 ? returnReasons.get(position) : refundReasons
							.get(position));
					dismissPopup();
					selectedReason = position;
				}

			});

			// A touch anywhere on the popup's root view closes it; returning false lets the list
			// still receive the event.
			showView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					dismissPopup();
					return false;
				}
			});

			((Button) showView.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissPopup();
				}
			});

			// 设置Poppupwindow显示的位置
			popupWindow.showAtLocation(findViewById(R.id.rl_bottom), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			// 刷新状态
			popupWindow.update();

			break;

		case R.id.submmit_request:

			// With neither bean nothing is sent. Otherwise a chosen reason is required before any
			// parameters are built.
			if (this.orderBean != null || afterSaleDetail != null) {
				if (selectedReason == -1) {
					Toast.makeText(this, returnType == 1 ? "请选择退货原因" : "请选择退款原因", Toast.LENGTH_SHORT).show();
					return;
				}
				String orderNo;
				String goodsId;
				String subTotal;
				String stringsNum;
				String orderId;
				String afterSaleId;
				
				// A new application sends afterSaleId "0" and takes its goods, amount and quantity
				// from the selected product. An edit takes them from the stored application and
				// sends its id.
				if (this.orderBean != null) {
					orderNo = this.orderBean.getOrderSn();
					goodsId = ((OrderGoodsBean) this.orderBean.getProducts().getProduct_list().get(position)).getGoodsId();
					subTotal = ((OrderGoodsBean) this.orderBean.getProducts().getProduct_list().get(position)).getSub_total();
					stringsNum = ((OrderGoodsBean) this.orderBean.getProducts().getProduct_list().get(position)).getQty();
					orderId = orderBean.getOrderId();
					afterSaleId = "0";
				} else if (afterSaleDetail != null){
					AfterSaleDetailDataBean bean = afterSaleDetail.getData().getData();
					orderNo = bean.getOrderSn();
					goodsId = bean.getGoodsId();
					subTotal = bean.getApply_money();
					stringsNum = bean.getNumber();
					orderId = bean.getOrderSn();
					afterSaleId = bean.getAfterSaleId();
				} else {
					orderNo = goodsId = subTotal = stringsNum = orderId = afterSaleId = null;
				}

				String positionText = "position = " + position;

				HashMap<String, String> httpParams = new HashMap<String, String>();
				httpParams.put("cmd", "user.addApply");

				HashMap<String, Object> params = new HashMap<String, Object>();

				params.put("ver", MainApplication.getVersionName());
				params.put("uid", userId);
				params.put("afterSaleId", afterSaleId);
				params.put("orderSn", orderNo);
				params.put("goodsId", goodsId);
				params.put("type", "" + returnType);
				params.put("because", returnType == 1 ? returnReasons.get(selectedReason) : refundReasons.get(selectedReason));
				params.put("apply_money", subTotal);
				params.put("description", descriptionEdit.getText().toString().trim());
				// The images are sent as a JSON array text of quoted base64 strings. For one to
				// three bitmaps, each entry is the encoding of the bitmap at the same index. For
				// example, two bitmaps give ["<a>","<b>"].
				if (bitmaps.size() == 0) {
					params.put("apply_img", "");
				} else {
					int itemCount = bitmaps.size();
					String imageArrayString, item;
					imageArrayString = "";
					for (int i = 0; i < itemCount; i++) {
						item = "";
						if (bitmaps.size() > 0) {
							if (bitmaps.size() == 1) {
								if (i == 0) {
									item = encodeBase64(bitmaps.get(0));
								}
							} else if (bitmaps.size() == 2) {
								if (i == 0) {
									item = encodeBase64(bitmaps.get(0));
								} else if (i == 1) {
									item = encodeBase64(bitmaps.get(1));
								}
							} else if (bitmaps.size() == 3) {
								if (i == 0) {
									item = encodeBase64(bitmaps.get(0));
								} else if (i == 1) {
									item = encodeBase64(bitmaps.get(1));
								} else {
									item = encodeBase64(bitmaps.get(2));
								}
							}
						}
						// A comma follows every entry except the last, so the text stays a valid
						// array body.
						imageArrayString = i != itemCount - 1 ? imageArrayString + "\"" + item + "\"," : imageArrayString + "\"" + item + "\"";
					}
					imageArrayString = "[" + imageArrayString + "]";
					params.put("apply_img", imageArrayString);

				}
				params.put("goods_number", stringsNum);
				params.put("orderId", orderId);

				String uid = "uid=" + userId;
				String goodId = "goodsId=" + goodsId;
				String order = "orderId=" + orderId;

				// toJson quotes apply_img as a string. Dropping the quote before "[" and after "]"
				// turns it into a bare array. Raw line breaks and tabs are then stripped; the spaces
				// typed in the description or contained in a reason stay.
				httpParams.put("data", ApiUtils.toJson(params).replace("\"[", "[").replace("]\"", "]").replace("\r\n", "").replace("\r", "").replace("\n", "").replace("\t", "").trim());
				sendRequest(1, "https://www.shop.example/api/index.php", httpParams);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * A URL whose download yields null is skipped, so the list can be shorter than the URL list
	 * and keeps the URL order.
	 */
	private static ArrayList<Bitmap> loadBitmaps(ArrayList<String> imageUrls) {
		ArrayList<Bitmap> list = new ArrayList<Bitmap>();
		for (int i = 0; i < imageUrls.size(); i++) {
			Bitmap bitmap = NetworkUtil.loadBitmap(imageUrls.get(i));
			if (bitmap != null) {
				list.add(bitmap);
			}
		}
		return list;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// A gallery pick without result data is ignored; otherwise its URI is cropped.
		case CHOOSE_PIC_BY_PICK:
			if (data != null) {
				Uri uri = data.getData();
				cropImage(uri);
			}
			break;

		case CHOOSE_PIC_BY_TAKE:
			// The camera result is read from this fixed file in external storage rather than from
			// the result intent.
			File picture = new File(Environment.getExternalStorageDirectory() + "/"
					+ "my_photo" + ".jpg");
			cropImage(Uri.fromFile(picture));
			break;

		// The crop intent asked for return-data, so the cropped bitmap arrives in the "data"
		// extra. A PNG copy is written to disk, then the bitmap is appended to the grid, which is
		// refreshed only if its adapter already exists.
		case REQUEST_CROP_PHOTO:
			if (data != null) {
				Bundle bundle = data.getExtras();
				Bitmap image = bundle.getParcelable("data");
				if (image != null) {
					try {
						File pictureFile = new File(
								Environment.getExternalStorageDirectory().getAbsolutePath()
										+ "/my_icon" + "/" + "my_icon" + ".jpg");
						pictureFile.createNewFile();
						FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(pictureFile);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						image.compress(Bitmap.CompressFormat.PNG, 100, fos);
						try {
							fos.flush();
						} catch (IOException e) {
							e.printStackTrace();
						}
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					
					bitmaps.add(image);
					if (picAdapter != null) {
						picAdapter.notifyDataSetChanged();
					}
				} else {
					// A crop result without a bitmap leaves this method before the superclass
					// call.
					return;
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void cropImage(Uri uri) {
		// Requests a 1:1 crop scaled to 150 by 150 pixels, returned as a bitmap in the result
		// extras.
		Intent intent = new Intent("com.android.camera.action.CROP");
		// 设置裁剪图片的类型
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪属性，宽高比例
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 设置裁剪的图片的大小
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		// 是否返回一个bitmap
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CROP_PHOTO);

	}

	/**
	 * JPEG at quality 100, encoded with NO_WRAP so the base64 text holds no line breaks. Returns
	 * null for a null bitmap or when closing the stream fails.
	 */
	private static String encodeBase64(Bitmap bitmap) {
		String content = null;
		if (bitmap != null) {
			ByteArrayOutputStream outputStream = null;
			try {
				outputStream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

				outputStream.flush();
				outputStream.close();
				content = Base64.encodeToString(outputStream.toByteArray(),
						Base64.NO_WRAP);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (outputStream != null) {
					try {
						outputStream.flush();
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return content;
	}

	/**
	 * Safe to call repeatedly from the item, touch and cancel handlers: after the first call
	 * popupWindow is null, so later calls do nothing.
	 */
	private void dismissPopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			getWindowManager();
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 1f;
			getWindow().setAttributes(lp);
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
}

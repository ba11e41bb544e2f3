/*
 * Collects an after-sale request for one ordered item, either a return (requestType 1) or a refund
 * (requestType 2), with a reason picked from a popup list, a free-text description and cropped
 * photos, and posts it as the user.addApply command. onCreate reads its context from the intent:
 * an order bean plus item position starts a new request, and an after-sale detail bean edits an
 * existing one. That choice decides the amount shown, which mode buttons are usable and which ids
 * are sent. switchToReturn and switchToRefund reset the chosen reason, which the popup listener
 * sets and both the text watcher and submit check. Photos arrive through onActivityResult after a
 * crop step, and onRequestSuccess acts on response code "0".
 */
package com.valvato.wzhouhui.ui.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.BaseAdapter;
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
import com.valvato.wzhouhui.bean.AfterSaleDetailBean;
import com.valvato.wzhouhui.bean.AfterSaleDetailDataBean;
import com.valvato.wzhouhui.bean.OrderDetailItemBean;
import com.valvato.wzhouhui.bean.OrderGoodsBean;
import com.valvato.wzhouhui.support.network.ActivityTracker;
import com.valvato.wzhouhui.util.ApiUtils;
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

/**
 * 申请退换
 */
public class AskAfterSale extends BaseNetActivity implements
		View.OnClickListener, UploadPicAdapter.ImageSelectListener {

	private View leftLayout;
	private Button returnButton;
	private Button refundButton;
	TextView goodsStatusView;
	private ImageView arrowDown;
	/**
	 * -1 means no reason chosen yet; submit refuses to send and the text watcher keeps the button
	 * disabled while it holds -1.
	 */
	int selectedReasonIndex = -1;
	
	/**
	 * Which list the popup shows follows requestType: type 1 shows refundReasons and type 2 shows
	 * returnReasons, and onItemClick and submit index the same list so the stored index always
	 * matches the text shown.
	 */
	List<String> returnReasons;
	List<String> refundReasons;
	/**
	 * Created fresh each time the reason popup opens and set back to null by dismissPopup.
	 */
	PopupWindow popupWindow;
	private TextView suggestText;
	EditText descriptionEdit;
	private ListView couponList;
	private Button submitButton;
	private MultiGridView picGridView;
	/**
	 * Cropped photos in the order they were added, shared with picAdapter so the grid shows them;
	 * submit Base64-encodes them into apply_img.
	 */
	private ArrayList<Bitmap> bitmaps;
	private UploadPicAdapter picAdapter;
	
	/** 订单详情对象，传递该对象过来可标识本次申请为退款或退货订单 */
	private  OrderDetailItemBean orderDetail;
	/**
	 * Index into the order's product list naming the item this request is for; defaults to 0 when
	 * the intent has no "position" extra.
	 */
	private int orderItemPosition;
	/** 售后详情对象，传递该对象过来可标识本次申请位更改售后申请的信息 */
	private AfterSaleDetailBean afterSaleDetail;
	/** 请求类型 */
	int requestType = 1;//1：退货，2：退款
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodsreturn);
		
		//先从orderBean传递过来，不存在，再从afterSaleDetailBean过来
		Serializable serializable = getIntent().getExtras().getSerializable("orderBean");
		// The orderBean extra wins; the after-sale bean is only read when no order bean was
		// passed.
		if(null != serializable) {
			orderDetail = (OrderDetailItemBean) serializable;
			orderItemPosition = getIntent().getIntExtra("position", 0);
		} else {
			serializable = getIntent().getExtras().getSerializable("afterSaleDetailBean");
			if(null != serializable) {
				afterSaleDetail = (AfterSaleDetailBean) serializable;
			}
		}
			
		
		
		leftLayout = findViewById(R.id.left_layout);
		leftLayout.setOnClickListener(this);
		((TextView)findViewById(R.id.left_title)).setText("售后申请");
		
		/** 退货 */
		returnButton = (Button) findViewById(R.id.tuihuo);
		returnButton.setOnClickListener(this);
		/** 退款 */
		refundButton = (Button) findViewById(R.id.tuikuan);
		refundButton.setOnClickListener(this);
		
		suggestText = (TextView) findViewById(R.id.suggest_text);
		
		submitButton = (Button) findViewById(R.id.submmit_request);
		submitButton.setOnClickListener(this);
		/** 原因选择框 */
		goodsStatusView = (TextView)findViewById(R.id.goods_status);
		/** 总金额 */
		TextView totalPrice = (TextView)findViewById(R.id.total_price); 
		// A new request shows the item's sub_total and an edit shows the saved apply_money; with
		// neither bean the layout's own text stays.
		if(null != orderDetail) {
			String sub_total = ((OrderGoodsBean)orderDetail.getProducts().getProduct_list().get(orderItemPosition)).getSub_total();
			totalPrice.setText("￥" + sub_total + "(含发货邮费)");
		} else if(null != afterSaleDetail) {
			String sub_total = afterSaleDetail.getData().getData().getApply_money();
			totalPrice.setText("￥" + sub_total + "(含发货邮费)");
		}
		
		// The order of these entries matters because selectedReasonIndex is an index into them,
		// not the reason text.
		returnReasons = new ArrayList<String>();
		returnReasons.add("我不想买了");
		returnReasons.add("信息填写错误，重新拍");
		returnReasons.add("重复下单");
		returnReasons.add("忘记使用优惠券");
		returnReasons.add("其他原因");
		
		refundReasons = new ArrayList<String>();
		refundReasons.add("假冒产品");
		refundReasons.add("不喜欢/不想要");
		refundReasons.add("收到商品描述不符");
		refundReasons.add("商品质量问题");
		refundReasons.add("其他");
		
		arrowDown = (ImageView) findViewById(R.id.arrow_down);
		
		goodsStatusView.setOnClickListener(this);
		arrowDown.setOnClickListener(this);
		
		descriptionEdit = (EditText) findViewById(R.id.et_return_desc);
		picGridView = (MultiGridView) findViewById(R.id.uploadPicGridView);
		descriptionEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Enables submit only when the description is non-empty and a reason is chosen;
				// the popup listener checks the reverse condition, so the two inputs can be filled
				// in either order.
				if(s.length() > 0 && selectedReasonIndex != -1) {
					submitButton.setEnabled(true);
				} else {
					submitButton.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		// Order types "1" and "2" hide the return button, leaving refund as the only mode.
		if(null != orderDetail && ("2".equals(orderDetail.getOrderType()) || "1".equals(orderDetail.getOrderType()) )) {
			//该订单类型下只能申请退款
			returnButton.setVisibility(View.GONE);
			switchToRefund();
		} else if(null != afterSaleDetail) {
			AfterSaleDetailDataBean afterSaleDetailDataBean = afterSaleDetail.getData().getData();
			String apply_type = afterSaleDetailDataBean.getApply_type();
			String apply_reason = afterSaleDetailDataBean.getApply_reason();
			// Restores the saved mode, with any unknown apply_type falling back to return mode;
			// the index lookup must follow switchTo*, which resets it to -1, and indexOf gives -1
			// when the saved text is not in the list, so the user must pick a reason again.
			if("1".equals(apply_type)) {//退换货
				switchToReturn();
				selectedReasonIndex = refundReasons.indexOf(apply_reason);
			} else if("2".equals(apply_type)) {//退款
				switchToRefund();
				selectedReasonIndex = returnReasons.indexOf(apply_reason);
			} else {
				switchToReturn();
				selectedReasonIndex = refundReasons.indexOf(apply_reason);
			}
			//原因
			goodsStatusView.setText(apply_reason);
			//描述
			descriptionEdit.setText(afterSaleDetail.getData().getData().getApply_desc());
			//图片
			String imgs = afterSaleDetailDataBean.getImg1();
			String img1 = afterSaleDetailDataBean.getImg1();
			String img2 = afterSaleDetailDataBean.getImg1();
			if(TextUtils.isEmpty(imgs) || img1.startsWith("http://") && !img1.endsWith(".png") && !img1.endsWith(".jpg")) {
			} else {
			}
			
			
		} else {
			switchToReturn();
		}
		
		// Starts empty; onActivityResult appends each cropped photo and notifies the adapter.
		bitmaps = new ArrayList<Bitmap>();
		picAdapter = new UploadPicAdapter(this, bitmaps, null, 0);
		picAdapter.setImageSelectListener(this);
		picGridView.setAdapter(picAdapter);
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
	
	/** 根据订单状态，返回用户提示信息  */
	private String getStatusHint() {
		// Stays -1 when the order type is not an integer or orderDetail is null, since the catch
		// also swallows the resulting NullPointerException.
		int status = -1;
		try {
			status = Integer.valueOf(orderDetail.getOrderType());
		} catch (Exception e) {}
		System.out.println("statu:" + status + "," + requestType);
		String hint = "";
		// With no usable order type the hint follows the current mode; otherwise 3 is the
		// threshold, e.g. order type "5" gives the received-goods hint while "3" or "2" gives the
		// not-received one.
		if(status == -1) {
			//申请退款时
			if(requestType == 2) {
				hint = "未收到货，或与客服联系协商同意下申请";
			} else {
				//申请退货时
				hint = "已收到货，需要退款已收到的货物下申请";
			}
		} else if(status == 3) {
			hint = "未收到货，或与客服联系协商同意下申请";
		} else if(status > 3) {
			hint = "已收到货，或与客服联系协商同意下申请";
		} else if(status < 3){
			hint = "未收到货，或与客服联系协商同意下申请";
		}
		return hint;
	}
	
	@Override
	protected final void onRequestSuccess(int action, String response) {
		ApiUtils.logResponse(response);
		String code = null;
		try {
			code = new JSONObject(response).optString("code");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if("0".equals(code)) {
			switch (action) {
			case 1:
				Toast.makeText(this, requestType == 1 ? "申请退货成功" : "申请退款成功", Toast.LENGTH_SHORT).show();
				// An edit hands RESULT_OK back to the screen that opened it; a new request closes
				// the tracked screen stacks and this one, then opens the after-sale manager.
				if(null != afterSaleDetail) {
					setResult(RESULT_OK);
					finish();
				} else {
					//申请成功后跳转至售后管理
					ActivityTracker.finishAll();
					ActivityTracker.finishOrderPages();
					ActivityTracker.finishMinePages();
					finish();
					Intent intent = new Intent(this, AfterSaleManager.class);
					startActivity(intent);
				}
				break;
			} 
		} else if("600106".equals(code)) {//已经申请单
			Toast.makeText(this, "已经申请过", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "返回失败 code=" + (code == null ? "NULL" : code), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected final void onRequestFailure(int action, String response) {
		Toast.makeText(this, "提交失败", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected final void onRequestFinished() {
	}

	/**
	 * Resets the reason because the two modes use different lists, and recomputes the hint because
	 * getStatusHint depends on requestType.
	 */
	private void switchToReturn() {
		requestType = 1;
		selectedReasonIndex = -1;
		goodsStatusView.setText("请选择退货原因");
		returnButton.setBackgroundResource(R.drawable.button_selector_shopcar_red);
		refundButton.setBackgroundResource(R.drawable.button_selector_shopcar_gray);
		returnButton.setTextColor(Color.parseColor("#E61773"));
		refundButton.setTextColor(Color.GRAY);
		suggestText.setText(getStatusHint());
	}
	
	private void switchToRefund() {
		requestType = 2;
		selectedReasonIndex = -1;
		goodsStatusView.setText("请选择退款原因");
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
			switchToReturn();
			break;

		case R.id.tuikuan:
			switchToRefund();
			break;
		
		case R.id.goods_status:
		case R.id.arrow_down:
			//弹出原因选择弹窗
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Dims the whole window while the popup is up; dismissPopup restores alpha to 1.0.
            lp.alpha = 0.7f;
            getWindow().setAttributes(lp);//半透明背景
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			RelativeLayout layout = (RelativeLayout) layoutInflater.inflate(R.layout.popwindow_coupon_select, null, true);
			
			couponList = (ListView) layout.findViewById(R.id.coupon_list);
			popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// Picks the list by the same requestType rule that onItemClick and submit use.
			couponList.setAdapter(new ArrayAdapter<String>(this ,
	                android.R.layout.simple_expandable_list_item_1 , requestType == 1 ? refundReasons
					: returnReasons));
			couponList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			couponList.setOnItemClickListener(new CouponItemSelectListener());
			// The outside-touch listener lets a tap beyond the popup close it and undo the
			// dimming.
			layout.setOnTouchListener(new PopupOutsideTouchListener());
			
			((Button)layout.findViewById(R.id.cancel)).setOnClickListener(new PopupCancelClickListener());
			popupWindow.showAtLocation(findViewById(R.id.rl_bottom), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); 
			popupWindow.update();
			break;
		case R.id.submmit_request:
			// With neither bean there is nothing to submit, so the click is ignored.
			if(null == orderDetail && null == afterSaleDetail) {
			} else {
				String originOrderId = null;//订单id
				if(selectedReasonIndex == -1) {
					Toast.makeText(this, requestType == 1 ? "请选择退货原因" : "请选择退款原因", Toast.LENGTH_SHORT).show();
					return;
				}
				
				String orderSn = null;
				String goodsId = null;
				String apply_money = null;
				String goods_number = null;
				String afterSaleId = null;
		        
				// A new request takes ids and the amount from the selected order item and sends
				// afterSaleId "0"; an edit takes them from the saved record, sending its orderSn
				// as both orderSn and orderId.
				if(null != orderDetail) {
					orderSn = orderDetail.getOrderSn();
					goodsId = ((OrderGoodsBean)orderDetail.getProducts().getProduct_list().get(orderItemPosition)).getGoodsId();
					apply_money = ((OrderGoodsBean)orderDetail.getProducts().getProduct_list().get(orderItemPosition)).getSub_total();
					goods_number = ((OrderGoodsBean)orderDetail.getProducts().getProduct_list().get(orderItemPosition)).getQty();
					originOrderId = orderDetail.getOrderId();
					afterSaleId = "0";//新申请，此项为0
				} else if(null != afterSaleDetail) {
					AfterSaleDetailDataBean detailDataBean = afterSaleDetail.getData().getData();
					orderSn = detailDataBean.getOrderSn();
					goodsId = detailDataBean.getGoodsId();
					apply_money = detailDataBean.getApply_money();
					goods_number = detailDataBean.getNumber();//将原来的number当做goodsNumber
					originOrderId = detailDataBean.getOrderSn();
					afterSaleId = detailDataBean.getAfterSaleId();//修改申请，此项为原id
				}
				String logPosition = "position = " + orderItemPosition;
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("cmd","user.addApply");
				HashMap<String, Object> mapData = new HashMap<String, Object>();
				mapData.put("ver", MainApplication.getVersionName());
				mapData.put("uid", userId);
				mapData.put("afterSaleId", afterSaleId);//新申请为0，更改为原记录的id
				mapData.put("orderSn", orderSn);
				mapData.put("goodsId", goodsId);
				mapData.put("type", "" + requestType);
				// Sends the reason text, not its index, looked up in the list the popup showed.
				mapData.put("because", requestType == 1 ? refundReasons.get(selectedReasonIndex) : returnReasons.get(selectedReasonIndex));
				mapData.put("apply_money", apply_money);
				mapData.put("description", descriptionEdit.getText().toString().trim());
				// Builds a text array of quoted Base64 strings, e.g. two photos become ["A","B"];
				// with no photos apply_img is an empty string.
				if(bitmaps.size() != 0) {
					String secondPartPrefix = "";
					String secondPartSuffix = "";
					int count = bitmaps.size();
					// Entries get image data only when the list holds one to three bitmaps; each
					// entry is joined with a comma except the last.
					for(int i = 0; i < count; i++) {
						String image = "";
						if(bitmaps.size() > 0) {
							if(bitmaps.size() == 1) {
								image = (i == 0) ? encodeBitmapToBase64(bitmaps.get(0)) : "";
							} else if(bitmaps.size() == 2) {
								image = (i == 0) ? encodeBitmapToBase64(bitmaps.get(0)) : (i == 1) ? encodeBitmapToBase64(bitmaps.get(1)) : "";
							} else if(bitmaps.size() == 3) {
								image = (i == 0) ? encodeBitmapToBase64(bitmaps.get(0)) : (i == 1) ? encodeBitmapToBase64(bitmaps.get(1)) : encodeBitmapToBase64(bitmaps.get(2));
							}
						}
						if(i == count - 1) {//最后一个
							secondPartSuffix += "\"" + image + "\"";
						} else {
							secondPartSuffix += "\"" + image + "\",";
						}
					}
					mapData.put("apply_img", "[" + secondPartPrefix + secondPartSuffix + "]");
				} else {
					mapData.put("apply_img", "");
				}
				mapData.put("goods_number", goods_number);
				mapData.put("orderId", originOrderId);
				String log2 = "uid=" + userId;
				String log3 = "goodsId=" + goodsId;
				String log4 = "orderId=" + originOrderId;
				// The array text is quoted as a string by toJson, so the quote around the brackets
				// is stripped to embed it as a real array. Raw line breaks and tabs are removed; those
				// typed in the description are escaped by toJson and stay, and so do the spaces
				// inside values. The Base64 is unaffected because it is encoded with NO_WRAP.
				String mapJson = ApiUtils.toJson(mapData).replace("\"[", "[").replace("]\"", "]").replace("\r\n", "").replace("\r", "").replace("\n", "").replace("\t", "").trim();
				postParams.put("data", mapJson);
				// Action id 1 is the case onRequestSuccess handles.
				sendRequest(1, "https://www.store.example/api/index.php",
						postParams);
			}
			break;
		default:
			break;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 carries a picked image URI, request 2 reads the fixed my_photo.jpg on external
		// storage, and both go through startCrop, whose result returns as request 3.
		switch (requestCode) {
		case 1:
			if (data != null) {
				Uri uri = data.getData();
				startCrop(uri);
			}
			break;
		case 2:
			File tempFile = new File(Environment.getExternalStorageDirectory()
					+ "/my_photo.jpg");
			startCrop(Uri.fromFile(tempFile));
			break;
		case 3:
			if (data != null) {
				// 将剪切下来的原图保存在SD卡中
				Bitmap bitmap = data.getExtras().getParcelable("data");
				if (bitmap != null) {
					try {
					// Saves the crop as PNG data to my_icon/my_icon.jpg on external storage; IO
					// errors are only printed, and the bitmap is added to the list whether or not
					// the save worked.
					File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
			                + "/my_icon" + "/my_icon" + ".jpg");
					file.createNewFile();
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(file);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					// 将bitmap写入文件
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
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
				} else {
					return;
				}
				// Appending and notifying updates the grid through the shared list.
				bitmaps.add(bitmap);
				picAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 剪切照片
	 * 
	 * @param uri
	 */
	private void startCrop(Uri uri) {
		// Asks the system crop activity for a 1:1 crop scaled to 150x150, returned inline with
		// request code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 宽高比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}
	
	
	/**
	 * Encodes as JPEG at quality 100; NO_WRAP keeps line breaks out of the Base64 so the JSON
	 * newline stripping cannot alter it. A null bitmap or an IOException gives null.
	 */
	private static String encodeBitmapToBase64(Bitmap bitmap) {
		String temp = null;
		if (bitmap != null) {
			ByteArrayOutputStream baos = null;
			try {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				baos.flush();
				baos.close();
				byte[] bitmapBytes = baos.toByteArray();
				temp = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (baos != null) {
					try {
						baos.flush();
						baos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return temp;
	}

	//关闭原因选择弹窗并恢复背景透明度
	private void dismissPopup() {
		// Acts only while a popup is showing, so repeated calls from cancel, outside touch and
		// item click are harmless.
		if (popupWindow != null && popupWindow.isShowing()) {
			getWindowManager();
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 1.0f;
			getWindow().setAttributes(lp);
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	//原因选择事件监听
	class CouponItemSelectListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			//设置顶部显示文字
			goodsStatusView.setText(requestType == 1 ? refundReasons.get((int) id) : returnReasons.get((int) id));
			selectedReasonIndex = (int) id;
			// Enables submit only if a description was already typed, mirroring the text watcher.
			submitButton.setEnabled(descriptionEdit.getText().length() > 0);
			dismissPopup();
		}
	}
	
	//取消按钮
	class PopupCancelClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			dismissPopup();
		}
	}
	
	//非PopupWindow区域触摸消失
	class PopupOutsideTouchListener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int eventcode = event.getAction();
			// Consumes every touch but dismisses only on ACTION_OUTSIDE.
			if(eventcode == MotionEvent.ACTION_OUTSIDE){
				dismissPopup();
			}
			return true;
		}
	} 
	
	@Override
	public final void onBitmapListChanged(BaseAdapter adapter, ArrayList<Bitmap> bitmaps, int which) {}
}

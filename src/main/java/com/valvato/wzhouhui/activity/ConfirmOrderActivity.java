/*
 * Shows a checkout preview fetched with the "order.checkout" command, lets the user change the
 * delivery address or coupon, and turns the preview into an order. onCreate calls requestPreview
 * (request 1), and its reply is drawn by renderPreview, after first fetching the address tree
 * (request 5) if none is stored. Picking a coupon re-requests the preview as request 9. Paying
 * runs onPayNow, then one goods-detail request 8 per item whose quantity is not 1, then
 * submitOrder (request 2), whose reply opens the payment chooser. These steps share previewOrder,
 * appliedCouponCode and notPromotionGoodsIds, and all replies meet in onRequestSuccess, switched
 * on the request code.
 */
package com.valvato.wzhouhui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.adapter.CartListAdapter;
import com.valvato.wzhouhui.modelCart.bean.AddressInfo;
import com.valvato.wzhouhui.bean.BeanDownline;
import com.valvato.wzhouhui.bean.CartProduct;
import com.valvato.wzhouhui.bean.Coupon;
import com.valvato.wzhouhui.bean.GoodsDetailInfo;
import com.valvato.wzhouhui.bean.PreviewOrderBean;
import com.valvato.wzhouhui.bean.PreviewOrderBeanFromJson;
import com.valvato.wzhouhui.logic.AddressCache;
import com.valvato.wzhouhui.logic.api.ApiCommands;
import com.valvato.wzhouhui.logic.api.ApiUrls;
import com.valvato.wzhouhui.logic.data.AddressStorage;
import com.valvato.wzhouhui.logic.data.CartManager;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.DialogUtils;
import com.valvato.wzhouhui.logic.util.JsonUtils;
import com.valvato.wzhouhui.logic.util.Logger;
import com.valvato.wzhouhui.logic.widget.GlobalSaleListView;
import com.google.gson.Gson;
import com.tendcloud.appcpa.Order;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 确认订单页
 *
 */
public class ConfirmOrderActivity extends BaseActivity implements OnClickListener {

	private static String logTag = "ConfirmOrderActivity";
	
	private Button payNowButton;
	private LinearLayout couponLayout;
	private RelativeLayout addressLayout;
	private GlobalSaleListView orderList;
	private TextView rmbFee;
	private TextView pieceText;
	private TextView consigneeText;
	private TextView phoneText;
	private TextView addressText;
	//获取预订单后显示关税和免关税
	private TextView taxInfoText;
    private View addressSpace,leftLayout,teamBuyLayout;		
    private TextView teamBuyPrice;
    private LinearLayout nynjLayout;
	
	/**
	 * Set from the preview's pay amount on each render; resetCoupon shows "0" instead of
	 * lastPayAmount when this is negative.
	 */
	private double payAmount = 0;
	/**
	 * Copy of payAmount taken at the end of every successful render, written back to the total
	 * text when the coupon is reset.
	 */
	private double lastPayAmount = 0;
	
	/**
	 * Latest parsed checkout reply. onPayNow, submitOrder, openCouponList and the address result
	 * read it; reloadPreview sets it to null before requesting a new one.
	 */
	private PreviewOrderBean previewOrder;
	/**
	 * Both filled from the order.create reply and passed on to the payment chooser.
	 */
	private String orderSn;
	private String orderId;

	/**
	 * Cart list of the latest preview; list item clicks and the downline lookup in submitOrder
	 * index into it.
	 */
	private ArrayList<CartProduct>cartProducts;
	private ArrayList<Coupon> coupons;
	/**
	 * Set only from a coupon picked in the coupon list; the code actually sent as pcode on
	 * order.create is appliedCouponCode.
	 */
	private String couponCode;
	
	/**
	 * While this dialog is showing, further request 8 replies are ignored.
	 */
	private Dialog limitDialog;

	/**
	 * Goods ids still waiting for a goods-detail reply. Each reply removes its id, and the order
	 * is submitted once the list is empty.
	 */
	private ArrayList<String> notPromotionGoodsIds; //不是促销的多件
	/**
	 * Coupon returned from the coupon list; renderPreview shows its title only when the preview
	 * reports a non-zero discount.
	 */
	private Coupon selectedCoupon;
	/**
	 * Whether this is null decides how renderPreview treats the coupon row: null lets the preview
	 * pick a coupon, non-null keeps the row shown and can trigger a request 9 with this code.
	 */
	private String appliedCouponCode;

	private AddressInfo selectedAddress;
	
	/**
	 * Any message reloads the whole preview; activity results 11 and 1 post to it.
	 */
	private Handler refreshHandler = new Handler() {
    	public void handleMessage(android.os.Message msg) {
    		reloadPreview();
    	};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set and the views bound before requestPreview, because showLoading
		// and later renderPreview look up views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_order);
		initViews();
		requestPreview(); 
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Umeng analytics session tracking, paired with the call in onPause.
        MobclickAgent.onResume(getApplicationContext());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
        MobclickAgent.onPause(getApplicationContext());
	}
	
	//根据userid获取预定单信息
	private void requestPreview(){
		showLoading(); //loading

		//请求参数:用户id，优惠码
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("cmd", "order.checkout");

		Map<String, Object> paramObjectMap = new HashMap<String,Object>();
		paramObjectMap.put("uid", uid);
		paramObjectMap.put("pcode", "");  //预定单页的优惠码显示为用户无优惠券

		String jsonStrDataString = JsonUtils.toJson(paramObjectMap); 
		paramMap.put("data", jsonStrDataString);

		
		sendRequest(1,ApiUrls.apiUrl,paramMap);

	}
	
	/**
	 * Same command as requestPreview but sent as request 9, with the given code as pcode and an
	 * empty addressId. Its reply is rendered with refreshCoupon false, so it does not send itself
	 * again.
	 */
	private void requestPreviewWithCoupon(String promoCode){
		showLoading(); //loading
		//请求参数:用户id，优惠码
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("cmd", "order.checkout");

		Map<String, Object> paramObjectMap = new HashMap<String,Object>();
		paramObjectMap.put("uid", uid);
		paramObjectMap.put("pcode", promoCode);
		paramObjectMap.put("addressId", "");

		String jsonStrDataString = JsonUtils.toJson(paramObjectMap); 
		paramMap.put("data", jsonStrDataString);
		sendRequest(9,ApiUrls.apiUrl,paramMap);

	}
	
	/**
	 * The loading and no-network overlays are shown one at a time; each of these three helpers
	 * sets both.
	 */
	private void showLoading(){
		findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.no_network_layout).setVisibility(View.GONE);
	}
	
	private void hideLoading(){
		findViewById(R.id.loading_layout).setVisibility(View.GONE);
		findViewById(R.id.no_network_layout).setVisibility(View.GONE);
	}
	
	private void showNoNetwork(){
		findViewById(R.id.loading_layout).setVisibility(View.GONE);
		findViewById(R.id.no_network_layout).setVisibility(View.VISIBLE);
	}

	/**
	 * Request 8 replies check this so they do nothing after an error view has been shown.
	 */
	private boolean isNoNetworkShown(){
		return (findViewById(R.id.no_network_layout).getVisibility() == View.VISIBLE);
	}
	
	
	private void initViews() {
		// The preview container stays hidden until renderPreview has data, and the address row
		// stays hidden until a preview carrying an address arrives.
		findViewById(R.id.preview_order_ll).setVisibility(View.GONE); 
		nynjLayout = (LinearLayout) findViewById(R.id.layout_nynj);
		teamBuyPrice=(TextView)findViewById(R.id.teambuyprice);
		teamBuyLayout=(View)findViewById(R.id.layout_teambuyprice);
		//返回
		leftLayout = findViewById(R.id.left_layout);
		leftLayout.setOnClickListener(this);
		
		//title标题的属性设置
		TextView title = (TextView)findViewById(R.id.center_title);
		title.setText(R.string.commit_order);
		orderList = (GlobalSaleListView) findViewById(R.id.orderlist);
		payNowButton = (Button)findViewById(R.id.pay_now);
		payNowButton.setOnClickListener(this);
		rmbFee = (TextView) findViewById(R.id.rmb_fee);
		taxInfoText = (TextView) findViewById(R.id.tv_guanshui_info);
		couponLayout = (LinearLayout) findViewById(R.id.coupon);
		addressLayout = (RelativeLayout) findViewById(R.id.address_item_ll);
		addressLayout.setVisibility(View.GONE);
		addressSpace = findViewById(R.id.address_item_ll_space);
		addressSpace.setVisibility(View.GONE);
		addressLayout.setOnClickListener(this);
		pieceText = (TextView) findViewById(R.id.piece);
		couponLayout.setOnClickListener(this);
		// Retry button on the no-network view; it restarts the whole flow from request 1.
		findViewById(R.id.load_refresh).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				requestPreview();
			}
		});
		consigneeText = (TextView)findViewById(R.id.consignee);
		phoneText = (TextView) findViewById(R.id.phone_num);
		addressText = (TextView) findViewById(R.id.address);
	}

	//根据请求预定单获得的信息渲染信息
	private void renderPreview(boolean refreshCoupon) {
		// A reply without products or cart list is treated like a network failure.
		if (previewOrder == null || previewOrder.getData() == null
				|| previewOrder.getData().getProducts() == null) {
			showNoNetwork();
			return;
		}
		cartProducts = previewOrder.getData().getProducts().getCart_list();
		if (cartProducts == null) {
			showNoNetwork();
			return;
		}
		findViewById(R.id.preview_order_ll).setVisibility(View.VISIBLE); //预定单容器可见
		// Falls back to the device clock. The server time is in seconds, so "100" becomes 100000
		// ms for the adapter.
		long serverTime = System.currentTimeMillis();
		try {
			serverTime = Long.valueOf(previewOrder.getTime());
			serverTime *= 1000;
		} catch (Exception e) {
			e.printStackTrace();
		}
		CartListAdapter orderListAdapter = new CartListAdapter(this,  cartProducts, serverTime);
		orderList.setAdapter(orderListAdapter);
		// Opens the tapped product's details; CLEAR_TOP reuses an existing details screen in the
		// back stack.
		orderList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	Intent intent = new Intent();
            	intent.putExtra("goodsId", cartProducts.get(position).getGoods_id());
            	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	intent.setClass(ConfirmOrderActivity.this, GoodsDetailsActivity.class);
            	startActivity(intent);
            }
        });
		// With an address, the row shows name, phone and a space-joined province, city, district
		// and street. Without one, the user is asked to add an address.
		if (previewOrder.getData().getAddress() != null) {
			addressLayout.setVisibility(View.VISIBLE); //选择收货地址可见
			addressSpace.setVisibility(View.VISIBLE);
			consigneeText.setText("收货人: "+previewOrder.getData().getAddress().getUsername());
			phoneText.setText(previewOrder.getData().getAddress().getTel());
			String province = previewOrder.getData().getAddress().getProvince();
			String city = previewOrder.getData().getAddress().getCity();
			String district = previewOrder.getData().getAddress().getDistrict();
			String street = previewOrder.getData().getAddress().getAddressline();
			addressText.setText("收货地址:" + province + " " + city + " " +
					district + " " + street);
		} else {
			addressLayout.setVisibility(View.GONE); 
			addressSpace.setVisibility(View.GONE);
			showNoAddressDialog();
		}
		if(previewOrder.getData().isHasFreeTax())
		{
			taxInfoText.setText(R.string.guanshui_already);
		}
		else{
			taxInfoText.setText(R.string.guanshui_info);
		}
		// No coupon applied yet: the row shows only if coupons exist. If the discount parses to a
		// non-zero value and a coupon was picked earlier, that coupon becomes the applied code; a
		// discount that fails to parse counts as 0.
		if (appliedCouponCode == null) {
			if ((previewOrder.getData().getCoupons() != null) && (previewOrder.getData().getCoupons().size()>0)) {
				couponLayout.setVisibility(View.VISIBLE); //优惠券是否可用，一张或者多张
				double dou = 0.0;
				try {
					dou = Double.valueOf(previewOrder.getData()
							.getDiscountMoney()); 
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(dou!=0&&selectedCoupon!=null){
					pieceText.setText(selectedCoupon.getShowDiscountTitle());
					appliedCouponCode = selectedCoupon.getCode();
				}else{
					pieceText.setText(R.string.usecupon); 
				}
			}
		} else {
			// The rest of this render still uses the current reply; the request 9 reply renders
			// again with the recomputed amounts.
			couponLayout.setVisibility(View.VISIBLE);
			if (refreshCoupon) {
				requestPreviewWithCoupon(appliedCouponCode); 
			}
		}
		// These parses throw on a missing or non-numeric amount. From requests 1, 5 and 9 the
		// exception is caught by the caller, which shows the no-network view.
		double shipFree = Double.parseDouble(previewOrder.getData().getTotalShipFee());
		double totalTariff = Double.parseDouble(previewOrder.getData().getTotalTariff());
		double nynjSubTotal = Double.parseDouble(previewOrder.getData().getFullMinusMoney());//满减总金额
		
		double subTotal = Double.parseDouble(previewOrder.getData().getGoodsAmount());//商品总金额
		double teambuy = Double.parseDouble(previewOrder.getData().getTotalThreeSaving());//3人团购免费总金额
		
		TextView tv_shipFree = (TextView) findViewById(R.id.transportation);   //运费
		// Each amount is the rmb string followed by the double's text, so a value of 10 shows as
		// 10.0.
		tv_shipFree.setText(getString(R.string.rmb) + shipFree);
		TextView tv_nynjSubTotal = (TextView) findViewById(R.id.nyuancut);    //满减金额
		tv_nynjSubTotal.setText(getString(R.string.rmb) + nynjSubTotal);
		teamBuyPrice.setText(getString(R.string.rmb) + teambuy);              //3人团购免费
		// Rows for the full-minus and group-buy savings are hidden when their amount is exactly 0.
		if(nynjSubTotal == 0){
			nynjLayout.setVisibility(View.GONE);
		}else{
			nynjLayout.setVisibility(View.VISIBLE);
		}
		if(teambuy == 0){
			Logger.log("layout_teambuyprice 1");
			teamBuyLayout.setVisibility(View.GONE);
		}else{
			Logger.log("layout_teambuyprice 2");
			teamBuyLayout.setVisibility(View.VISIBLE);
		}
		TextView tv_subtotal = (TextView) findViewById(R.id.totalprice); //小计
		tv_subtotal.setText(getString(R.string.rmb) + subTotal);
		TextView tv_totalTariff = (TextView) findViewById(R.id.tv_guanshui);//税务
		tv_totalTariff.setText(getString(R.string.rmb) + totalTariff);
		// Tariffs above 0 and up to 50 are struck through, so 30 is crossed out while 0 and 60 are
		// not.
		if(totalTariff<=50 && totalTariff>0)
		{
			tv_totalTariff.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //添加横线
		}
		int totalNumber = 0;
		for (int i = 0; i < cartProducts.size(); i++) {
			totalNumber += cartProducts.get(i).getGoods_number();
		}
		payAmount = 0;
		// The pay total comes from the server; it is not computed from the amounts above.
		payAmount = Double.parseDouble(previewOrder.getData().getPayAmount()); 
		rmbFee.setText("" + payAmount);  //支付总金额
		Logger.log("rmb_feeset1:"+payAmount);
		lastPayAmount=payAmount;
		hideLoading();
	}
	
	/* 到地址管理里面添加新的地址 */
	private void showNoAddressDialog() {
		// OK opens the add-address screen for result 11, and a successful result reloads the
		// preview. Cancel only closes the dialog.
		DialogUtils.showDialog(activityContext,0, R.string.noaddryet, 
				R.string.dialog_ok, 0, R.string.dialog_cancel,
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(ConfirmOrderActivity.this, AddOrEditAddrActivity.class);
						startActivityForResult(intent, 11);
					}
				}, null, null);
	}
	
	/* 重置coupon */
	private void resetCoupon(){
	    // Clears both codes, restores the label and last total, and re-requests the preview as
	    // request 9 with a null code.
	    this.couponCode = null;
	    this.appliedCouponCode = null;
	    pieceText.setText(R.string.usecupon);
	    if(payAmount<0){
	        rmbFee.setText("0");
	    }else{
	        rmbFee.setText(String.valueOf(lastPayAmount));
	        Logger.log("rmb_feeset2:"+lastPayAmount);
	    }
	    requestPreviewWithCoupon(this.couponCode); 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_layout:
			//返回按钮
			finish();
			break;
		case R.id.address_item_ll:
			// Opens the address list for result 1; onActivityResult reads the chosen AddressInfo
			// from the "bundle" extra.
			Intent intent = new Intent(getBaseContext(),AddrListActivity.class);
			intent.putExtra("from", "selectedDefaultAddr");
			startActivityForResult(intent, 1);
			break;
		case R.id.coupon:
			//打开优惠券页面
			openCouponList();
			break;
		case R.id.pay_now:
			//立刻支付
			onPayNow();
			break;
		}
	}
	
	private void onPayNow(){
		// Only previews with an address can be paid; otherwise the add-address dialog is shown
		// again.
		if(previewOrder.getData().getAddress() != null){
			ArrayList<CartProduct> carts=previewOrder.getData().getProducts().getCart_list();
			ArrayList<String> checkIds = new ArrayList<>(); //检查是否为促销
			for(CartProduct c :carts){
				// Items bought in a quantity other than 1 need a flash-sale check first, for
				// example 2 of one product. Null entries are skipped.
				if(c!=null&&c.getGoods_number()!=1){
					checkIds.add(c.getGoods_id());
				}
			}
			//立即购买按钮disable
			payNowButton.setEnabled(false);
			if(checkIds.size()>0){
				queryGoodsPromotions(checkIds);
			}else{
				submitOrder();
			}
		}else{
			showNoAddressDialog();
		}
	}
	/**
	 * Sends one request 8 per id under the same request code, so replies are matched by the
	 * goodsId inside each response. The list is kept so each reply can remove its id.
	 */
	private void queryGoodsPromotions(ArrayList<String> ids){
		showLoading();
		notPromotionGoodsIds = ids;
		for(String id:ids){
			Map<String,String>paramMap = new HashMap<String,String>();
			paramMap.put("cmd", ApiCommands.goodsDetailCommand);
			Map<String,Object>paramObjectMap= new HashMap<String,Object>();
			paramObjectMap.put("uid",uid); 
			paramObjectMap.put("goodsId",id);
			String jsonStrDataString = JsonUtils.toJson(paramObjectMap);
			paramMap.put("data",jsonStrDataString);   //请求参数
			//发送请求
			sendRequest(8,ApiUrls.apiUrl,paramMap);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// A picked coupon sets both codes and the label, then recalculates through request 9. No
		// coupon or a cancelled screen resets the coupon.
		case 10:
			if(resultCode==RESULT_OK){
			    Serializable seri = data.getSerializableExtra("selectedCoupon");
			    if(seri!=null){
			        selectedCoupon = (Coupon)seri;
			        couponCode = selectedCoupon.getCode();
			        appliedCouponCode = selectedCoupon.getCode();
			        pieceText.setText(selectedCoupon.getShowDiscountTitle());//used coupon
			        requestPreviewWithCoupon(couponCode); 
			    }else{ //不选优惠券
			        resetCoupon();
			    }

			}else{
			    resetCoupon();
			}
			break;
		case 11:
			if (resultCode == RESULT_OK) {
				refreshHandler.sendEmptyMessage(1);
			}
			break;
		// The address list returns through result 1, both from the address row and from the
		// verification dialog. No data, as after pressing back, leaves everything as it is.
		case 1:
			if (data == null) {
				break;
			}
			 Bundle bundle = data.getBundleExtra("bundle");
			 selectedAddress= (AddressInfo) bundle.get("addressInfo");
			
			if (selectedAddress != null) {
				consigneeText.setText("收货人: "+selectedAddress.getUsername());
				phoneText.setText(selectedAddress.getTel());
				String province = selectedAddress.getProvince();
				String city = selectedAddress.getCity();
				String district = selectedAddress.getDistrict();
				String street = selectedAddress.getAddressline();
				addressText.setText("收货地址:" + province + " " + city + " " +
						district + " " + street);
				// The chosen id is written into the preview's own address object, and the preview
				// is not re-requested.
				previewOrder.getData().getAddress().setAddress_id(selectedAddress.getAddress_id());
			} else {
				// No address in the bundle, so the preview is reloaded from the server.
				refreshHandler.sendEmptyMessage(1);
			}
			break;
		default:
			break;
		}
	}
	
	private void reloadPreview() {
		// Hides the address row and drops the preview before requesting, so the screen does not
		// show an address from the old reply.
		addressLayout.setVisibility(View.GONE); //地址页不显示
		addressSpace.setVisibility(View.GONE);
		previewOrder = null;
		requestPreview();
	}
	
	//定单提交
	private void submitOrder() {
		if(previewOrder.getData().getAddress() != null ){  //有收货地址
	        //判断是否有来自代言的商品
	        String downlineId = null; //downline id
	        // For each cart product, a stored downline record of this user for the same goods
	        // keeps its from_downline value if it is under 24 hours old; the last match wins. Each
	        // product's record is then removed, whether it matched or not.
	        if(cartProducts!=null&&cartProducts.size()>0){
        		ArrayList<BeanDownline> bds = CartManager.getInstance(activityContext).getDownlines(uid);//所有
        		for(CartProduct cpt :cartProducts){
        			String goodsId = cpt.getGoods_id();
        			for(BeanDownline bd:bds){
        				if(goodsId.equals(bd.getGoodsId())){
        					long ms = bd.getTime();
        					// 24*60*60*1000 is 86,400,000 ms, so a record 25 hours old is skipped.
        					if((System.currentTimeMillis()-ms)<(24*60*60*1000) ){
        						downlineId = bd.getFrom_downline();
        					}
        				}
        			}
        			CartManager.getInstance(activityContext).removeDownline(uid,goodsId);
        		}
	        }
			showLoading();
			//请求订单提交
			Map<String, Object> paramObjectMap = new HashMap<String, Object>();
			paramObjectMap.put("uid", uid);
			paramObjectMap.put("pcode", appliedCouponCode); 
			// The server only learns whether any recent downline matched: "1" if one did,
			// otherwise an empty string.
			paramObjectMap.put("from_downline",TextUtils.isEmpty(downlineId)?"":"1");
			// The order.create reply is handled as request 2 in onRequestSuccess.
			sendRequestWithData(2,"order.create", paramObjectMap);
		}else{
			payNowButton.setEnabled(true); //enable payNow
			Toast.makeText(getApplicationContext(),"请填写收货地址!", Toast.LENGTH_SHORT).show();
		}
	}
	
	//限时抢购商品不能购买多件的提示
	private void showPromoteEndedDialog() {
		// The dialog cannot be cancelled; its only button closes this screen, so the user has to
		// place the order again.
		limitDialog = DialogUtils.showMessageDialog(ConfirmOrderActivity.this, null, 
				"抱歉，限时抢购是时间内，促销商品不能购买多件。", "重新下单", null, null, 
				new OnClickListener(){
					@Override
					public void onClick(View v) {
						finish();
					}
				}, null, null);
		limitDialog.setCanceledOnTouchOutside(false);
		limitDialog.setCancelable(false);
	}
	
	//打开优惠券列表
	private void openCouponList() {
		coupons = previewOrder.getData().getCoupons();
		Intent intent = new Intent(ConfirmOrderActivity.this, ConfirmOrderCouponActivity.class);
		// The coupon list returns its choice as result 10.
		intent.putExtra("coupons", coupons);  //传递coupon数组
		startActivityForResult(intent, 10);
	}
	/* 返回请求结果 */
	@Override
	protected void onRequestSuccess(int requestCode, String jsonString) {
		// A body that is not JSON leaves errorCode null. It then goes to the error branch and
		// shows the generic message.
		String errorCode = null;
		try {
			JSONObject json = new JSONObject(jsonString);
			errorCode = json.optString("code"); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		if ("0".equals(errorCode)) {
			Gson gson = new Gson();
			switch (requestCode) {
			case 1:  //根据userid:获取订单页信息
				// Logger.writeToFile writes the raw reply into "orderlist.txt".
				Logger.writeToFile(jsonString,"orderlist.txt");
				try {
					this.previewOrder = PreviewOrderBeanFromJson.getPreviewOrderBean(jsonString);
					String addressJson = AddressStorage.getAddressTree(ConfirmOrderActivity.this);
					// Rendering waits for the address tree. Without a stored copy it is fetched as
					// request 5, whose reply renders the preview.
					if(TextUtils.isEmpty(addressJson)) {
						//request address
						requestAddressTree();
					}else {
						// Both branches render; the stored tree is loaded into AddressCache only
						// once per load state.
						if(!AddressCache.isLoaded()) {
							AddressCache.load(addressJson);
							renderPreview(true); //渲染数据
						}else {
							renderPreview(true); 
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					showNoNetwork(); //显示错误界面
				}
				break;
			case 9:  //更改coupon
				try {
					this.previewOrder = PreviewOrderBeanFromJson.getPreviewOrderBean(jsonString);
					renderPreview(false); 
				} catch (Exception e) {
					e.printStackTrace();
					showNoNetwork();
				}
				break;
			case 2:  //手机支付，跳转
				hideLoading(); 
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					JSONObject dataObject = jsonObject.optJSONObject("data");
					// optString gives an empty string for missing keys, and "null" text is
					// excluded below. An empty amount makes BigDecimal throw before navigation;
					// the catch swallows it and the screen stays.
					orderId = dataObject.optString("orderId");
					orderSn = dataObject.optString("orderSn");
					String amount = dataObject.optString("payAmount");
					if (amount != null && !amount.equals("null")) { //支付金额
						Intent intent = new Intent(ConfirmOrderActivity.this,PayWayChooserActivity.class);
						intent.putExtra("totalGoodsPrice", amount); //支付金额传递
						intent.putExtra("order_sn", orderSn); //订单号传递
						intent.putExtra("order_id", orderId);
						// The amount is converted to whole cents, so "12.34" becomes 1234.
						Order order = Order.createOrder(orderSn, new BigDecimal(amount).multiply(new BigDecimal("100")).intValue(), "CNY");
						TalkingDataAppCpa.onPlaceOrder(AppUtils.getAccountId(this), order);
						
						startActivity(intent); //start支付
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 5:  //地址选择
				// If the tree fails to load into the cache, the error view is shown and nothing is
				// stored. Otherwise the JSON is saved after rendering, even when rendering failed.
				AddressCache.load(jsonString);
				if (!AddressCache.isLoaded()) {
					showNoNetwork();
					return;
				}
				try {
					renderPreview(true);
				} catch (Exception e) {
					e.printStackTrace();
					showNoNetwork();
				}
				AddressStorage.saveAddressTree(ConfirmOrderActivity.this, jsonString);
				break;
			case 8:  //限时抢购
				// Replies are dropped once the screen is closing, the error view is up, or the
				// flash-sale dialog is open; in these cases their ids are not removed.
				if (isFinishing() || isNoNetworkShown() || (limitDialog!=null&&limitDialog.isShowing())) {
					return;
				}
				try {
					GoodsDetailInfo info = gson.fromJson(jsonString,GoodsDetailInfo.class);
					String id = info.getData().getGoodsId();
					if(notPromotionGoodsIds!=null){
						// If parsing fails, this reply's id stays in the list, so this reply alone
						// cannot trigger submission.
						notPromotionGoodsIds.remove(id); //移除不是限时抢购的商品
					}
					// If any checked item is in an active flash sale, the order is not submitted
					// and the dialog ends the flow.
					boolean limit = AppUtils.isPromoting(
							info.getData().getPromote_start_date(),
							info.getData().getPromote_end_date(),
							info.getData().getPromote_price(), info.getTime());
					if (limit) {
						hideLoading();
						showPromoteEndedDialog();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(notPromotionGoodsIds==null||notPromotionGoodsIds.size()==0){
					submitOrder(); //commit order
				}
				break;
			default:
				break;
			}
		} else {
			// Cleared only for the identity-verification case. Every other error, request 9
			// included, also gets the message toast below.
			boolean showError = true;
			switch (requestCode) {
			case 1:
			case 5:
			case 8:
				showNoNetwork();
				break;
			case 2:
				hideLoading();
				// Code 380 means identity verification is needed; the dialog sends the user to the
				// address list in "editDefault" mode, with result 1.
				if("380".equals(errorCode)){ //需要身份验证
					showError = false;
					DialogUtils.showDialog(activityContext, R.string.wxtip
							, R.string.zhiyou_tip, R.string.goto_renzheng, 0, R.string.dialog_cancel
							,new View.OnClickListener(){
						
						@Override
						public void onClick(View arg0) {
							//to add/list address
		                	Intent intent = new Intent(getBaseContext(),AddrListActivity.class);
		                	intent.putExtra("from", "editDefault");
		                	startActivityForResult(intent, 1);
						}
					},null,null);
				}
				break;
			case 9:
				hideLoading();
				Toast.makeText(this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			}
			if (showError) {
				String msg = null;
				try {
					JSONObject json = new JSONObject(jsonString);
					msg = json.optString("msg"); 
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The server's msg is shown long when present. Otherwise the toast shows the code,
				// or a generic text when no code could be read.
				if (TextUtils.isEmpty(msg)) {
					if (errorCode == null) {
						Toast.makeText(this, "请求失败，请稍后再试",Toast.LENGTH_SHORT).show(); 
					} else {
						Toast.makeText(this, "返回失败 code=" + errorCode,Toast.LENGTH_SHORT).show(); 
					}
				} else {
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * Fetches the address tree as request 5; its reply fills AddressCache and is saved through
	 * AddressStorage.
	 */
	private void requestAddressTree() {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("cmd", "address.tree"); 
		Map<String, Object> paramObjectMap = new HashMap<String, Object>();
		paramObjectMap.put("uid", uid);
		String jsonStrDataString = JsonUtils.toJson(paramObjectMap);
		paramMap.put("data", jsonStrDataString);
		sendRequest(5,ApiUrls.apiUrl,paramMap);
	}
	
	@Override
	protected void onRequestFailure(int requestCode, String jsonString) {
		// Handles transport failures the same way as the error codes, but shows no server message:
		// requests 1, 5 and 8 show the error view, and request 9 shows a toast.
		switch (requestCode) {
		case 1:
		case 5:
		case 8:
			showNoNetwork();
			break;
		case 9:
			hideLoading();
			Toast.makeText(this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
			break;
		case 2:
			hideLoading();
			break;
		default:
			break;
		}
	}
	//执行请求完成后
	@Override
	protected void onRequestFinish(int requestCode) {
		super.onRequestFinish(requestCode);
		// This runs after every request, including each request 8 and the preview requests. The
		// pay button disabled in onPayNow stays disabled while request 8 replies arrive, and is
		// enabled again when any other request finishes.
		if(payNowButton!=null && requestCode != 8){
			payNowButton.setEnabled(true);
		}
	}
}

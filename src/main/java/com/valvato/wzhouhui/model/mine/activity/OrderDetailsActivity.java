/*
 * Shows one order's details and the actions allowed for it. The order id comes from an
 * OrderBeanStock in the "data" extra or from a plain "orderId" extra. That id is posted as request
 * 101, "user.orderInfo". The JSON reply is parsed into an OrderDetail, which fills the views, the
 * price rows, the goods list and the step indicator. The order status then decides what the two
 * bottom buttons do. Cancel, refund, confirm receipt, buy again and after-sales requests all go
 * through ApiClient with this class as the callback, and onRequestSuccess and onRequestError route
 * each reply by its request code. The handlers share state in orderdetail, orderData, goodslist
 * and currentReason. A background countdown thread feeds the main-thread handler while the order
 * is in status 0.
 */
package com.valvato.wzhouhui.model.mine.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.global.team.library.utils.common.BackgroundTask;
import com.global.team.library.utils.common.DeviceUtils;
import com.global.team.library.utils.common.Logger;
import com.global.team.library.utils.common.TaskExecutor;
import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.ActivityBinder;
import com.global.team.library.widget.AlertDialogBuilder;
import com.global.team.library.widget.LoadingDialog;
import com.global.team.library.widget.ToastUtil;
import com.global.team.library.widget.wheelwiew.CustomWheelView;
import com.global.team.library.widget.wheelwiew.OnWheelChangedListener;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelCart.adapter.OrderGoodsAdapter;
import com.valvato.wzhouhui.model.cart.activity.CartActivity;
import com.valvato.wzhouhui.model.cart.activity.PayWayChooserActivity;
import com.valvato.wzhouhui.model.cart.bean.GoodsItem;
import com.valvato.wzhouhui.model.cart.bean.GoodsTag;
import com.valvato.wzhouhui.model.cart.bean.OrderDetail;
import com.valvato.wzhouhui.modelCart.bean.OrderBeanStockGoods;
import com.valvato.wzhouhui.activity.WebViewActivity;
import com.valvato.wzhouhui.model.mine.adapter.ArrayWheelAdapter;
import com.valvato.wzhouhui.modelPersonal.bean.CancelInfo;
import com.valvato.wzhouhui.model.mine.bean.LogisticsInfo;
import com.valvato.wzhouhui.modelPersonal.bean.BeanShippingInfo;
import com.valvato.wzhouhui.modelPersonal.bean.OrderBeanStock;
import com.valvato.wzhouhui.model.mine.bean.ReasonGroups;
import com.valvato.wzhouhui.model.mine.bean.Reason;
import com.valvato.wzhouhui.model.mine.bean.RefundApplyInfo;
import com.valvato.wzhouhui.support.config.AppConfig;
import com.valvato.wzhouhui.support.user.UserSession;
import com.valvato.wzhouhui.support.network.ActivityTracker;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.support.network.PageTracker;
import com.valvato.wzhouhui.support.widget.AvatarPickerDialog;
import com.valvato.wzhouhui.support.widget.StepIndicator;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能： 订单详情
 */
@NBSInstrumented
public class OrderDetailsActivity extends BaseActivity implements
        View.OnClickListener, ResponseCallback, TraceFieldInterface {

	/**
	 * Looked up lazily in onResume. Used only by handler message 0, which scrolls the page back to
	 * the top.
	 */
	private ScrollView scrollView;
	/**
	 * Goods from every shipping group flattened into one list, in group order; rebuilt on each
	 * bind. Item 0 supplies the shippingNo used when the logistics row is tapped.
	 */
	private ArrayList<GoodsItem> goodslist;
	/**
	 * The last parsed order-info reply. It is null when parsing failed or no shipping group came
	 * back, so most click handlers assume a successful bind happened first.
	 */
	private OrderDetail orderdetail;

	private TextView uesrname_textview, unpay48hour_textview, phonenumber_textview,
			address_textview, time_textview, goodsnum_textview, totleprice_textview,
			wuliu_textview, tips_textview, ordernumber_textview, orderstore_textview,
			order_tips_textview;

	private ImageView v_wuliu_left;

	/**
	 * Both buttons are reconfigured on every bind by updateBottomButtons, which replaces their
	 * text, visibility and listeners for the current status.
	 */
	private Button button_one, button_two;

	private CustomTitleBar headview;

	/**
	 * 某一个店铺的商品列表
	 */
	private ListView goodstlist_forstores;

	private OrderGoodsAdapter merchandisctorderadapter;

	/**
	 * The request codes below are passed to ApiClient and matched in onRequestSuccess and
	 * onRequestError. They must stay distinct from each other and from 101, the order-info
	 * request.
	 */
	private final int logisticsRequestCode = 1;

	private LinearLayout layout_wuliu, layout_loadingwuliu, layout_prices;

	private View layout_ordernumber;

	private RelativeLayout layout_tips;

	/**
	 * Remaining payment time in milliseconds at countdown start, taken from leftTime in seconds.
	 * For example, leftTime 7200 gives 7,200,000.
	 */
	private long countdownMillis;

	/**
	 * Wall-clock start of the countdown. Remaining time is countdownMillis minus (now minus
	 * startTimeMillis).
	 */
	private long startTimeMillis;

	/**
	 * Loop flag of the countdown thread. The thread sets it true on start and onDestroy clears it,
	 * so the loop exits within about one sleep interval.
	 */
	private boolean isCountingDown;

	/**
	 * Fallback id, used only when no OrderBeanStock came in the intent.
	 */
	private String orderId;

	/**
	 * Either received in the intent or built in bindOrderData from the parsed detail. It is handed
	 * to WriteGoodsReviewActivity.
	 */
	private OrderBeanStock orderData;

	/**
	 * The reason currently selected on the picker wheel. It starts at the list's first entry and
	 * is sent with the cancel or refund request.
	 */
	private Reason currentReason;

	/**
	 * Shared by the order-cancel and the refund-apply requests, so both replies end up in
	 * handleCancelResult.
	 */
	private final int cancelRequestCode = 87;

	private final int confirmReceiptRequestCode = 88;

	private final int applyReturnRequestCode = 89;// 申请退货
	/**
	 * Not sent to ApiClient; this is the startActivityForResult code for AfterApplyActivity,
	 * checked in onActivityResult.
	 */
	private final int applyRequestCode = 90;// 申请退款
	private final int afterSalesMsgRequestCode = 91;
	private final int reBuyRequestCode = 92;// 再次购买按钮

	@Override
	protected int getLayoutId() {
		return R.layout.activity_order_details;
	}

	@Override
	protected void initData() {
		// Both extras are optional here. requestOrderDetail decides which id to use and closes the
		// screen if neither is present.
		orderId = getIntent().getStringExtra("orderId");
		Bundle bundle = getIntent().getExtras();
		Serializable serializable = bundle == null ? null : bundle.getSerializable("data");
		if (serializable != null) {
			orderData = (OrderBeanStock) serializable;
		}
	}

	@Override
	protected void initView() {
		// Views must be bound before the request goes out, because its callbacks write straight
		// into them.
		findViews();
		requestOrderDetail();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onPageStart(this, "订单详情页");

		// scrollView is null only on the first resume, so scroll-to-top is scheduled once. Handler
		// case 0 keeps retrying every 50 ms until the view is shown.
		if (scrollView == null) {
			scrollView = (ScrollView) findViewById(R.id.sv);
			handler.sendEmptyMessageDelayed(0, 50);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.onPageEnd(this, "订单详情页");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown loop and drops pending scroll-to-top messages. It also releases the
		// StepIndicator attached in findViews.
		isCountingDown = false;
		handler.removeMessages(0);
		StepIndicator.release(this);
	}

	/** 获取信息后设置到相应的view 上 */
	private void bindOrderData() {
		// A null detail covers a non-"0" code, a missing orderinfo, a parse exception before any
		// group was stored, or an empty shippings array. All of them show the empty state.
		if (orderdetail == null) {
			ActivityBinder.with(this).showEmpty();
			return;
		}

		// Runs first: it sets the status text and step indicator and may start the payment
		// countdown.
		updatePaymentCountdown();

		// 下单时间
		time_textview.setText(orderdetail.addTime);

		// 件商品
		goodsnum_textview.setText("共" + orderdetail.productNum + "件商品，合计");

		// 总价
		totleprice_textview.setText(getString(R.string.rmb) + orderdetail.orderAmount);

		// 订单号
		ordernumber_textview.setText(orderdetail.orderSn + "");

		// 只有自营店铺才显示，否则不显示
		orderstore_textview.setVisibility(orderdetail.isStoreOrder ? View.VISIBLE : View.GONE);

		// 收件人用户名
		uesrname_textview.setText(orderdetail.username + "");
		// 电话
		phonenumber_textview.setText(orderdetail.phoneNum + "");
		// 地址
		address_textview.setText(orderdetail.address + "");

		// Copies each group's shipping name, number and title onto only the first goods item of
		// that group. For example, groups of 2 and 3 goods give 5 items, with items 0 and 2
		// carrying the shipping fields. An exception leaves whatever was added so far.
		try {
			goodslist = new ArrayList<>();
			for (OrderDetail.ShippingGroup shippingGroup : orderdetail.shippings) {
				for (int i = 0; i < shippingGroup.goodsList.size(); i++) {
					GoodsItem item = shippingGroup.goodsList.get(i);
					if (i == 0) {
						item.shippingName = shippingGroup.shippingName;// 运费方式
						item.shippingNo = shippingGroup.shippingNo;// 物流单号
						item.shippingTitle = shippingGroup.title;
					}
				}
				goodslist.addAll(shippingGroup.goodsList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 物流信息
		if (!TextUtils.isEmpty(orderdetail.newestShippingInfo)) {
			layout_wuliu.setVisibility(View.VISIBLE);
			wuliu_textview.setText(orderdetail.newestShippingInfo);
		} else {
			layout_wuliu.setVisibility(View.GONE);
		}

		// 包裹数
		if (orderdetail.shippingNum > 1) {
			layout_tips.setVisibility(View.VISIBLE);

			String tips = "尊敬的客户，由于您的商品在不同库房，所以您的订单拆分为" + orderdetail.shippingNum
					+ "个包裹分开发送，给您带来的不便敬请谅解。";

			tips_textview.setText(tips + " ");
		} else {
			layout_tips.setVisibility(View.GONE);
		}

		if (orderdetail != null && orderdetail.shippings != null) {
			// 标记是否只有一个运费组合
			boolean singleShipping = orderdetail.shippings.size() > 1 ? false
					: (orderdetail.shippings.size() == 1 ? true : false);

			merchandisctorderadapter = new OrderGoodsAdapter(goodslist, this,
					orderdetail.orderStatus, orderdetail, singleShipping);

			goodstlist_forstores.setAdapter(merchandisctorderadapter);
			goodstlist_forstores.setVisibility(View.VISIBLE);

		}

		// Price rows are rebuilt from scratch, so a reload after cancel or apply does not
		// duplicate them.
		layout_prices.removeAllViews();

		if (orderdetail.moneyList != null) {

			for (int i = 0; i < orderdetail.moneyList.size(); i++) {
				View child = LayoutInflater.from(this).inflate(
						R.layout.item_order_detail_price, layout_prices, false);
				TextView key = (TextView) child.findViewById(R.id.tv_price_key);
				TextView value = (TextView) child.findViewById(R.id.tv_price_value);
				OrderDetail.PriceItem item = orderdetail.moneyList.get(i);

				// Only the exact string "1" turns on strike-through for the amount; any other
				// value leaves the text plain.
				if ("1".equals(item.underline)) {
					value.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				}

				key.setText(item.name);
				value.setText(item.money);

				layout_prices.addView(child);
			}

		}

		// Runs after orderdetail is set, because every button listener reads it.
		updateBottomButtons();

		// When no OrderBeanStock came in the intent, one is built from the detail so the review screen has
		// data. Goods images start as an empty list.
		if (orderData == null) {
			orderData = new OrderBeanStock();
			orderData.setStock_name(orderdetail.stockName);
			orderData.setProduct_num(orderdetail.productNum);
			orderData.setOrder_id(orderdetail.orderId);
			orderData.setOrder_sn(orderdetail.orderSn);
			orderData.setStore_order(orderdetail.isStoreOrder);
			orderData.setOrder_status(orderdetail.orderStatus);
			orderData.setStatus_name(orderdetail.statusName);
			orderData.setOrder_amount(orderdetail.orderAmount);
			orderData.setYuan_goods_amount(orderdetail.yuanGoodsAmount);
			orderData.setShipping_fee(orderdetail.shippingFee);

			orderData.setLeft_time(orderdetail.leftTime);
			CancelInfo cancelInfo = new CancelInfo();
			if (orderdetail.cancelInfo != null) {
				cancelInfo.setRemark(orderdetail.cancelInfo.getRemark());
				cancelInfo.setText(orderdetail.cancelInfo.getText());
			}
			orderData.setCancelInfo(cancelInfo);

			ArrayList<OrderBeanStockGoods> goods = new ArrayList<>();
			orderData.setOrderBeanStockGoodses(goods);

			// The shipping number comes from the first group only, while goods from all groups are
			// converted in order, each with an empty image list.
			if (orderdetail.shippings != null && orderdetail.shippings.size() > 0) {
				orderData.setShipping_no(orderdetail.shippings.get(0).shippingNo);
				for (int i = 0; i < orderdetail.shippings.size(); i++) {
					ArrayList<GoodsItem> shippingGoods = orderdetail.shippings.get(i).goodsList;
					if (shippingGoods != null) {
						for (int j = 0; j < shippingGoods.size(); j++) {
							GoodsItem goodsItem = shippingGoods.get(j);
							OrderBeanStockGoods stockGoods = new OrderBeanStockGoods();
							stockGoods.setGoods_id(goodsItem.goodsId);
							stockGoods.setGoods_name(goodsItem.goodsName);
							stockGoods.setGoods_price(goodsItem.goodsPrice);
							stockGoods.setGoods_img(goodsItem.goodsImg);
							stockGoods.setGoods_number(goodsItem.goodsNumber);
							stockGoods.setApply_status_name(goodsItem.applyStatusName);
							stockGoods.setApply_status(goodsItem.applyStatus);
							stockGoods.setImages(new ArrayList<String>());
							goods.add(stockGoods);
						}
					}
				}
			}

		}

		// Switches to the content view only after every field, list and button is filled.
		ActivityBinder.with(this).showContent();
	}

	/** 发起请求 获取订单详情 */
	public void requestOrderDetail() {
		// Called for the first load, for retry, and for refreshes after cancel or after-sales
		// results, so each of these shows the loading state again.
		ActivityBinder.with(this).showLoading();
		// An OrderBeanStock passed in the intent takes priority over the plain "orderId" extra. With
		// neither present, the screen closes with a toast.
		String oId = orderData != null ? orderData.getOrder_id() : orderId;
		if (oId != null) {
			HashMap<String, Object> params = new HashMap<>();
			params.put("orderId", oId);
			// Code 101 is routed to parseOrderDetail and bindOrderData on success, and to the
			// error state (with retry) on failure.
			ApiClient.post(101, "user.orderInfo", params, this);
		} else {
			finish();
			ToastUtil.show(this, R.string.missingparams);
		}
	}

	/** 初始化页面 */
	private void findViews() {
		headview = (CustomTitleBar) findViewById(R.id.headview);

		headview.setTextCenter(R.string.orderdetails);
		headview.setOnClickLeftViewListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 物流信息
		layout_wuliu = (LinearLayout) findViewById(R.id.layout_wuliu);
		// Hidden until bindOrderData finds non-empty newest shipping info.
		layout_wuliu.setVisibility(View.GONE);
		layout_loadingwuliu = (LinearLayout) findViewById(R.id.layout_loadingwuliu);

		layout_tips = (RelativeLayout) findViewById(R.id.layout_tips);
		layout_tips.setVisibility(View.GONE);

		layout_prices = (LinearLayout) findViewById(R.id.layout_prices);

		// 超过48小时未付款
		unpay48hour_textview = (TextView) findViewById(R.id.order_details_unpay48hour);

		// 物流详情
		wuliu_textview = (TextView) findViewById(R.id.tv_wuliu);

		// 包裹提示语
		tips_textview = (TextView) findViewById(R.id.tv_tips);

		// 取消订单，立即支付，确认收货
		button_one = (Button) findViewById(R.id.button_one);
		button_two = (Button) findViewById(R.id.button_two);

		// 收件人用户名
		uesrname_textview = (TextView) findViewById(R.id.user_name);
		// 订单提示文案
		order_tips_textview = (TextView) findViewById(R.id.tv_ordertips);

		// 手机号码
		phonenumber_textview = (TextView) findViewById(R.id.phonenumber);
		// 收获地址
		address_textview = (TextView) findViewById(R.id.address);
		// 下单时间
		time_textview = (TextView) findViewById(R.id.time_details);
		// 件商品
		goodsnum_textview = (TextView) findViewById(R.id.goods_num_details);
		// 总价
		totleprice_textview = (TextView) findViewById(R.id.totleprice_details);
		// 订单号
		ordernumber_textview = (TextView) findViewById(R.id.order_number);
		// 根据订单详情中的is_store_order只有自营店铺才显示，否则不显示
		orderstore_textview = (TextView) findViewById(R.id.orderStore);
		// 订单号那一栏
		layout_ordernumber = findViewById(R.id.layout_ordernumber);
		// 商品listview
		goodstlist_forstores = (ListView) findViewById(R.id.goodslistviewfororderdetail);

		// 物流左上角图标
		v_wuliu_left = (ImageView) findViewById(R.id.v_wuliu_left);

		// Tints the logistics icon with a fixed green.
		v_wuliu_left.setColorFilter(Color.parseColor("#01B137"));

		layout_wuliu.setOnClickListener(this);
		// 订单号那个框 点击复制到粘贴板
		layout_ordernumber.setOnClickListener(this);
		// 在线咨询
		findViewById(R.id.oder_kefu).setOnClickListener(this);

		// The retry button on the error state re-sends the order-info request.
		ActivityBinder.with(this).setOnRetryClickListener(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestOrderDetail();
			}
		});

		// Attaches the step indicator that updatePaymentCountdown fills. onDestroy releases it for
		// this activity.
		StepIndicator.with(this).attach(findViewById(R.id.layout_process));
	}

	/**
	 * 处理状态/进度相关显示
	 */
	private void updatePaymentCountdown() {
		// The server's progress index is one-based and is passed as zero-based. For example, index
		// 2 selects step 1, and a missing index (optInt gives 0) passes -1.
		if (orderdetail.progress != null) {
			if (!TextUtils.isEmpty(orderdetail.progress.text)) {
				unpay48hour_textview.setVisibility(View.VISIBLE);
				unpay48hour_textview.setText(orderdetail.progress.text);
			} else {
				unpay48hour_textview.setVisibility(View.GONE);
			}
			StepIndicator.with(this).setSteps(orderdetail.progress.steps);
			StepIndicator.with(this).setCurrentStep(orderdetail.progress.index - 1);
		} else {
			// Clears the steps when the reply has no progress object.
			StepIndicator.with(this).setSteps((String[]) null);
			unpay48hour_textview.setVisibility(View.GONE);
		}

		// Status 0 is the state that offers cancel and pay now. A background task posts message 1
		// with the remaining milliseconds about once a second until the time runs out or onDestroy
		// clears the flag. For example, leftTime 90 with 30 s elapsed posts 60000.
		if (orderdetail.orderStatus == 0) {
			unpay48hour_textview.setVisibility(View.VISIBLE);
			// leftTime is a long, so the product stays in long arithmetic.
			countdownMillis = orderdetail.leftTime * 1000;
			startTimeMillis = System.currentTimeMillis();
			TaskExecutor.getInstance().execute(new BackgroundTask() {
				@Override
				public void run() {
					isCountingDown = true;
					while (isCountingDown) {
						long timePassed = System.currentTimeMillis() - startTimeMillis;
						long interval = countdownMillis - timePassed;
						// At zero the loop ends without posting, so the text keeps its last value
						// of about one second.
						if (interval <= 0) {
							break;
						}
						// Views may be touched only on the main thread, so the value goes through
						// the handler, which was created on the main thread with the activity.
						android.os.Message msg = new android.os.Message();
						msg.what = 1;
						msg.obj = interval;
						handler.sendMessage(msg);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * 根据订单状态设置底部按钮
	 */
	private void updateBottomButtons() {
		Logger.debug("initBottomButtons:" + orderdetail.orderStatus);

		// 底部留言
		order_tips_textview.setVisibility(View.GONE);
		// Status mapping: 0 gives cancel plus pay; 1 and 2 give the cancel-info text, or a cancel
		// button if there is none; 3 is the same but offers confirm receipt; 4 offers a review; 5,
		// 9, 10 and 11 offer buy again; any other status hides both buttons. Store orders lose the
		// cancel button in status 3 when a text is shown, and lose review and buy again.
		switch (orderdetail.orderStatus) {
		case 0:
			button_one.setVisibility(View.VISIBLE);
			button_two.setVisibility(View.VISIBLE);
			button_one.setText(R.string.calcelorder);
			button_two.setText(R.string.paynow);
			button_one.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PageTracker.onEvent(context, "订单详情页", "取消订单");
					// The order status becomes the after-sales type. Type 0 opens the reason
					// picker directly, type 3 replaces the notice title, and other types show the
					// server notice first.
					requestAfterSalesMsg(orderdetail.orderStatus);
				}
			});

			button_two.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { // 去支付
					PageTracker.onEvent(context, "订单详情页", "立即付款");
					// The amount is the double as a string, so 99.0 becomes "99.0". The order
					// number is sent as both order_sn and orderName.
					Intent intent = new Intent(getApplicationContext(), PayWayChooserActivity.class);
					intent.putExtra("totalGoodsPrice", String.valueOf(orderdetail.orderAmount));
					intent.putExtra("order_sn", orderdetail.orderSn);
					intent.putExtra("order_id", orderdetail.orderId);
					intent.putExtra("orderName", orderdetail.orderSn);

					startActivity(intent);
				}
			});

			break;
		case 1:
		case 2:
			String tips = null;
			if (orderdetail != null && orderdetail.cancelInfo != null) {
				tips = orderdetail.cancelInfo.getText();
			}

			if (!TextUtils.isEmpty(tips)) {
				order_tips_textview.setVisibility(View.VISIBLE);
				button_one.setVisibility(View.GONE);
				button_two.setVisibility(View.GONE);
				order_tips_textview.setText(tips);
				// Tapping the tip opens a dialog only when the cancel remark is non-empty;
				// otherwise nothing happens.
				order_tips_textview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(orderdetail.cancelInfo.getRemark())) {
							new AlertDialogBuilder(context)
									.setTitle(R.string.wxtip).setMessage(orderdetail.cancelInfo.getRemark())
									.setPositiveButton(R.string.dialog_ok, null).show();
						}
					}
				});
			} else {
				button_one.setVisibility(View.VISIBLE);
				button_two.setVisibility(View.GONE);
				button_one.setText(R.string.calcelorder);
				button_one.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PageTracker.onEvent(context, "订单详情页", "取消订单");
						requestAfterSalesMsg(orderdetail.orderStatus);
					}
				});
			}

			break;

		case 3:
			String cancelTips = null;
			if (orderdetail != null && orderdetail.cancelInfo != null) {
				cancelTips = orderdetail.cancelInfo.getText();
			}

			if (!TextUtils.isEmpty(cancelTips)) {
				order_tips_textview.setVisibility(View.VISIBLE);
				button_one.setVisibility(View.GONE);
				button_two.setVisibility(View.GONE);
				order_tips_textview.setText(cancelTips);
				order_tips_textview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(orderdetail.cancelInfo.getRemark())) {
							new AlertDialogBuilder(context)
									.setTitle(R.string.wxtip).setMessage(orderdetail.cancelInfo.getRemark())
									.setPositiveButton(R.string.dialog_ok, null).show();
						}
					}
				});
			} else {
				if (orderdetail.isStoreOrder) {
					button_one.setVisibility(View.VISIBLE);
					button_two.setVisibility(View.VISIBLE);
					button_one.setText(R.string.calcelorder);
					button_two.setText(R.string.suretoget);
					button_one.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							PageTracker.onEvent(context, "订单详情页", "取消订单");
							requestAfterSalesMsg(orderdetail.orderStatus);
						}
					});
					button_two.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							PageTracker.onEvent(context, "订单详情页", "确认收货");
							showConfirmReceiptDialog(orderdetail.orderId);
						}
					});
				} else {
					button_one.setVisibility(View.GONE);
					button_two.setVisibility(View.VISIBLE);
					button_two.setText(R.string.suretoget);
					button_two.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PageTracker.onEvent(context, "订单详情页", "确认收货");
							showConfirmReceiptDialog(orderdetail.orderId);
						}
					});
				}
			}
			break;

		case 4:
			button_one.setVisibility(View.GONE);

			// 自营店铺不让评论
			if (orderdetail.isStoreOrder) {
				button_two.setVisibility(View.GONE);
				// The listener is cleared as well, so the hidden button keeps no handler left from
				// an earlier bind.
				button_two.setOnClickListener(null);
			} else {
				button_two.setVisibility(View.VISIBLE);
				button_two.setText(R.string.gotocomment);
				button_two.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, WriteGoodsReviewActivity.class);
						// When orderData was built in bindOrderData, its goods carry empty image
						// lists.
						intent.putExtra("data", orderData);
						context.startActivity(intent);
					}
				});
			}

			break;

		case 5:
		case 9:
		case 10:
		case 11:
			button_two.setVisibility(View.GONE);
			if (orderdetail.isStoreOrder) {
				button_one.setVisibility(View.GONE);
				button_one.setOnClickListener(null);
			} else {
				button_one.setVisibility(View.VISIBLE);
				button_one.setText(R.string.buyagain);
				button_one.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The loading dialog is dismissed in onRequestFinish, whatever the result.
						LoadingDialog.show(context, R.string.loading, true);
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("orderId", orderdetail.orderId);

						ApiClient.post(reBuyRequestCode, "order.reBuy", params, OrderDetailsActivity.this);
					}
				});
			}
			break;
		default:
			button_one.setVisibility(View.GONE);
			button_two.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * The goods id rides along as the request object and comes back as reqeustObj, so
	 * handleApplyReturnResult knows which item the reply is for.
	 */
	public void applyReturn(OrderDetail orderdetail, GoodsItem goodsItem) {
		LoadingDialog.show(this, R.string.loading, true);

		HashMap<String, Object> params = new HashMap<>();
		params.put("order_sn", orderdetail.orderSn);
		params.put("goods_id", goodsItem.getGoodsId());
		ApiClient.postWithUrl(applyReturnRequestCode, goodsItem.getGoodsId(), AppConfig.AFTERSALES_URL,
				"aftersales.applyReturn", params, OrderDetailsActivity.this);

	}

	/**
	 * Opens the after-sales detail for one goods item, keyed by order number and goods id.
	 */
	public void openAfterDetail(OrderDetail orderdetail, GoodsItem goodsItem) {
		Intent intent = new Intent(this, AfterDetailActivity.class);
		intent.putExtra("order_sn", orderdetail.orderSn);
		intent.putExtra("goods_id", goodsItem.getGoodsId());
		startActivity(intent);
	}

	/**
	 * Opens the return-logistics screen for one goods item, with the same two keys.
	 */
	public void openRefundLogistics(OrderDetail orderdetail, GoodsItem goodsItem) {
		Intent intent = new Intent(this, AfterRefundLogisticsInfo.class);
		intent.putExtra("order_sn", orderdetail.orderSn);
		intent.putExtra("goods_id", goodsItem.getGoodsId());
		startActivity(intent);
	}

	/**
	 * A msgBox JSON cached in UserSession skips the network round trip. Otherwise the type is sent
	 * as the request object and recovered in onRequestSuccess. The cache is written only after a
	 * successful parse in handleAfterSalesMsg.
	 */
	private void requestAfterSalesMsg(int type) {
		String msgFlag = UserSession.getMsgBoxJson();
		if (TextUtils.isEmpty(msgFlag)) {
			LoadingDialog.show(context, R.string.loading, true);
			HashMap<String, Object> params = new HashMap<>();
			ApiClient.postWithUrl(afterSalesMsgRequestCode, type, AppConfig.AFTERSALES_URL, "aftersales.msgBox",
					params, OrderDetailsActivity.this);
		} else {
			handleAfterSalesMsg(msgFlag, type);
		}
	}

	/** 点击确认收货之后弹出提示框 */
	public void showConfirmReceiptDialog(final String orderid) {
		new AlertDialogBuilder(this).setMessage(R.string.suretogettip)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LoadingDialog.show(OrderDetailsActivity.this,R.string.submiting ,true);
						HashMap<String, Object> params = new HashMap<>();
						params.put("orderId", orderid);
						params.put("type", "1");
						ApiClient.post(confirmReceiptRequestCode, "user.orderComfirm",
								params, OrderDetailsActivity.this);
					}
				}).setNegativeButton(R.string.dialog_cancel, null).show();

	}

	@Override
	public void onClick(View v) {
		// Handles the three views registered in findViews: customer service, the logistics row and
		// the order-number row.
		switch (v.getId()) {
		case R.id.oder_kefu: // 在线咨询
			PageTracker.onEvent(context, "订单详情页", "咨询");
			TalkingDataAppCpa.onCustEvent4();
			Intent intent = new Intent(OrderDetailsActivity.this,
					WebViewActivity.class);
			intent.putExtra("url", AppConfig.KEFU_URL);
			intent.putExtra("showShareButton", 0);
			intent.putExtra("title", getString(R.string.kefu_title));
			startActivity(intent);
			break;

		case R.id.layout_wuliu: // 查看物流
			// Taps are ignored while the logistics loading row is visible. Otherwise the tap opens
			// logistics only when goods exist, using the first item's shipping number, which is
			// always group 0's.
			if (layout_loadingwuliu.isShown()) {
			} else {
				if (orderdetail != null && goodslist != null && goodslist.size() > 0) {
					intent = new Intent(context, LogisticsActivity.class);
					intent.putExtra("orderId", orderdetail.orderId);
					intent.putExtra("shippingNo", goodslist.get(0).shippingNo);
					startActivity(intent);
				}
			}

			break;
		case R.id.layout_ordernumber:
			DeviceUtils.copyToClipboard(this, ordernumber_textview.getText().toString());
			ToastUtil.show(context, R.string.copied);
			break;
		default:
			break;
		}
	}

	/** 解析物流返回参数 */
	private void parseLogistics(String response) {
		LogisticsInfo logisticsInfo = null;
		try {
			JSONObject root = new JSONObject(response);
			JSONArray array = root.optJSONArray("data");
			logisticsInfo = new LogisticsInfo();

			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject logisticsJson = array.optJSONObject(i);
					if (logisticsJson != null) {
						int status = logisticsJson.optInt("staus");
						if (status != 0) {
							continue;
						}
						String shipping_no = logisticsJson.optString("shipping_no");
						String shipping_name = logisticsJson.optString("shipping_name");
						String shipping_state = logisticsJson.optString("shipping_state");
						JSONArray subArray = logisticsJson.optJSONArray("data");
						ArrayList<BeanShippingInfo> logisticsSteps = new ArrayList<>();
						for (int j = 0; j < subArray.length(); j++) {
							logisticsJson = subArray.optJSONObject(j);
							String time = logisticsJson.optString("time");
							String ftime = logisticsJson.optString("ftime");
							String context = logisticsJson.optString("context");
							BeanShippingInfo logisticsStep = new BeanShippingInfo();
							logisticsStep.setTime(time);
							logisticsStep.setFtime(ftime);
							logisticsStep.setContext(context);
							logisticsSteps.add(logisticsStep);
						}

						logisticsInfo.setShippingNo(shipping_no);
						logisticsInfo.setShippingName(shipping_name);
						logisticsInfo.setShippingState(shipping_state);
						logisticsInfo.setSteps(logisticsSteps);

						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (logisticsInfo == null) {
			hideWuliuLayout();
		} else if (!logisticsInfo.hasSteps()) {
			hideWuliuLayout();
		} else {
			// Shows the ftime of the first step and removes the loading row.
			wuliu_textview.setText(logisticsInfo.getSteps().get(0).getFtime());
			layout_loadingwuliu.setVisibility(View.GONE);
		}

	}

	/** 隐藏物流记录 */
	private void hideWuliuLayout() {
		layout_wuliu.setVisibility(View.GONE);
	}


	/**
	 * Indexes parts 0 to 2 of the formatted duration, so it needs at least three colon-separated
	 * parts. A string such as "01:30:05" fills hours, minutes and seconds in that order.
	 */
	private void updateCountdownText(long interval) {
		String leftTimeStr = AppUtils.formatDuration(interval);
		String timearray[] = leftTimeStr.split(":");
		unpay48hour_textview.setText("您的订单已提交，请在" + timearray[0] + "小时" + timearray[1]
				+ "分" + timearray[2] + "秒内完成支付，超时订单自动取消");
	}

	/**
	 * Runs on the main thread. Message 0 scrolls to the top, retrying every 50 ms until the scroll
	 * view is shown. Message 1 carries the remaining milliseconds as a Long for the countdown
	 * text.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Drops any queued duplicate before a new retry is possibly posted.
				removeMessages(0);
				if (scrollView.isShown()) {
					scrollView.smoothScrollTo(0, 0);
				} else {
					handler.sendEmptyMessageDelayed(0, 50);
				}
				break;
			case 1:
				long leftTime = (Long) msg.obj;
				updateCountdownText(leftTime);
				break;
			}
		}
	};

	/**
	 * 解析订单详情
	 */
	private OrderDetail parseOrderDetail(String response) {
		// Accepts the reply only when "code" is the string "0". getJSONArray throws when
		// moneyList, shippings, goods_list or tags is missing, and the catch keeps the partly
		// filled object. For example, a failure inside the second group keeps the first group,
		// while a failure before any group is added ends in null at the final check.
		OrderDetail orderDetail = new OrderDetail();
		try {
			JSONObject root = new JSONObject(response);
			if (root.optString("code") != null && root.optString("code").equals("0")) {
				String data = root.optString("data");
				Log.d("OrderDetailsActivity", data);
				JSONObject orderinfo = new JSONObject(data).optJSONObject("orderinfo");
				// A missing orderinfo returns null straight away.
				if (orderinfo == null) {
					return null;
				}
				// 订单取消原因提示
				orderDetail.cancelInfo = new CancelInfo();
				JSONObject cancel_info = orderinfo.optJSONObject("cancel_info");
				if (cancel_info != null) {
					orderDetail.cancelInfo.setText(cancel_info.optString("text"));
					orderDetail.cancelInfo.setRemark(cancel_info.optString("remark"));
				}

				// 下单时间
				orderDetail.addTime = orderinfo.optString("add_time");
				// 剩余支付时间
				orderDetail.leftTime = orderinfo.optLong("left_time");

				// 件商品
				orderDetail.productNum = orderinfo.optInt("product_num");

				orderDetail.shippingNum = orderinfo.optInt("shipping_num");
				// 地址
				orderDetail.address = orderinfo.optString("address");

				orderDetail.couponSaving = orderinfo.optString("coupon_saving");

				orderDetail.fullMinusSaving = orderinfo.optString("full_minus_saving");
				// 礼金
				orderDetail.giftMoney = orderinfo.optString("gift_money");
				// 总价
				orderDetail.orderAmount = orderinfo.optDouble("order_amount", 0d);

				orderDetail.orderId = orderinfo.optString("order_id");

				// 订单号
				orderDetail.orderSn = orderinfo.optString("order_sn");

				// Only the value 1 marks a store order; anything else, or a missing value, gives
				// false.
				orderDetail.isStoreOrder = orderinfo.optInt("is_store_order") == 1;

				orderDetail.storeId = orderinfo.optString("store_id");

				orderDetail.newestShippingInfo = orderinfo.optString("newest_shipping_info");
				// 订单状态
				orderDetail.orderStatus = orderinfo.optInt("order_status");
				// 支付时间
				orderDetail.payTime = orderinfo.optString("pay_time");

				// 详情手机号
				orderDetail.phoneNum = orderinfo.optString("phone_num");

				orderDetail.shippingFee = orderinfo.optDouble("shipping_fee", 0d);

				orderDetail.statusName = orderinfo.optString("status_name");

				// 店铺名称
				orderDetail.stockName = orderinfo.optString("stock_name");
				// 关税
				orderDetail.tariff = orderinfo.optString("tariff");
				// 团购折扣
				orderDetail.tuanMoney = orderinfo.optString("tuan_money");

				orderDetail.userCash = orderinfo.optString("user_cash");
				// 收件人用户名
				orderDetail.username = orderinfo.optString("username");

				orderDetail.yuanGoodsAmount = orderinfo.optDouble("yuan_goods_amount", 0);

				// 费用明细
				JSONArray prices = orderinfo.getJSONArray("moneyList");
				orderDetail.moneyList = new ArrayList<>();
				for (int i = 0; i < prices.length(); i++) {
					OrderDetail.PriceItem item = new OrderDetail.PriceItem();
					JSONObject priceJson = prices.optJSONObject(i);
					item.money = priceJson.optString("money");
					item.name = priceJson.optString("name");
					item.tag = priceJson.optString("tag");
					item.remark = priceJson.optString("remark");
					item.url = priceJson.optString("url");
					item.underline = priceJson.optString("underline");
					orderDetail.moneyList.add(item);
				}

				JSONArray shippings = orderinfo.getJSONArray("shippings");

				orderDetail.shippings = new ArrayList<>();

				for (int i = 0; i < shippings.length(); i++) {
					OrderDetail.ShippingGroup shippingGroup = new OrderDetail.ShippingGroup();
					JSONObject shippingObj = shippings.optJSONObject(i);
					shippingGroup.shippingName = shippingObj.optString("shipping_name");
					shippingGroup.shippingNo = shippingObj.optString("shipping_no");
					shippingGroup.title = shippingObj.optString("title");

					JSONArray itemsarray = shippingObj.getJSONArray("goods_list");
					shippingGroup.goodsList = new ArrayList<>();
					for (int j = 0; j < itemsarray.length(); j++) {
						JSONObject goodsobj = itemsarray.optJSONObject(j);
						GoodsItem goodsItem = new GoodsItem();
						// 店铺名称,有可能重复
						if (j == 0) {
							goodsItem.stockName = orderDetail.stockName;
						}

						// 商品ID
						goodsItem.goodsId = goodsobj.optString("goods_id");
						// 商品图片
						goodsItem.goodsImg = goodsobj.optString("goods_img");
						// 商品名称
						goodsItem.goodsName = goodsobj.optString("goods_name");
						// 数量
						goodsItem.goodsNumber = goodsobj.optInt("goods_number");
						// 价格
						goodsItem.goodsPrice = goodsobj.optDouble("goods_price", 0d);
						// 商品编码
						goodsItem.goodsSn = goodsobj.optString("goods_sn");
						// 售后状态 标签
						goodsItem.applyStatusName = goodsobj.optString("apply_status_name");
						goodsItem.applyStatus = goodsobj.optInt("apply_status");

						JSONArray tagarray = goodsobj.getJSONArray("tags");
						// 满减赠品
						goodsItem.tags = new ArrayList<>();
						for (int k = 0; k < tagarray.length(); k++) {
							GoodsTag tag = new GoodsTag();
							tag.name = tagarray.optJSONObject(k).optString("name");
							tag.url = tagarray.optJSONObject(k).optString("url");
							goodsItem.tags.add(tag);
						}
						shippingGroup.goodsList.add(goodsItem);
					}
					orderDetail.shippings.add(shippingGroup);
				}

				// 处理进度
				JSONObject progressObject = orderinfo.optJSONObject("progress");
				if (progressObject != null) {
					int progressIndex = progressObject.optInt("index");
					String progressTips = progressObject.optString("text");
					// steps stays null when "info" is missing; index defaults to 0.
					String[] progressNames = null;
					JSONArray infoArray = progressObject.optJSONArray("info");
					if (infoArray != null) {
						progressNames = new String[infoArray.length()];
						for (int j = 0; j < infoArray.length(); j++) {
							progressNames[j] = infoArray.optString(j);
						}
					}
					// ShippingProgress is an inner class, so it needs the enclosing OrderDetail
					// instance.
					orderDetail.progress = orderDetail.new ShippingProgress();
					orderDetail.progress.index = progressIndex;
					orderDetail.progress.text = progressTips;
					orderDetail.progress.steps = progressNames;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Any reply without at least one shipping group counts as no detail.
		if (orderDetail.shippings == null || orderDetail.shippings.size() == 0) {
			orderDetail = null;
		}

		return orderDetail;
	}

	/**
	 * 请求确认收货
	 * 
	 * @param response
	 */
	private void handleConfirmReceipt(String response) {
		try {
			JSONObject root = new JSONObject(response);
			int code = root.optInt("code", -1);

			if (code == 0) {

				ToastUtil.show(getApplicationContext(), R.string.sucsuregot);
				Intent data = new Intent();
				data.putExtra("qrsh", true);
				data.putExtra("index", getIntent().getIntExtra("index", -1));
				setResult(RESULT_OK, data);
				finish();
				// 确认收货成功， 立即去评论
				Intent intent = new Intent(context , WriteGoodsReviewActivity.class);
				intent.putExtra("data", orderData);
				context.startActivity(intent);
			} else {
				ToastUtil.show(getApplicationContext(), root.optString("msg"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理取消订单的返回
	 * 
	 * @param response
	 */
	private void handleCancelResult(String response) {
		int code = -1;
		String msg = null;
		try {
			JSONObject root = new JSONObject(response);
			code = root.optInt("code", -1);
			msg = root.optString("msg");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (code == 0) {
			ToastUtil.show(context, R.string.succancelorder);
			requestOrderDetail();
		} else if (TextUtils.isEmpty(msg)) {
			ToastUtil.show(context, R.string.failsubmit);
		} else {
			new AlertDialogBuilder(context).setTitle(R.string.wxtip)
					.setMessage(msg).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							requestOrderDetail();
						}
					}).show();
		}
	}

	/**
	 * Builds the reason list from reason_list, one Reason per key of each object. For example,
	 * {"3":"a","5":"b"} yields ids 3 and 5. It then opens AfterApplyActivity with order number,
	 * goods id and request_type 1. A RESULT_OK from there reloads the order in onActivityResult.
	 * Any exception shows a request-failed toast.
	 */
	private void handleApplyReturnResult(String response, String goods_id) {
		try {
			JSONObject root = new JSONObject(response);
			int code = root.optInt("code", -1);
			String msg = root.optString("msg");
			if (code == 0) {
				JSONObject data = root.optJSONObject("data");
				String goods_image = data.optString("goods_image");
				String goods_title = data.optString("goods_title");
				int goods_number = data.optInt("goods_number");
				double goods_price = data.optDouble("goods_price", 0d);
				String refund_type = data.optString("refund_type");
				int refund_goods_number = data.optInt("refund_goods_number");
				double refund_amount = data.optDouble("refund_amount", 0d);
				String refund_instructions_url = data.optString("refund_instructions_url");
				ArrayList<Reason> reasons = new ArrayList<>();
				JSONArray reasonarray = data.optJSONArray("reason_list");
				if (reasonarray != null) {
					for (int i = 0; i < reasonarray.length(); i++) {
						Iterator<String> iterator = reasonarray.getJSONObject(i).keys();
						while (iterator.hasNext()) {
							String key = iterator.next();
							String value = reasonarray.getJSONObject(i).optString(key);
							Reason reason = new Reason();
							reason.setId(key);
							reason.setName(value);
							reasons.add(reason);
						}
					}
				}

				RefundApplyInfo applyInfo = new RefundApplyInfo();
				applyInfo.setGoodsImage(goods_image);
				applyInfo.setGoodsTitle(goods_title);
				applyInfo.setGoodsNumber(goods_number);
				applyInfo.setGoodsPrice(goods_price);
				applyInfo.setRefundType(refund_type);
				applyInfo.setRefundGoodsNumber(refund_goods_number);
				applyInfo.setRefundAmount(refund_amount);
				applyInfo.setInstructionsUrl(refund_instructions_url);
				applyInfo.setReasonList(reasons);

				Intent intent = new Intent(this, AfterApplyActivity.class);
				intent.putExtra("order_sn", orderdetail.orderSn);
				intent.putExtra("goods_id", goods_id);
				intent.putExtra("request_type", 1);
				startActivityForResult(intent, applyRequestCode);

			} else {
				if (TextUtils.isEmpty(msg)) {
					msg = getString(R.string.apply_return_failed);
				}
				new AlertDialogBuilder(this).setMessage(msg)
						.setPositiveButton(R.string.dialog_ok, null).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.show(this, R.string.requestfailed);
		}
	}

	/**
	 * Type 0 uses the cancel group and posts "user.orderCencel" with orderId and type "1". Any
	 * other type uses the refund group and posts "aftersales.applyRefund" with order_sn. Both use
	 * cancelRequestCode.
	 */
	private void showReasonPicker(final ReasonGroups reasonGroups, final int type) {
		final ArrayList<Reason> reasonlist;
		if (type == 0) {
			reasonlist = reasonGroups.getCancelReasonGroup().getReasons();
		} else {
			reasonlist = reasonGroups.getRefundReasonGroup().getReasons();
		}

		String title;
		String okTest;
		if (type == 0) {
			title = reasonGroups.getCancelReasonGroup().getTitle();
		} else {
			title = reasonGroups.getRefundReasonGroup().getTitle();
		}
		if (type == 0) {
			okTest = reasonGroups.getCancelReasonGroup().getConfirmText();
		} else {
			okTest = reasonGroups.getRefundReasonGroup().getConfirmText();
		}
		// Preselects the first reason so a confirm without scrolling still sends one. The list
		// must be non-empty, since get(0) throws otherwise.
		currentReason = reasonlist.get(0);
		AvatarPickerDialog.show(context, true, title, okTest, "",
				new ArrayWheelAdapter(context, reasonlist),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LoadingDialog.show(context, R.string.submiting , true);
						HashMap<String, Object> params = new HashMap<>();
						if (currentReason != null) {
							params.put("reason_id", currentReason.getId());
							params.put("reason", currentReason.getName());
						}

						if (type == 0) {
							params.put("orderId", orderdetail.orderId);
							params.put("type", "1");
							ApiClient.post(cancelRequestCode, "user.orderCencel",
									params, OrderDetailsActivity.this);
						} else {
							params.put("order_sn", orderdetail.orderSn);
							ApiClient.post(cancelRequestCode,
									"aftersales.applyRefund", params,
									OrderDetailsActivity.this);
						}
					}
				}, new OnWheelChangedListener() {
					@Override
					public void onChanged(CustomWheelView wheel, int oldIndex,
							int newIndex) {
						// The wheel index maps straight onto reasonlist, so the adapter must keep
						// the list's order.
						currentReason = reasonlist.get(newIndex);
					}
				});
	}

	/**
	 * The response is cached only after a successful parse, so a cached string always came from a
	 * good parse. Type 0 goes straight to the picker. Other types first show the notice, with type
	 * 3 using a fixed title. Its negative "proceed" button opens the picker and the positive
	 * "dismiss" button just closes.
	 */
	private void handleAfterSalesMsg(String response, final int type) {
		final ReasonGroups reasonGroups = new ReasonGroups();
		if (reasonGroups.parse(response)) {
			// 保存数据msgBoxJsonString
			UserSession.saveMsgBoxJson(response);
			if (type == 0) {
				showReasonPicker(reasonGroups, type);
			} else {
				String title = reasonGroups.getNotice().getMessage();
				if (type == 3) {
					title = this.context.getString(R.string.sure_cancel_store_order);
				}
				new AlertDialogBuilder(this.context)
						.setTitle(R.string.wxtip).setMessage(title)
						.setPositiveButton(reasonGroups.getNotice().getDismissText(), null)
						.setNegativeButton(reasonGroups.getNotice().getProceedText(), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showReasonPicker(reasonGroups, type);
							}
						})
						.show();
			}
		} else {
			ToastUtil.show(this, R.string.requestfailed);
		}
	}

	/**
	 * Success refreshes the cart data and count, then opens the cart screen. A failure toasts the
	 * server message or a generic fallback.
	 */
	private void handleReBuyResult(String response) {
		int code = -1;
		String msg = null;
		try {
			JSONObject root = new JSONObject(response);
			code = root.optInt("code", -1);
			msg = root.optString("msg");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (code == 0) {
			ActivityTracker.refreshCart();
			ActivityTracker.refreshCartCount();

			Intent intent = new Intent();
			intent.setClass(OrderDetailsActivity.this, CartActivity.class);
			startActivity(intent);
		} else {
			if (TextUtils.isEmpty(msg)) {
				msg = context.getString(R.string.requestfailed);
			}
			ToastUtil.show(context, msg);
		}
	}

	/**
	 * 请求成功回调
	 */
	@Override
	public void onRequestSuccess(int requestCode, Object reqeustObj,
			String response) {
		// Replies arriving after the screen started finishing are dropped, so no view or dialog is
		// touched.
		if (isFinishing()) {
			return;
		}

		switch (requestCode) {
		// 查看物流
		case logisticsRequestCode:
			parseLogistics(response);
			break;
		case cancelRequestCode: // 取消订单
			handleCancelResult(response);
			break;
		case confirmReceiptRequestCode: // 确认收货
			handleConfirmReceipt(response);
			break;
		// 退货申请
		case applyReturnRequestCode:
			handleApplyReturnResult(response, reqeustObj.toString());
			break;
		case afterSalesMsgRequestCode:
			// reqeustObj is the int type passed in requestAfterSalesMsg, converted back through
			// its string form.
			handleAfterSalesMsg(response, Integer.valueOf(reqeustObj.toString()));
			break;
		case reBuyRequestCode:
			handleReBuyResult(response);
			break;
		case 101: // 订单详情请求成功
			orderdetail = parseOrderDetail(response);
			bindOrderData();

			break;
		}
	}

	/**
	 * 请求失败回调
	 */
	@Override
	public void onRequestError(int requestCode, Object reqeustObj) {
		if (isFinishing()) {
			return;
		}

		// Cancel and confirm-receipt failures get no message here; onRequestFinish still dismisses
		// the loading dialog.
		switch (requestCode) {
		case logisticsRequestCode:
			wuliu_textview.setText(R.string.readwlfailed);
			layout_loadingwuliu.setVisibility(View.GONE);
			break;
		case applyReturnRequestCode:
		case afterSalesMsgRequestCode:
		case reBuyRequestCode:
			ToastUtil.show(OrderDetailsActivity.this, R.string.network_error);
			break;
		case 101: // 订单详情请求失败
			ActivityBinder.with(this).showError();
			break;
		}
	}

	/**
	 * 请求结束后隐藏loading
	 */
	@Override
	public void onRequestFinish(int requestCode, Object reqeustObj) {
		// Called for every request code, including 101, which shows a layout loading state instead
		// of the dialog.
		LoadingDialog.dismiss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from the after-sales apply screen triggers a reload.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case applyRequestCode:
				requestOrderDetail();
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		// These lifecycle overrides report each stage to the networkbench tracing engine, using
		// the class name as the key, around the normal super calls.
		NBSEventTraceEngine.onPostCreateEvent(this.getClass().getName());
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onPostResume () {
		NBSEventTraceEngine.onPostResumeEvent(this.getClass().getName());
		super.onPostResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NBSTraceEngine.startTracing(this.getClass().getName());
	}

	@Override
	public void onStart () {
		NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
		super.onStart();
	}

	@Override
	public void onStop () {
		NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
		super.onStop();
	}

	/**
	 * Wraps the activity's onClick between the tracing engine's click enter and exit calls.
	 */
	static class ForwardingClickListener implements View.OnClickListener {
	    final OrderDetailsActivity activity;

	    ForwardingClickListener(OrderDetailsActivity activity) {
	        this.activity = activity;
	    }

	    public void onClick(View v) {
	        NBSEventTraceEngine.onClickEventEnter(v, this);
	        this.activity.onClick(v);
	        NBSEventTraceEngine.onClickEventExit();
	    }
	}
}

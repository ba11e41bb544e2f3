/*
 * Runs the order-confirmation screen: it loads checkout data for the products in the "goodsCombo"
 * intent extra, shows them in a RecyclerView, lets the user change coupon and address, then
 * creates the order and hands off to payment. Every request goes through ApiClient.post with a
 * request code (1 checkout, 9 checkout with a coupon code, 2 order create, 5 address tree, 12
 * queue poll), and every reply comes back through onRequestSuccess or onRequestError, which branch
 * on that code. When order creation is queued, the handler polls queueApi every queueRate seconds
 * until the status changes or the user cancels the queue dialog. The static fromDownline, storeId
 * and staffId carry service attribution between instances, and getDownlineInfo rebuilds it from
 * CartManager records newer than 24 hours.
 */
package com.valvato.wzhouhui.model.cart.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.utils.image.CustomDraweeView;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.AlertDialogBuilder;
import com.global.team.library.widget.ActivityBinder;
import com.global.team.library.widget.LoadingDialog;
import com.global.team.library.widget.ToastUtil;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.BaseApplication;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.cart.adapter.CartConfirmAdapter;
import com.valvato.wzhouhui.model.cart.bean.CheckoutResponse;
import com.valvato.wzhouhui.model.cart.bean.CheckoutResponseParser;
import com.valvato.wzhouhui.model.cart.bean.GoodsGroup;
import com.valvato.wzhouhui.model.cart.bean.CartGoodsItem;
import com.valvato.wzhouhui.model.cart.bean.CartGoods;
import com.valvato.wzhouhui.model.cart.bean.GoodsCombo;
import com.valvato.wzhouhui.modelCart.bean.BeanDownline;
import com.valvato.wzhouhui.model.cart.helper.AddressCache;
import com.valvato.wzhouhui.model.mine.activity.AddressEditorActivity;
import com.valvato.wzhouhui.model.mine.activity.AddressListActivity;
import com.valvato.wzhouhui.model.mine.activity.IdCardAddOrEditActivity;
import com.valvato.wzhouhui.activity.LoginActivity;
import com.valvato.wzhouhui.model.mine.bean.Coupon;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.logic.data.CartManager;
import com.valvato.wzhouhui.support.user.UserSession;
import com.valvato.wzhouhui.support.network.ActivityTracker;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.support.network.PageTracker;
import com.tendcloud.appcpa.Order;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives its own network replies as the ResponseCallback and list actions (add address, pick
 * address, pick coupon) as the adapter listener.
 */
public class ConfirmOrderActivity extends BaseActivity implements
		View.OnClickListener, ResponseCallback, CartConfirmAdapter.OnAdapterActionListener {
	private static String TAG = "ConfirmOrderActivity";

	// 标题栏
	private CustomTitleBar titleBar;

	// 合计金额
	private TextView rmbFeeView;
	// 地址
	private TextView addressTipView;

	// 提交按钮
	private Button payButton;

	// 当前选中的优惠券
	private Coupon selectedCoupon;

	private String couponCode; // 选中的优惠券

	/**
	 * Coupon code sent as "pcode" with order.create; set when a coupon is picked, emptied by
	 * resetCoupon, and still null if neither has happened.
	 */
	private String pcode;

	/**
	 * Updates only the stored code; callers must also call checkoutByPcode to get prices for it.
	 */
	public void setPcode(String pcode) {
		this.pcode = pcode;
	}

	private ArrayList<Coupon> coupons;

	private RecyclerView recyclerView; // 商品展示列表
	private CartConfirmAdapter adapter; // 购物车的列表适配器

	private CheckoutResponse orderInfo;// 订单信息
	/*
	 * 队列订单相关配置
	 */
	private String queueApi;// 获取订单状态的地址，由下单接口返回
	/**
	 * Overwritten by "reqRate" from the order.create reply (default 10) and multiplied by 1000 for
	 * the poll delay, so reqRate 5 means a poll every 5000 ms.
	 */
	private long queueRate = 10; // 请求的时间间隔，单位为秒
	private Dialog queueDialog;// 下单排队对话框
	private TextView queueTitleView; // 下单排队提示信息
	/**
	 * Set to true when the queue dialog is cancelled and back to false when a new queue starts;
	 * handleQueueResponse drops every reply while it is true.
	 */
	private boolean queueCancelled;// 是否取消来自队列dialog

	// 定义Handler对象，用于监听消息
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 reloads checkout data and message 1 sends the next queue poll; both skip
			// the work once the activity is finishing, so no request starts after finish.
			switch (msg.what) {
			case 0:
				if (!isFinishing()) {
					reloadCheckout();
				}
				break;
			case 1:
				if (!isFinishing()) {
					// Drops any other pending poll so that only one poll chain runs at a time.
					removeMessages(1);
					queryOrderQueue();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Products being bought; addProductsParam turns them into the "products" request parameter,
	 * and syncGoodsNumbers overwrites their quantities from each checkout reply.
	 */
	private GoodsCombo goodsCombo;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_order_confirm;
	}

	protected void getIntentData() {
		Serializable cartGoodsList = getIntent().getSerializableExtra(
				"goodsCombo");
		// A missing extra leaves goodsCombo null, in which case no products parameter is sent.
		goodsCombo = (cartGoodsList == null) ? null : (GoodsCombo) cartGoodsList;
		otherParams = getIntent().getStringExtra("otherParams");
	}

	private String otherParams;

	/**
	 * Views must exist before requestCheckout, because it shows the loading state and its reply
	 * fills the adapter and the bottom bar.
	 */
	@Override
	protected void initData() {
		getIntentData();
		initOrderViews();
		requestCheckout();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking uses the same page name here and in onPause, so each start is paired with
		// an end.
		PageTracker.onPageStart(this, "\u786e\u8ba4\u8ba2\u5355\u9875\u9762");
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.onPageEnd(this, "\u786e\u8ba4\u8ba2\u5355\u9875\u9762");
	}

	/**
	 * 请求订单确认页数据
	 */
	private void requestCheckout() {
		// 弹出加载对话框
		ActivityBinder.with(this).showLoading();

		String from;
		String store_id;
		String staff_id;
		// goodsList is only filled after the first checkout reply; before that, attribution comes
		// from the static values set by setCartGoods or restoreCachedStaff. Passing false keeps
		// the stored records, which submitOrder removes later.
		if (goodsList != null && goodsList.size() > 0) {
			String[] downlineInfos = getDownlineInfo(goodsList, false);
			from = downlineInfos[0];
			store_id = downlineInfos[1];
			staff_id = downlineInfos[2];
		} else {
			from = fromDownline;
			store_id = storeId;
			staff_id = staffId;
		}

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("from_downline", from);
		params.put("store_id", store_id);
		params.put("staff_id", staff_id);
		addProductsParam(params);
		// Code 1: success goes to handleResponse, and a network failure shows the full-page
		// network error with a retry.
		ApiClient.post(1, "order.checkout", params, this);
	}

	/**
	 * 使用优惠券码重新请求订单确认页面
	 *
	 */
	private void checkoutByPcode(String pcode) {
		// 弹出加载对话框
		ActivityBinder.with(this).showLoading();

		// Same attribution choice as requestCheckout, but it also sends the coupon code and an
		// empty addressId under code 9, whose failure only toasts instead of replacing the page.
		String from;
		String store_id;
		String staff_id;
		if (goodsList != null && goodsList.size() > 0) {
			String[] downlineInfos = getDownlineInfo(goodsList, false);
			from = downlineInfos[0];
			store_id = downlineInfos[1];
			staff_id = downlineInfos[2];
		} else {
			from = fromDownline;
			store_id = storeId;
			staff_id = staffId;
		}

		HashMap<String, Object> params = new HashMap<String, Object>();
		// An empty pcode (from resetCoupon) asks for prices with no coupon.
		params.put("pcode", pcode);
		params.put("addressId", "");
		params.put("from_downline", from);
		params.put("store_id", store_id);
		params.put("staff_id", staff_id);
		addProductsParam(params);
		ApiClient.post(9, "order.checkout", params, this);
	}

	private void initOrderViews() {
		titleBar = (CustomTitleBar) findViewById(R.id.headview);
		titleBar.setTextCenter(R.string.commit_order);
		titleBar.setOnClickLeftViewListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitPage();

			}
		});
		payButton = (Button) findViewById(R.id.pay_now);

		addressTipView = (TextView) findViewById(R.id.address_msg_tip);
		addressTipView.setVisibility(View.GONE);

		payButton.setOnClickListener(this);

		rmbFeeView = (TextView) this.findViewById(R.id.rmb_fee);

		// 列表
		recyclerView = (RecyclerView) findViewById(R.id.confirm_order_recycle);
		final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new CartConfirmAdapter(this);
		adapter.setOnAdapterActionListener(this);
		recyclerView.setAdapter(adapter);
		// The address tip strip is only toggled once fillAddress has given it text: it shows when
		// a goods row is first visible and hides when the header or footer is at the top.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				RecyclerView.ViewHolder holder = recyclerView
						.findViewHolderForAdapterPosition(layoutManager
								.findFirstVisibleItemPosition());
				if (!TextUtils.isEmpty(addressTipView.getText())) {
					if (!(holder instanceof CartConfirmAdapter.HeaderViewHolder || holder instanceof CartConfirmAdapter.FooterViewHolder)) {
						addressTipView.setVisibility(View.VISIBLE);
					} else {
						addressTipView.setVisibility(View.GONE);
					}
				}
			}
		});

		// 刷新页面
		ActivityBinder.with(this).setOnRetryListener(this, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Retry sends a fresh code 1 request; orderInfo is not cleared here.
				requestCheckout();
			}
		});
	}

	/**
	 * 刷新订单确认页列表展示
	 */
	private void showOrderInfo(CheckoutResponse orderInfo) {
		// 商品清单
		ArrayList<GoodsGroup> goodsGroup = orderInfo.getCartInfo().getGoodsGroups();
		// Called only after a successful checkout reply and, when needed, the address tree; it
		// pushes goods, address, real-name and price data into the adapter.
		adapter.setGoodsGroups(goodsGroup);
		// 地址及实名信息
		adapter.setAddressInfo(orderInfo.getAddress(), orderInfo.getRealnameInfo());
		// 优惠券及金额
		adapter.setPriceInfo(orderInfo.getCartInfo().getPriceInfo());

		// 底部数据
		String str1 = "";
		// Label, currency string and pay amount are joined and rendered with Html.fromHtml, so any
		// markup in the label is interpreted.
		str1 = "" + orderInfo.getCartInfo().getPriceInfo().getTotalLabel()
				+ ""
				+ getString(R.string.rmb)
				+ orderInfo.getCartInfo().getPriceInfo().getPayAmount() + "</font>";
		rmbFeeView.setText(Html.fromHtml(str1));

		// A non-empty cart notice message disables submit and greys it out; otherwise the button
		// is enabled with the red background.
		if (orderInfo.getCartInfo() != null
				&& !TextUtils.isEmpty(orderInfo.getCartInfo().getNotice().getMessage())) {
			payButton.setEnabled(false);
			payButton.setTextColor(Color.WHITE);
			payButton.setBackgroundColor(Color.rgb(211, 211, 211));
		} else {
			payButton.setEnabled(true);
			payButton.setBackgroundColor(Color.rgb(228, 57, 60));
		}

		// Runs after the adapter update so the tip text matches the address just shown.
		fillAddress();

		// 显示页面
		ActivityBinder.with(this).showContent();
	}

	/**
	 * 地址为空时提示添加
	 */
	private void showNoAddressDialog() {
		// OK opens the address editor under request 11, and only a RESULT_OK from it triggers a
		// reload.
		new AlertDialogBuilder(context).setMessage(R.string.noaddryet)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setClass(ConfirmOrderActivity.this,
								AddressEditorActivity.class);
						startActivityForResult(intent, 11);
					}
				}).setNegativeButton(R.string.dialog_cancel, null).show();
	}

	/**
	 * 删除优惠券,重新加载订单确认页数据
	 */
	private void resetCoupon() {
		// pcode is cleared first so that a later submit does not send the removed coupon.
		setPcode("");
		checkoutByPcode("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_now:// 底部提交按钮 “提交订单”
			// Without a network the order is not submitted, but the click event is still logged.
			if (AppUtils.isNetworkAvailable(ConfirmOrderActivity.this)) {
				submitOrder();
			}
			PageTracker.onEvent(ConfirmOrderActivity.this,
					"\u786e\u8ba4\u8ba2\u5355\u9875\u9762", "");
			break;
		default:
			break;
		}
	}

	/**
	 * 退出确认页面
	 */
	private void exitPage() {
		// Shared by the title bar back button and the hardware back key, so both log the same
		// event before finishing.
		PageTracker.onEvent(ConfirmOrderActivity.this,
				"\u5546\u57ce\u786e\u8ba4\u8ba2\u5355\u9875\u9762", "");
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		// 选择优惠券
		case 10:
			// OK with a coupon stores its code and reloads under code 9; OK without a coupon
			// clears the coupon. On any other result the coupon is cleared only when "isCancel" is
			// true, otherwise the current coupon stays.
			if (resultCode == RESULT_OK) {
				Serializable selectedCp = data == null ? null : data
						.getSerializableExtra("selectedCoupon");
				if (selectedCp != null) {
					selectedCoupon = (Coupon) selectedCp;
					couponCode = selectedCoupon.getCode();
					setPcode(selectedCoupon.getCode());
					// 使用优惠券参数重新加载
					checkoutByPcode(couponCode);
				} else {
					resetCoupon();
				}

			} else {
				boolean cancal = data == null ? false : data.getBooleanExtra(
						"isCancel", false);
				if (cancal) {
					resetCoupon();

				}

			}
			break;

		// 选择地址后重新加载数据
		case 1:
			// Reloads go through handler message 0, so they run after this callback returns and
			// are skipped if the activity is finishing; any result code triggers the reload.
			handler.sendEmptyMessage(0);
			break;

		// 无可用地址时新增地址，添加成功返回重新加载数据
		case 11:
			if (resultCode == RESULT_OK) {// 地址新增成功
				handler.sendEmptyMessage(0);
			}
			break;

		// 编辑信息返回后重新加载数据
		case 481:
		// Request codes 481 to 484 all reload regardless of result code; 484 is the id-card editor
		// opened from the order-create error dialog.
		case 482:
		case 483:
		case 484:
			handler.sendEmptyMessage(0);
			break;
		default:
			break;
		}
	}

	/**
	 * 重新加载订单确认页面
	 */
	private void reloadCheckout() {
		// Clearing orderInfo means a submit tapped before the reply arrives shows the no-address
		// dialog instead of sending stale data.
		orderInfo = null;
		requestCheckout();
	}

	/** ---------------购物车商品获取switch to----------------------------- **/

	// 购物车商品
	private ArrayList<CartGoods> goodsList;

	/**
	 * These static fields belong to the class, not the screen: they outlive finish and are shared
	 * by every instance. After normalisation fromDownline is "1" or "", and the other two are ""
	 * when it is "".
	 */
	private static String fromDownline = ""; // 购物车、微信服务

	private static String storeId = ""; // 购物车、微信服务
	private static String staffId = "";// 购物车、微信服务

	/**
	 * 从上一页获取购物车服务信息
	 */
	public static void setCartGoods(ArrayList<CartGoods> cartGoodsList) {
		// Reads the stored records without removing them (clearStaff false).
		String[] downlineInfos = getDownlineInfo(cartGoodsList, false);
		fromDownline = downlineInfos[0];
		storeId = downlineInfos[1];
		staffId = downlineInfos[2];
	}

	/**
	 * 根据商品编号从缓存恢复服务信息到内存
	 */
	public static void restoreCachedStaff(String wxCode) {
		// An empty goods code wipes the attribution instead of leaving the previous product's
		// values.
		if(TextUtils.isEmpty(wxCode)){
			clearCachedStaff();
			return;
		}
		// Stops at the first record whose goods id equals wxCode; if no record matches, the static
		// values keep whatever they held before.
		for (BeanDownline staffRecord : CartManager.getInstance(
				BaseApplication.getContext()).getDownlines(UserSession.getUserId())) {
			String key = staffRecord.getGoodsId();
			if (wxCode.equals(key)) {
				long time = staffRecord.getTime();
				// 24 * 60 * 60 * 1000 is 86,400,000 ms and fits in an int; older records are
				// ignored for copying but still lead to the normalisation below.
				if ((System.currentTimeMillis() - time) < 24 * 60 * 60 * 1000) {
					fromDownline = staffRecord.getFrom_downline();
					storeId = staffRecord.getStore_id();
					staffId = staffRecord.getStaff_id();
				}
				// A non-empty from_downline becomes "1" whatever its stored value; an empty one
				// blanks store and staff as well.
				if(TextUtils.isEmpty(fromDownline)){
					fromDownline = "";
					storeId = "";
					staffId = "";
				}else{
					fromDownline =  "1";
					storeId = TextUtils.isEmpty(storeId) ? "" : storeId;
					staffId = TextUtils.isEmpty(staffId) ? "" : staffId;
				}
				break;
			}
		}
	}

	/**
	 * 清除缓存的微信服务信息
	 */
	public static void clearCachedStaff() {
		fromDownline = "";
		storeId = "";
		staffId = "";
	}

	/**
	 * 从缓存中获取服务信息
	 * 
	 * @param goodsList
	 *            购买商品数组
	 * @param clearStaff
	 *            是否清除匹配到的服务记录
	 */
	public static String[] getDownlineInfo(ArrayList<CartGoods> goodsList,
			boolean clearStaff) {
		String from = null;
		String store_id = null;
		String staff_id = null;
		// Every stored record is checked against every product, so when several records match, the
		// last fresh one read wins.
		if (goodsList != null && goodsList.size() > 0) {
			for (BeanDownline staffRecord : CartManager.getInstance(
					BaseApplication.getContext()).getDownlines(UserSession.getUserId())) {
				String key = staffRecord.getGoodsId();
				for (CartGoods goods : goodsList) {
					String goodsCode = goods.getGoodsId();
					if (goodsCode.equals(key)) {
						long time = staffRecord.getTime();
						if ((System.currentTimeMillis() - time) < 24 * 60 * 60 * 1000) {
							from = staffRecord.getFrom_downline();
							store_id = staffRecord.getStore_id();
							staff_id = staffRecord.getStaff_id();
						}
						// With clearStaff, each matching record is removed even when it is older
						// than 24 hours.
						if (clearStaff) {
							CartManager.getInstance(BaseApplication.getContext())
									.removeDownline(UserSession.getUserId(), goodsCode);
						}
					}
				}

			}
			// Example: a matching record one hour old with from_downline "2", store "s1" and staff
			// empty gives {"1", "s1", ""}.
			if(TextUtils.isEmpty(from)){
				from = "";
				store_id = "";
				staff_id = "";
			}else{
				from =  "1";
				store_id = TextUtils.isEmpty(store_id) ? "" : store_id;
				staff_id = TextUtils.isEmpty(staff_id) ? "" : staff_id;
			}
		}
		// Covers a null or empty goodsList, where the loop is skipped and all three values are
		// still null; they become "".
		if(TextUtils.isEmpty(from)){
			from = "";
			store_id = "";
			staff_id = "";
		}else{
			from =  "1";
			store_id = TextUtils.isEmpty(store_id) ? "" : store_id;
			staff_id = TextUtils.isEmpty(staff_id) ? "" : staff_id;
		}
		return new String[] { from, store_id, staff_id };
	}

	/** ---------------购物车商品获取switch over----------------------------- **/

	/** 下单 */
	/**
	 * 点“提交订单”按钮
	 */
	private void submitOrder() {
		// A submit needs a loaded checkout with an address id; anything less opens the add-address
		// dialog and sends nothing.
		if (orderInfo == null || orderInfo.getAddress() == null
				|| orderInfo.getAddress().getAddress_id() == null) {
			showNoAddressDialog();
			return;
		}

		// 清除缓存购物车微信服务信息
		String from;
		String store_id;
		String staff_id;
		// Passing true removes the matching attribution records before the request is sent, so
		// they are used up even if order creation then fails.
		String[] downlineInfos = getDownlineInfo(goodsList, true);
		from = downlineInfos[0];
		store_id = downlineInfos[1];
		staff_id = downlineInfos[2];

		// Dismissed in onRequestFinish, and also in onRequestError for code 2.
		LoadingDialog.show(ConfirmOrderActivity.this, R.string.loading, true);

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("pcode", pcode);
		params.put("addressId", orderInfo.getAddress().getAddress_id());
		// realnameId is sent only when the checkout reply included an id-card person.
		if (orderInfo.getRealnameInfo() != null && orderInfo.getRealnameInfo().idCardPerson != null) {
			params.put("realnameId", orderInfo.getRealnameInfo().idCardPerson.id);
		}
		params.put("from_downline", from);
		params.put("store_id", store_id);
		params.put("staff_id", staff_id);
		addProductsParam(params);
		// Code 2: the reply either starts the queue flow, goes straight to payment, or maps error
		// codes to dialogs in handleResponse.
		ApiClient.post(2, "order.create", params, this);
	}

	/**
	 * 同步goodsCombo的数量
	 */
	private void syncGoodsNumbers() {
		// Copies quantities from the checkout reply into goodsCombo by goods id. Example: a combo
		// item A with "1" and a reply item A with 3 becomes "3", so later requests and the coupon
		// page use the server quantity.
		ArrayList<CartGoodsItem> products = goodsCombo == null ? null
				: goodsCombo.products;
		if (products == null || products.size() == 0) {
			return;
		}
		if (goodsList != null && goodsList.size() != 0) {
			for (CartGoodsItem product : goodsCombo.products) {
				for (CartGoods cartGoods : goodsList) {
					if (product.getGoodsId().equals(cartGoods.getGoodsId())) {
						product.setGoodsNumber(String.valueOf(cartGoods
								.getGoodsNumber()));
					}
				}
			}
		}
	}

	/**
	 * 加入订单参数
	 *
	 * @param params
	 */
	private void addProductsParam(HashMap<String, Object> params) {
		// Sends one {goods_id, goods_number} object per product; with no products, neither
		// "products" nor "otherParams" is added.
		ArrayList<CartGoodsItem> products = goodsCombo == null ? null
				: goodsCombo.products;
		if (products != null && products.size() > 0) {
			JSONArray array = new JSONArray();
			for (CartGoodsItem goods : products) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("goods_id", goods.getGoodsId());
					jsonObject.put("goods_number", goods.getGoodsNumber());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				array.put(jsonObject);
			}
			params.put("products", array);

			if (!TextUtils.isEmpty(otherParams)) {
				params.put("otherParams", otherParams);
			}
		}
	}

	/**
	 * 打开优惠券选择页
	 */
	private void openCouponList() {
		// All three values are read inside one try block; a failure, such as no default coupon or
		// a non-numeric id, leaves the unavailable list null, couponId 0, and coupons at its
		// earlier value if that read failed. The result returns under request code 10.
		ArrayList<Coupon> unAvailCoupns = null;
		int couponId = 0;
		try {
			coupons = orderInfo.getCartInfo().getPriceInfo().getAvailCoupons();
			unAvailCoupns = orderInfo.getCartInfo().getPriceInfo().getUnavailCoupons();
			couponId = Integer.parseInt(orderInfo.getCartInfo().getPriceInfo().getDefaultCoupon().getId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(ConfirmOrderActivity.this,
				ConfirmOrderCouponActivity.class);
		intent.putExtra("availCoupons", coupons);
		intent.putExtra("unAvailCoupons", unAvailCoupns);
		intent.putExtra("defaultCouponId", couponId);
		intent.putExtra("goodsCombo", goodsCombo);
		ConfirmOrderActivity.this.startActivityForResult(intent, 10);
	}

	private String orderId;
	private String orderSn;

	/**
	 * 列表上方展示信息
	 */
	private void fillAddress() {
		// Skipped when there is no username or the username is the literal string "null";
		// otherwise the tip is the address line followed by the username, with no separator.
		if (orderInfo == null || orderInfo.getAddress() == null
				|| TextUtils.isEmpty(orderInfo.getAddress().getUsername())
				|| "null".equals(orderInfo.getAddress().getUsername())) {
			return;
		}
		StringBuilder sb = new StringBuilder("");
		sb.append(orderInfo.getAddress().getAddressline());
		sb.append("");
		sb.append(orderInfo.getAddress().getUsername());
		sb.append("");

		if (!TextUtils.isEmpty(sb.toString())) {
			addressTipView.setText(sb.toString());

		}
	}

	/**
	 * Order id and sn are stored even when it returns early; a price of null or "null" stops
	 * before any navigation.
	 */
	private void payOrder(String orderId, String orderSn, String totalGoodsPrice) {
		this.orderId = orderId;
		this.orderSn = orderSn;
		if (totalGoodsPrice == null || totalGoodsPrice.equals("null")) {
			return;
		}
		Intent intent = new Intent(this, PayWayChooserActivity.class);
		intent.putExtra("totalGoodsPrice", totalGoodsPrice);
		intent.putExtra("order_sn", this.orderSn);
		intent.putExtra("order_id", orderId);

		Order offer = Order.createOrder(orderSn,
				(new BigDecimal(totalGoodsPrice).multiply(new BigDecimal("100"))).intValue(), "");
		TalkingDataAppCpa.onPlaceOrder(UserSession.getUserId(), offer);

		startActivity(intent);
		// Finishing removes the confirmation page once the payment chooser is launched.
		this.finish();
	}

	/**
	 * 请求收货地址树
	 */
	private void requestAddressTree() {
		// Code 5 with no parameters; the reply goes to AddressCache and, on success, is saved in
		// UserSession.
		HashMap<String, Object> params = new HashMap<String, Object>();
		ApiClient.post(5, "address.tree", params,
				this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes pending reload and poll messages so that none run after destroy.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * 使用新地址，弹出无地址提示框，引导用户添加地址
	 */
	@Override
	public void onAddAddressClick() {
		showNoAddressDialog();
	}

	/**
	 * 选择地址
	 */
	@Override
	public void onSelectAddressClick() {
		// Returns under request 1, which reloads whatever the result.
		Intent intent = new Intent(context, AddressCheckActivity.class);
		intent.putExtra("from", "selectedDefaultAddr");
		startActivityForResult(intent, 1);
	}

	/**
	 * 点击“可用优惠券”
	 */
	@Override
	public void onCouponClick() {
		if (AppUtils.isNetworkAvailable(ConfirmOrderActivity.this)) {
			openCouponList();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so that it logs the exit event through exitPage instead of
		// finishing silently.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitPage();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 查询订单排队情况
	 */
	private void queryOrderQueue() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The path comes from the server's order.create reply; code 12 replies skip handleResponse
		// and go to handleQueueResponse.
		ApiClient.post(12, queueApi, params, this);
	}

	/**
	 * 展示排队提示信息
	 */
	private void showQueueDialog(String msg) {
		// A dialog that is already showing only gets its text updated; otherwise a new one is
		// built.
		if (TextUtils.isEmpty(msg)) {
			msg = getString(R.string.tomoreorderqueueing);
		}
		if (queueDialog != null && queueDialog.isShowing()) {
			queueTitleView.setText(msg);
		} else {
			queueDialog = new Dialog(this, R.style.customDialog);
			View view = LayoutInflater.from(context).inflate(
					R.layout.dialog_order_queue, null);
			CustomDraweeView cdvGif = (CustomDraweeView) view
					.findViewById(R.id.gifview);
			cdvGif.setImage(R.drawable.queue);
			View closeView = view.findViewById(R.id.v_close);
			queueTitleView = (TextView) view.findViewById(R.id.tv_title);
			queueTitleView.setText(msg);
			closeView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// cancel(), not dismiss(), so the cancel listener runs and stops polling.
					queueDialog.cancel();
				}
			});
			queueDialog.setContentView(view);
			queueDialog.setCanceledOnTouchOutside(false);
			queueDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Ignores in-flight replies and drops the next scheduled poll, ending the
					// chain.
					queueCancelled = true;
					handler.removeMessages(1);
				}
			});
			try {
				queueDialog.show();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 关闭排队提示
	 */
	private void dismissQueueDialog() {
		// The field is nulled only when the dialog was showing, so the next showQueueDialog builds
		// a fresh one.
		if (queueDialog != null && queueDialog.isShowing()) {
			queueDialog.dismiss();
			queueDialog = null;
		}
	}

	/**
	 * 处理订单排列返回信息
	 *
	 * @param result
	 */
	private void handleQueueResponse(String result) {
		if (queueCancelled) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			// A missing code gives -1, which takes the failure branch with the reply's msg or a
			// default text.
			int code = jsonObject.optInt("code", -1);
			if (code == 0) {
				JSONObject dataObj = jsonObject.optJSONObject("data");
				if (dataObj != null) {
					// Status 1 keeps polling, 2 goes to payment, and any other value ends the
					// queue with an error dialog.
					int createdStatus = dataObj.optInt("createdStatus");// 1排队中，2下单成功，其他为失败
					String orderId = dataObj.optString("orderId");
					String orderSn = dataObj.optString("orderSn");
					String payAmount = dataObj.optString("payAmount");
					int waitingNum = dataObj.optInt("waitingNum");// 排队序号
					if (createdStatus == 1) {
						showQueueDialog(jsonObject.optString("msg",
								getString(R.string.tomoreorderqueueing)));
						// Schedules the next poll, for example 1000 * 10 = 10,000 ms with the
						// default rate.
						handler.sendEmptyMessageDelayed(1, 1000 * queueRate);
					} else if (createdStatus == 2) {// 下单成功，去支付
						dismissQueueDialog();
						if (TextUtils.isEmpty(payAmount)) {
							// Without a reply amount, the pay amount from the last checkout is
							// used; this needs orderInfo to be loaded.
							payAmount = orderInfo.getCartInfo().getPriceInfo().getPayAmount();
						}
						payOrder(orderId, orderSn, payAmount);
					} else {
						String msg = jsonObject.optString("msg",
								getString(R.string.tomoreorderqueue));
						dismissQueueDialog();
						new AlertDialogBuilder(ConfirmOrderActivity.this).setMessage(msg)
								.setPositiveButton(R.string.dialog_ok, null).show();
					}
				} else {
					String msg = jsonObject.optString("msg",
							getString(R.string.tomoreorderqueue));
					dismissQueueDialog();
					new AlertDialogBuilder(ConfirmOrderActivity.this).setMessage(msg)
							.setPositiveButton(R.string.dialog_ok, null).show();
				}
			} else {
				String msg = jsonObject.optString("msg",
						getString(R.string.tomoreorderqueue));
				dismissQueueDialog();
				new AlertDialogBuilder(ConfirmOrderActivity.this).setMessage(msg)
						.setPositiveButton(R.string.dialog_ok, null).show();
			}
		} catch (Exception e) {
			// Any parse or runtime failure closes the queue dialog and shows the generic failure
			// message.
			e.printStackTrace();
			dismissQueueDialog();
			new AlertDialogBuilder(ConfirmOrderActivity.this)
					.setMessage(R.string.requestfailed).setPositiveButton(R.string.dialog_ok, null)
					.show();
		}
	}

	/**
	 * 解析网络返回
	 *
	 * @param what
	 *            请求类型
	 * @param result
	 *            请求结果
	 */
	private void handleResponse(final int what, String result) {
		// code stays null when the reply is not JSON, so such replies always take the error
		// branch.
		String code = null;
		try {
			JSONObject jsonObject = new JSONObject(result);
			code = jsonObject.optString("code");
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		// Stays true so that, after any case-specific handling, the reply's msg (or a generic
		// text) is toasted; branches that show their own dialog set it to false.
		boolean needHandleError = true;

		if ("0".equals(code)) {
			switch (what) {
			// 订单确认页数据的返回
			case 1:
			case 9:
				try {
					JSONObject jsonObject = new JSONObject(result);
					String jsonStr = jsonObject.optString("data");
					// Codes 1 and 9 share this path: parse, rebuild goodsList from every goods
					// group, sync quantities, then display.
					orderInfo = CheckoutResponseParser.parse(jsonStr);

					if (goodsList != null) {
						goodsList.clear();
					} else {
						goodsList = new ArrayList<CartGoods>();
					}

					for (GoodsGroup group : orderInfo.getCartInfo().getGoodsGroups()) {
						goodsList.addAll(group.getGoodsList());
					}
					syncGoodsNumbers();// 同步goodsCombo的数量

					// 缓存的地址树
					String userCode = UserSession.getAddressTree();
					// With no stored address tree, display waits for the code 5 reply; with one
					// stored but not yet in AddressCache, it is loaded first and the page shown at
					// once.
					if (TextUtils.isEmpty(userCode)) {
						requestAddressTree();
					} else if (!AddressCache.hasAddress()) {
						AddressCache.store(userCode);
						showOrderInfo(orderInfo);
					} else {
						showOrderInfo(orderInfo);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any parse failure, including missing cart info, replaces the page with the
					// error view.
					ActivityBinder.with(this).showError();
				}
				break;
			case 2:
				try {
					JSONObject jsonRes = new JSONObject(result);
					JSONObject jsonData = jsonRes.optJSONObject("data");
					long time = jsonRes.optLong("time");// 接口返回时间戳
					if (jsonData != null) {
						int mQueue = jsonData.optInt("mQueue");//下单排队中标识, 1排队
						// Queueing starts only when "reqApi" is non-empty: the flag is reset, the
						// dialog shown and the first poll sent at once without waiting for
						// queueRate.
						if (mQueue == 1) {// 下单排队中
							queueApi = jsonData.optString("reqApi");
							queueRate = jsonData.optLong("reqRate", 10);
							if (!TextUtils.isEmpty(queueApi)) {
								queueCancelled = false;
								showQueueDialog(null);
								queryOrderQueue();
							}
						} else {
							// Without queueing, the reply holds the order itself and payment
							// starts at once.
							String orderId = jsonData.optString("orderId");
							String orderSn = jsonData.optString("orderSn");
							String payAmount = jsonData.optString("payAmount");
							if (TextUtils.isEmpty(payAmount)) {
								payAmount = orderInfo.getCartInfo().getPriceInfo().getPayAmount();
							}

							payOrder(orderId, orderSn, payAmount);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.show(ConfirmOrderActivity.this, R.string.requestfailed);
				}
				break;
			// 地址树的返回
			case 5:
				// A tree that yields no addresses shows the error page and is not saved to the
				// session.
				AddressCache.store(result);
				if (!AddressCache.hasAddress()) {
					ActivityBinder.with(this).showError();
				} else {
					showOrderInfo(orderInfo);
					UserSession.saveAddressTree(result);
				}
				break;
			default:
				break;

			}
		} else {
			switch (what) {
			case 1:
				// With goodsCombo present the page finishes at once; without it, a dialog shows
				// the reply's msg and finishes the page when dismissed.
				ActivityBinder.with(this).showContent();
				if (goodsCombo != null) {
					finish();
				} else {
					String msg = null;
					try {
						JSONObject jsonRes = new JSONObject(result);
						msg = jsonRes.optString("msg");
					} catch (Exception e) {
						e.printStackTrace();
					}
					msg = TextUtils.isEmpty(msg) ? getString(R.string.requestfailed)
							: msg;
					new AlertDialogBuilder(ConfirmOrderActivity.this)
							.setMessage(msg)
							.setPositiveButton(R.string.sure, null)
							.setOnDismissListener(
									new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(
												DialogInterface dialog) {
											finish();
										}
									}).show();
					needHandleError = false;
				}
				break;

			case 9:
				// The current content stays visible; only a toast reports the failure.
				ActivityBinder.with(this).showContent();
				ToastUtil.show(ConfirmOrderActivity.this,
						R.string.requestfailed);
				break;

			case 5:
				// An address-tree failure replaces the page with the error view.
				ActivityBinder.with(this).showError();
				break;

			case 2:
				// 380 offers to edit the default address through the address list under request 1,
				// which reloads checkout on return.
				if ("380".equals(code)) {
					new AlertDialogBuilder(context)
							.setTitle(R.string.wxtip)
							.setMessage(R.string.zhiyou_tip)
							.setPositiveButton(R.string.goto_renzheng,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent address = new Intent(
													getBaseContext(),
													AddressListActivity.class);
											address.putExtra("from",
													"editDefault");
											startActivityForResult(
													address, 1);
										}
									}).setNegativeButton(R.string.dialog_cancel, null).show();
					needHandleError = false;
				} else if ("381".equals(code) || "382".equals(code)
						|| "383".equals(code) || "384".equals(code)) {
					// Codes 381 to 384 show the server message (or a default address error) and
					// offer the same address editing.
					String msg = null;
					try {
						JSONObject jsonRes = new JSONObject(result);
						msg = jsonRes.optString("msg");
					} catch (Exception e) {
						e.printStackTrace();
					}
					msg = TextUtils.isEmpty(msg) ? getString(R.string.erroraddr)
							: msg;
					new AlertDialogBuilder(ConfirmOrderActivity.this)
							.setMessage(msg)
							.setPositiveButton(R.string.alter,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent address = new Intent(
													getBaseContext(),
													AddressListActivity.class);
											address.putExtra("from",
													"editDefault");
											startActivityForResult(
													address, 1);
										}
									}).show();
					needHandleError = false;
				} else if ("385".equals(code)) {// 提示重新登录
					// 385 logs the user out on either button; only OK opens the login page, and
					// the dialog cannot be dismissed with back.
					String msg = null;
					try {
						JSONObject jsonRes = new JSONObject(result);
						msg = jsonRes.optString("msg");
					} catch (Exception e) {
						e.printStackTrace();
					}
					msg = TextUtils.isEmpty(msg) ? getString(R.string.erroraddr3time)
							: msg;
					new AlertDialogBuilder(ConfirmOrderActivity.this)
							.setMessage(msg)
							.setPositiveButton(R.string.dialog_ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											LoginManager.getInstance().logout(
													ConfirmOrderActivity.this); // 退出登录
											ActivityTracker.onReLoginConfirm();
											startActivity(new Intent(
													ConfirmOrderActivity.this,
													LoginActivity.class)); // 去登录页面
										}

									})
							.setNegativeButton(R.string.dialog_cancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											LoginManager.getInstance().logout(
													ConfirmOrderActivity.this); // 退出登录
											ActivityTracker.onReLoginCancel();
										}

									}).setCancelable(false).show();
					needHandleError = false;
				} else if ("404".equals(code)) {
					// 404 shows the server message, or a default text, with OK only.
					String msg = null;
					try {
						JSONObject jsonRes = new JSONObject(result);
						msg = jsonRes.optString("msg");
					} catch (Exception e) {
						e.printStackTrace();
					}
					msg = TextUtils.isEmpty(msg) ? getString(R.string.orderblackname)
							: msg;
					new AlertDialogBuilder(ConfirmOrderActivity.this).setMessage(msg)
							.setPositiveButton(R.string.dialog_ok, null).show();
					needHandleError = false;
				} else if ("484".equals(code)) {
					// 484 offers the id-card editor under request 484, but only when the checkout
					// has an id-card person to edit.
					String msg = null;
					try {
						JSONObject jsonRes = new JSONObject(result);
						msg = jsonRes.optString("msg");
					} catch (Exception e) {
						e.printStackTrace();
					}
					msg = TextUtils.isEmpty(msg) ? ""
							: msg;
					new AlertDialogBuilder(ConfirmOrderActivity.this)
							.setMessage(msg)
							.setPositiveButton(R.string.dialog_ok, null)
							.setNegativeButton(R.string.load_option,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											if (orderInfo != null
													&& orderInfo.getRealnameInfo() != null
													&& orderInfo.getRealnameInfo().idCardPerson != null) {
												Intent intent = new Intent(
														context,
														IdCardAddOrEditActivity.class);

												Bundle bundle = new Bundle();
												bundle.putSerializable(
														"IdCardPerson",
														orderInfo.getRealnameInfo().idCardPerson);
												intent.putExtras(bundle);
												startActivityForResult(intent, 484);
											}
										}
									}).show();
					needHandleError = false;
				}
				break;
			default:
				break;
			}

			// Reached by every error branch that did not set the flag to false, including unlisted
			// create codes and any request code not handled above.
			if (needHandleError) {
				String msg = null;
				try {
					JSONObject jsonRes = new JSONObject(result);
					msg = jsonRes.optString("msg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (TextUtils.isEmpty(msg)) {
					ToastUtil.show(
							getApplicationContext(), R.string.requestfailed);
				} else {
					ToastUtil.show(
							getApplicationContext(), msg);
				}
			}
		}
	}

	@Override
	public void onRequestSuccess(int what, Object tag, String result) {
		// Replies that arrive after finish are dropped so they cannot touch views or start new
		// screens.
		if (isFinishing()) {
			return;
		}
		switch (what) {
		case 12:
			handleQueueResponse(result);
			break;
		default:
			handleResponse(what, result);
			break;
		}
	}

	@Override
	public void onRequestError(int what, Object tag) {
		// Code 1 and 5 failures replace the page, 9 keeps it and toasts, 2 closes the loading
		// dialog, and 12 ends the queue; the queue flag is left unchanged.
		if (isFinishing()) {
			return;
		}
		switch (what) {

		case 1:// 请求订单信息
		case 5:
			ActivityBinder.with(this).showNetworkError();
			break;
		case 9:
			ActivityBinder.with(this).showContent();
			ToastUtil.show(ConfirmOrderActivity.this, R.string.network_error);
			break;
		case 2:
			LoadingDialog.dismiss();
			ToastUtil.show(ConfirmOrderActivity.this, R.string.network_error);
			break;
		case 12:
			dismissQueueDialog();
			ToastUtil.show(ConfirmOrderActivity.this, R.string.network_error);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestFinish(int what, Object tag) {
		if (isFinishing()) {
			return;
		}
		// Runs after every request that finishes while the page is open, closing the submit
		// loading dialog if it is showing.
		LoadingDialog.dismiss();
	}

}

/*
 * Shows the user's orders in five swipeable ListView pages. Each page has its own backing list,
 * OrderListAdapter and paging listener, and a page is loaded only when its tab opens empty or its
 * listener asks for more. Each list request uses its server order type (-1, 0, 1, 3, 4) as its
 * request code, so onRequestSuccess sends every answer back to the matching tab, which appends the
 * new items and updates the empty view. Cancel and pay first send an order check (codes 100 and
 * 101) and go on only if it reports orderType 0. A successful confirm receipt or cancel (codes 88
 * and 87) reloads all five tabs.
 */
package com.valvato.wzhouhui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.AppContext;
import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelPersonal.adapter.OrderListAdapter;
import com.valvato.wzhouhui.modelPersonal.adapter.TabPagerAdapter;
import com.valvato.wzhouhui.bean.OrderDetailItemBean;
import com.valvato.wzhouhui.modelCart.bean.OrderTopBean;
import com.valvato.wzhouhui.logic.PayHelper;
import com.valvato.wzhouhui.logic.api.ApiCommands;
import com.valvato.wzhouhui.logic.api.ApiUrls;
import com.valvato.wzhouhui.logic.util.ActivityHolder;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.DialogUtils;
import com.valvato.wzhouhui.logic.util.JsonUtils;
import com.valvato.wzhouhui.logic.util.Logger;
import com.valvato.wzhouhui.logic.widget.CategoryTabStrip;
import com.valvato.wzhouhui.logic.widget.PagingListener;
import com.valvato.wzhouhui.model.cart.activity.PayResultActivity;
import com.valvato.wzhouhui.model.cart.activity.PayWayChooserActivity;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Serves as the pager's page-change listener, the click listener for the back and empty buttons,
 * the row-action listener for every adapter and PayHelper's callback, so every flow returns into
 * this one activity.
 */
public class OrderListActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
		OrderListAdapter.OnConfirmReceiptListener, OrderListAdapter.OnCancelOrderListener, PayHelper.PayListener {
 
	private ViewPager viewPager;
	private CategoryTabStrip tabStrip;
	private View leftLayout;
	private TextView titleView;
	private ListView allList;
	private ListView unpaidList;
	private ListView shippingList;
	private ListView receivingList;
	private ListView reviewList; 
	private PagingListener allScrollListener;
	private PagingListener unpaidScrollListener;
	private PagingListener shippingScrollListener;
	/**
	 * Pages the receiving list (tab 3, order type 3).
	 */
	private PagingListener allScrollListener2;
	private PagingListener reviewScrollListener;
	private OrderListAdapter allAdapter;
	private OrderListAdapter unpaidAdapter;
	private OrderListAdapter shippingAdapter;
	private OrderListAdapter receivingAdapter;
	private OrderListAdapter reviewAdapter;
	private View emptyLayout;
	private Button emptyButton;
	/**
	 * These two values are used as both network and activity request codes. They must stay apart
	 * from the list types -1, 0, 1, 3, 4 and from 87, 88 and 123, because onRequestSuccess
	 * switches on all of them in one statement.
	 */
	private final int cancelOrderCode = 100;
	private final int payRequestCode = 101;
	/**
	 * orderId, orderSn and goodsTotalPrice hold the one pending cancel or pay action between its
	 * check request and the response. The next action overwrites them.
	 */
	private String orderId;
	private String orderSn;
	private String goodsTotalPrice;
	private int selectedIndex;
	/**
	 * Starts at -1, so the first selectTab call always sees a different tab.
	 */
	private int currentTab = -1;
	/**
	 * Indexes 0 to 4 are the pager pages, and they match the tab indexes used by loadCurrentTab,
	 * selectTab and updateEmptyView.
	 */
	private ArrayList<View> pageViews = new ArrayList<View>();  
	private ArrayList<OrderDetailItemBean> allOrders = new ArrayList<OrderDetailItemBean>();
	private ArrayList<OrderDetailItemBean> unpaidOrders = new ArrayList<OrderDetailItemBean>();
	private ArrayList<OrderDetailItemBean> shippingOrders = new ArrayList<OrderDetailItemBean>();
	private ArrayList<OrderDetailItemBean> receivingOrders = new ArrayList<OrderDetailItemBean>();
	private ArrayList<OrderDetailItemBean> reviewOrders = new ArrayList<OrderDetailItemBean>();
	View loadingLayout;
	private TabPagerAdapter tabPagerAdapter;
	private String initialTabId = null;
	/**
	 * Stays true until requestOrders first runs. While it is true, selectTab reloads even when the
	 * tab has not changed.
	 */
	boolean firstLoad = true;
	/**
	 * totalPrice and orderNo keep the last order sent to the pay chooser, so onActivityResult can
	 * retry a failed payment.
	 */
	private double totalPrice;
	private String orderNo;
	/**
	 * Message 0 hides the empty layout and message 1 shows it. updateEmptyView posts these
	 * messages instead of setting visibility directly, so the change happens on a later pass of
	 * the main looper.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (emptyLayout != null) {
					emptyLayout.setVisibility(View.GONE);
				}
				break;
			case 1:
				if (emptyLayout != null) {
					emptyLayout.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * The gid extra picks the opening tab: "1" to "4" open tabs 0 to 3, and any other number opens
	 * tab 4. It must be numeric text, because selectInitialTab parses it.
	 */
	public static void start(Context context,String gid){
  	    Intent intent = new Intent(context, OrderListActivity.class);
  	    intent.putExtra("gid", gid);
		context.startActivity(intent);
	} 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.my_order); 
		initViews(); 

	}
	/**
	 * Builds the five lists in the same order as the tab titles. Each list gets its own paging
	 * listener with page size 10, which matches the page_size that requestOrders sends. The strip
	 * is bound to the pager before selectInitialTab runs, because selecting a tab moves the pager
	 * and may start the first request.
	 */
	private void initViews() { 
		initialTabId = getIntent().getStringExtra("gid");
		tabStrip = (CategoryTabStrip) findViewById(R.id.category_strip);
		leftLayout = findViewById(R.id.left_layout);
		leftLayout.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.center_title);
		titleView.setText("我的订单");		
		emptyLayout = findViewById(R.id.empty_layout);
		viewPager = (ViewPager) findViewById(R.id.vp_crashList);  
		loadingLayout = findViewById(R.id.loading_layout_my_order);
		loadingLayout.setVisibility(View.GONE); 
		emptyButton = (Button) findViewById(R.id.order_empty);
		emptyButton.setOnClickListener(this);
		allList = createListView();
		allScrollListener = new OrderPagingListener();
		allScrollListener.setPageSize(10);
		allAdapter = new OrderListAdapter(this, allOrders, this, this);
		allList.setOnScrollListener(allScrollListener);
		allList.setAdapter(allAdapter);

		unpaidList = createListView();
		unpaidScrollListener = new OrderPagingListener();
		unpaidScrollListener.setPageSize(10);
		unpaidAdapter = new OrderListAdapter(this, unpaidOrders, this, this);
		unpaidAdapter.setOnConfirmReceiptListener((OrderListAdapter.OnConfirmReceiptListener)this);
		unpaidList.setOnScrollListener(unpaidScrollListener);
		unpaidList.setAdapter(unpaidAdapter);

		shippingList = createListView();
		shippingScrollListener = new OrderPagingListener();
		shippingScrollListener.setPageSize(10);
		shippingAdapter = new OrderListAdapter(this, shippingOrders, this, this);
		shippingList.setOnScrollListener(shippingScrollListener);
		shippingList.setAdapter(shippingAdapter);

		receivingList = createListView();
		allScrollListener2 = new OrderPagingListener();
		allScrollListener2.setPageSize(10);
		receivingAdapter = new OrderListAdapter(this, receivingOrders, this, this);
		receivingList.setOnScrollListener(allScrollListener2);
		receivingAdapter.setOnCancelOrderListener((OrderListAdapter.OnCancelOrderListener)this);
		receivingList.setAdapter(receivingAdapter);  

		reviewList = createListView();
		reviewScrollListener = new OrderPagingListener();
		reviewScrollListener.setPageSize(10);
		reviewAdapter = new OrderListAdapter(this, reviewOrders, this, this);
		reviewList.setOnScrollListener(reviewScrollListener);
		reviewList.setAdapter(reviewAdapter); 

		pageViews.add(allList);
		pageViews.add(unpaidList);
		pageViews.add(shippingList);
		pageViews.add(receivingList);
		pageViews.add(reviewList);
		// The title order fixes which list sits at each page index: the all, unpaid, shipping,
		// receiving and review lists, in that order.
		tabPagerAdapter = new TabPagerAdapter(pageViews, new String[] { "全部", "待付款", "待发货", "待收货", "待评价" });
		viewPager.setAdapter(tabPagerAdapter);
		tabStrip.setViewPager(viewPager, this);
		selectInitialTab();
	}

	/**
	 * Example: gid "3" selects tab 2, gid "7" or "0" selects tab 4, and no gid selects tab 0.
	 * onResume repeats the same mapping on the tab strip.
	 */
	private void selectInitialTab() {
		if(initialTabId != null){
			if(Integer.parseInt(initialTabId) == 1){
				selectTab(0);
			}else if(Integer.parseInt(initialTabId) == 2){
				selectTab(1);
			}else if(Integer.parseInt(initialTabId) == 3){
				selectTab(2);
			}else if(Integer.parseInt(initialTabId) == 4){
				selectTab(3);
			}else{
				selectTab(4);
			}
		}else{
			selectTab(0);
		}  
	} 
 

	/**
	 * Only onLoadMore does any work. It loads for currentTab, not for the list that owns this
	 * listener.
	 */
	class OrderPagingListener extends PagingListener {
		@Override
		public void onScrollStart() {
		}

		@Override
		public void onScrollIdle() {
		}

		@Override
		public void onScrollEnd() {
		}

		@Override
		public void onLoadMore() {
			loadCurrentTab();
		}
	};

	/**
	 * Each list fills its page, hides the scroll bar and uses a zero-height divider. A cache color
	 * hint of 0 makes the scroll cache transparent.
	 */
	private ListView createListView() {
		ListView listView = new ListView(this);
		listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.tcolor_very_light_gray)));
		listView.setDividerHeight(0);
		listView.setVerticalScrollBarEnabled(false);
		listView.setFastScrollEnabled(false);
		listView.setCacheColorHint(0);
		return listView;
	}
	/**
	 * 根据当前viewpager所在页数来加载相应listview数据
	 */
	public void loadCurrentTab() {
		// Maps tab indexes to server order types: 0 to -1, 1 to 0, 2 to 1, 3 to 3 and 4 to 4. If
		// currentTab is still -1, no branch runs and page 1 of type -1 is requested.
		int orderlist_Type = -1;
		int pageNo = 1;
		// The page number comes from that tab's own paging listener, which the list response
		// updates later.
		if (currentTab == 0) {
			pageNo = allScrollListener.getRequestPage();
			allAdapter.notifyDataSetChanged();
			orderlist_Type = -1;
		} else if (currentTab == 1) {
			pageNo = unpaidScrollListener.getRequestPage();
			unpaidAdapter.notifyDataSetChanged();
			orderlist_Type = 0;
		} else if (currentTab == 2) {
			pageNo = shippingScrollListener.getRequestPage();
			shippingAdapter.notifyDataSetChanged();
			orderlist_Type = 1;
		} else if (currentTab == 3) {
			pageNo = allScrollListener2.getRequestPage();
			receivingAdapter.notifyDataSetChanged();
			orderlist_Type = 3;
		} else if (currentTab == 4) {
			pageNo = reviewScrollListener.getRequestPage();
			reviewAdapter.notifyDataSetChanged();
			orderlist_Type = 4;
		} 
 
		// The type doubles as the request code, so the response reaches the matching case of
		// onRequestSuccess.
		requestOrders(orderlist_Type, pageNo);
	} 
  
	/**
	 * Loads a tab only when its list is empty, so a tab that already has rows keeps them without a
	 * new request. Reselecting the current tab after the first load only refreshes the empty view.
	 */
	private void selectTab(int tab) {
		// The empty view is hidden first and shown again only by updateEmptyView, after data
		// arrives or a scroll ends.
		emptyLayout.setVisibility(View.GONE);
		if (firstLoad || tab != currentTab) {
			// currentTab is set before setCurrentItem because setCurrentItem can call
			// onPageSelected, and through it selectTab again. That nested call then sees the same
			// tab.
			currentTab = tab;
			viewPager.setCurrentItem(currentTab);
			if (currentTab == 0) {
				if (allOrders.size() == 0) {
					loadCurrentTab();
				}
			} else if (currentTab == 1) {
				if (unpaidOrders.size() == 0) {
					loadCurrentTab();
				}
			} else if (currentTab == 2) {
				if (shippingOrders.size() == 0) {
					loadCurrentTab();
				}
			} else if (currentTab == 3) {
				if (receivingOrders.size() == 0) {
					loadCurrentTab();
				}
			} else if (currentTab == 4) {
				if (reviewOrders.size() == 0) {
					loadCurrentTab();
				}
			} 


		} else {
			updateEmptyView();
		}
	}
 
	/**
	 * Every list request goes through here. It clears firstLoad, shows the shared loading layout
	 * and sends uid, page_size 10, pageNo and orderlist_Type as one JSON string under the data
	 * key.
	 */
	private void requestOrders(int orderlist_Type, int pageNo) {
		firstLoad = false;
		emptyLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cmd", ApiCommands.ORDER_LIST);

		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("uid", AppUtils.getUserId(getApplicationContext()));
		data.put("page_size", 10);
		data.put("pageNo", pageNo);
		data.put("orderlist_Type", orderlist_Type);
		params.put("data", JsonUtils.toJson(data));

		sendRequest(orderlist_Type, ApiUrls.BASE_URL, params);
	}

	/**
	 * Resets only the first three tabs (all, unpaid, shipping) to page 1 and sends three requests
	 * at once, each answered under its own type code. The receiving and review tabs keep their
	 * rows and pages. The loading layout is shared, so the first answer hides it while the others
	 * are still pending.
	 */
	private void reloadAllTabs() {
		allAdapter.clearData();
		unpaidAdapter.clearData();
		shippingAdapter.clearData();
		allScrollListener.setRequestPage(1);
		unpaidScrollListener.setRequestPage(1);
		shippingScrollListener.setRequestPage(1);

		int allPage = allScrollListener.getRequestPage();
		allAdapter.notifyDataSetChanged();
		requestOrders(-1, allPage);

		int unpaidPage = unpaidScrollListener.getRequestPage();
		unpaidAdapter.notifyDataSetChanged();
		requestOrders(0, unpaidPage);

		int shippingPage = shippingScrollListener.getRequestPage();
		shippingAdapter.notifyDataSetChanged();
		requestOrders(1, shippingPage);

	}

	/**
	 * Extends reloadAllTabs to the receiving and review tabs, for five requests in all. It is used
	 * after an order changes state.
	 */
	private void reloadAfterChange() {
		reloadAllTabs();
		receivingAdapter.clearData();
		reviewAdapter.clearData();
		allScrollListener2.setRequestPage(1);
		reviewScrollListener.setRequestPage(1);

		int receivingPage = allScrollListener2.getRequestPage();
		receivingAdapter.notifyDataSetChanged();
		requestOrders(3, receivingPage);

		int reviewPage = reviewScrollListener.getRequestPage();
		reviewAdapter.notifyDataSetChanged();
		requestOrders(4, reviewPage);
	}

	/**
	 * Returns the data object as an OrderTopBean only when the code field is the string "0". Any
	 * other code, bad JSON or a Gson failure returns null, and each list case then skips its
	 * update.
	 */
	private OrderTopBean parseOrderTop(String json) {
		Logger.logMessage(json);

		try {
			JSONObject jsonObject = new JSONObject(json);

			if (jsonObject.optString("code") != null && jsonObject.optString("code").equals("0")) {
				String jsonData = jsonObject.optString("data");
				if (jsonData != null) {
					OrderTopBean orderTopBean = new Gson().fromJson(jsonData,
							OrderTopBean.class);
					return orderTopBean;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Reads the pager's current item rather than currentTab, so the result matches the page
	 * actually shown. A list with no rows shows the empty layout; otherwise the layout is hidden.
	 */
	private void updateEmptyView() {
		if (viewPager != null) {
			switch (viewPager.getCurrentItem()) {
			case 0:
				if (allOrders.size() < 1) {
					uiHandler.sendEmptyMessage(1);
				} else {
					uiHandler.sendEmptyMessage(0);
				}
				break;
			case 1:
				if (unpaidOrders.size() < 1) {
					uiHandler.sendEmptyMessage(1);
				} else {
					uiHandler.sendEmptyMessage(0);
				}
				break;
			case 2:
				if (shippingOrders.size() < 1) {
					uiHandler.sendEmptyMessage(1);
				} else {
					uiHandler.sendEmptyMessage(0);
				}
				break;
			case 3:
				if (receivingOrders.size() < 1) {
					uiHandler.sendEmptyMessage(1);
				} else {
					uiHandler.sendEmptyMessage(0);
				}
				break;
			case 4:
				if (reviewOrders.size() < 1) {
					uiHandler.sendEmptyMessage(1);
				} else {
					uiHandler.sendEmptyMessage(0);
				}
				break;
			default:
				break;
			}
		}
	}
 
	@Override
	protected void onRequestSuccess(int requestCode, String result) {
		Logger.logMessage(result);
		// Hides the loading layout for every successful answer before dispatching on the request
		// code.
		loadingLayout.setVisibility(View.GONE);

		switch (requestCode) {
		// Code 87 answers the CANCEL_ORDER request sent from handlePayResponse. A result code of 0
		// reloads all five tabs; any other code shows the server's msg. A missing or non-numeric
		// code throws inside the try and is ignored, so nothing is shown.
		case 87:
			if (result != null) {
				JSONObject jobj;
				try {
					jobj = new JSONObject(result);
					int code = Integer.parseInt(jobj.optString("code"));
					if (code == 0) {
						Toast.makeText(getApplicationContext(), "取消订单成功！", Toast.LENGTH_SHORT).show();
						reloadAfterChange();
					}else{
						Toast.makeText(getApplicationContext(), jobj.optString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
				}
			}
			break;
		// Code 88 answers CONFIRM_RECEIPT from onConfirmReceipt. On success every tab reloads and
		// the pager moves to the review tab (index 4).
		case 88:
			if (result != null) {
				JSONObject jobj;
				try {
					jobj = new JSONObject(result);
					int code = Integer.parseInt(jobj.optString("code"));
					if (code == 0) {
						Toast.makeText(getApplicationContext(), "确认收货成功！", Toast.LENGTH_SHORT).show(); 
						reloadAfterChange();
						selectTab(4);
					}else{
						Toast.makeText(getApplicationContext(), jobj.optString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
				}
			}
			break;
		// Cases -1, 0, 1, 3 and 4 are list pages for tabs 0 to 4. Each case stores the server's
		// result count, page number and page count in that tab's paging listener, and it appends
		// only items the list does not already contain, so a page fetched twice adds no
		// duplicates. Example: result_count "23", pageNo "1" and pageCount "3" record page 1 of 3.
		// All three fields must be numeric text.
		case -1:
			OrderTopBean orderTopBean = parseOrderTop(result);
			if (orderTopBean != null) {
				allScrollListener.setResultCount(Integer.parseInt(orderTopBean.getOrders().getResult_count()));
				allScrollListener.setCurrentPage(Integer.parseInt(orderTopBean.getOrders().getPageNo()));
				allScrollListener.setPageCount(Integer.parseInt(orderTopBean.getOrders().getPageCount()));
				for (OrderDetailItemBean item : orderTopBean.getOrders().getOrder_list()) {
					if (!allOrders.contains(item)) {
						allOrders.add(item);
					}
				}
				updateEmptyView();
				allAdapter.notifyDataSetChanged(); 
				 
			}
			break;
		case 0:
			OrderTopBean orderTopBean2 = parseOrderTop(result);
			if (orderTopBean2 != null) {
				unpaidScrollListener.setResultCount(Integer.parseInt(orderTopBean2.getOrders().getResult_count()));
				unpaidScrollListener.setCurrentPage(Integer.parseInt(orderTopBean2.getOrders().getPageNo()));
				unpaidScrollListener.setPageCount(Integer.parseInt(orderTopBean2.getOrders().getPageCount()));
				for (OrderDetailItemBean item : orderTopBean2.getOrders().getOrder_list()) {
					if (!unpaidOrders.contains(item)) {
						unpaidOrders.add(item);
					}
				}
				updateEmptyView();
				unpaidAdapter.notifyDataSetChanged();
			}
			break;
		case 1:
			OrderTopBean orderTopBean3 = parseOrderTop(result);
			if (orderTopBean3 != null) {
				shippingScrollListener.setResultCount(Integer.parseInt(orderTopBean3.getOrders().getResult_count()));
				shippingScrollListener.setCurrentPage(Integer.parseInt(orderTopBean3.getOrders().getPageNo()));
				shippingScrollListener.setPageCount(Integer.parseInt(orderTopBean3.getOrders().getPageCount()));
				for (OrderDetailItemBean item : orderTopBean3.getOrders().getOrder_list()) {
					if (!shippingOrders.contains(item)) {
						shippingOrders.add(item);
					}
				}
				Logger.logValue("vp_crashList", (Object) (viewPager.getCurrentItem() + "," + shippingOrders.size()));
				updateEmptyView();
				shippingAdapter.notifyDataSetChanged();
			}
			break;
		case 3:
			OrderTopBean orderTopBean4 = parseOrderTop(result);
			if (orderTopBean4 != null) {
				allScrollListener2.setResultCount(Integer.parseInt(orderTopBean4.getOrders().getResult_count()));
				allScrollListener2.setCurrentPage(Integer.parseInt(orderTopBean4.getOrders().getPageNo()));
				allScrollListener2.setPageCount(Integer.parseInt(orderTopBean4.getOrders().getPageCount()));
				for (OrderDetailItemBean item : orderTopBean4.getOrders().getOrder_list()) {
					if (!receivingOrders.contains(item)) {
						receivingOrders.add(item);
					}
				}
				updateEmptyView();
				receivingAdapter.notifyDataSetChanged();
			}
			break;
		case 4:
			OrderTopBean orderTopBean5 = parseOrderTop(result);
			if (orderTopBean5 != null) {
				reviewScrollListener.setResultCount(Integer.parseInt(orderTopBean5.getOrders().getResult_count()));
				reviewScrollListener.setCurrentPage(Integer.parseInt(orderTopBean5.getOrders().getPageNo()));
				reviewScrollListener.setPageCount(Integer.parseInt(orderTopBean5.getOrders().getPageCount()));
				for (OrderDetailItemBean item : orderTopBean5.getOrders().getOrder_list()) {
					if (!reviewOrders.contains(item)) {
						reviewOrders.add(item);
					}
				}
				updateEmptyView();
				reviewAdapter.notifyDataSetChanged();
			}
			break;
		// Both order checks, for cancel and for pay, share one handler, which uses the returned
		// orderType to decide whether to go on.
		case cancelOrderCode:
		case payRequestCode:
			handlePayResponse(requestCode, result);
			break;
		case 123:
			refreshAll();
			break;
		default:
			break;
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();  
		// Paired with the MobclickAgent.onPause call in onPause.
		MobclickAgent.onResume(getApplicationContext());
		if(initialTabId != null){
			// Maps "gid" to the strip index as selectInitialTab does. The value is cleared so a later
			// resume does not jump tabs again.
			int gid = Integer.valueOf(initialTabId).intValue();
			tabStrip.setCurrentItem(gid >= 1 && gid <= 4 ? gid - 1 : 4);
			initialTabId = null;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(getApplicationContext());
	}
	
	/**
	 * Reads data.orderinfo.orderType from the check response. If any level is missing or the JSON
	 * is bad, the exception is printed and orderType stays 0, so the action goes ahead. A nonzero
	 * orderType instead reloads the first three tabs and shows the order-changed dialog, unless
	 * the activity is finishing.
	 */
	private void handlePayResponse(int requestCode, String result) {
		int orderType = 0;
		try {
			orderType = new JSONObject(result).optJSONObject("data").optJSONObject("orderinfo").optInt("orderType");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (orderType == 0) {
			if (requestCode == cancelOrderCode) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("cmd", ApiCommands.CANCEL_ORDER);
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("uid", userId);
				data.put("orderId", orderId);
				data.put("type", "1");
				params.put("data", JsonUtils.toJson(data));
				// Code 87 routes the answer to the cancel-result case. orderId is the one stored
				// by onCancelOrder.
				sendRequest(87, ApiUrls.BASE_URL, params);

			} else if (requestCode == payRequestCode) {
				// orderSn and goodsTotalPrice were stored by onPayOrder before the check request
				// was sent. They are kept as totalPrice and orderNo for a retry after a failed payment.
				totalPrice = Double.valueOf(goodsTotalPrice);
				orderNo = orderSn;
				// The chooser receives the price as the string it was given and the order number
				// as both order_sn and orderName.
				Intent intent = new Intent(OrderListActivity.this, PayWayChooserActivity.class);
				intent.putExtra("totalGoodsPrice", goodsTotalPrice);
				intent.putExtra("order_sn", orderSn);
				intent.putExtra("orderName", orderSn);
				startActivity(intent);
			}
		} else {
			// The dialog is shown only while the activity is not finishing.
			if (!isFinishing()) {
				reloadAllTabs();
				DialogUtils.showDialog(OrderListActivity.this, R.string.wxtip, R.string.order_changed,
						R.string.dialog_ok, 0, 0, null, null, null);
			}
		}
	}

	/**
	 * Acts only while the loading layout is showing. A failure that arrives after another response
	 * has already hidden it shows no toast.
	 */
	@Override
	protected void onRequestFailure(int requestCode, String error) {
		if (loadingLayout != null && loadingLayout.isShown()) {
			loadingLayout.setVisibility(View.GONE);
			Toast.makeText(this, "未读取到数据", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onRequestFinish(int requestCode) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_layout:
			finish();
			break;
		// Closes this activity and the tracked order, cart, account and product activities. It
		// then asks MainActivity, if one is still held, to switch to its tab 1.
		case R.id.order_empty:
			finish();
			ActivityHolder.finishOrderActivities();
			ActivityHolder.finishCartActivities();
			ActivityHolder.finishAccountActivities();
			ActivityHolder.finishProductActivities();
			MainActivity mainActivity = ActivityHolder.getMainActivity();
			if (mainActivity != null) {
				mainActivity.switchTab(1,false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * While the pager is dragged or settling, the empty view is hidden so it does not show over a
	 * moving page. Once the pager is idle the view is recomputed, but only if the page shown is
	 * the selected tab and nothing is loading.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		if (state != ViewPager.SCROLL_STATE_IDLE) {
			emptyLayout.setVisibility(View.GONE);
		} else if (currentTab == viewPager.getCurrentItem()
				&& (loadingLayout == null || !loadingLayout.isShown())) {
			updateEmptyView();
		}

	}

	@Override
	public void onPageScrolled(int position, float offset, int margin) {

	}

	/**
	 * Every page change, by swipe or by setCurrentItem, goes through selectTab, which may start
	 * the first load for that tab.
	 */
	@Override
	public void onPageSelected(int index) {
		selectTab(index);

	}

	/**
	 * Shows the loading layout and sends CONFIRM_RECEIPT with code 88 only after the dialog's
	 * confirm button is pressed.
	 */
	@Override
	public void onConfirmReceipt(final String orderId, final String userId, final int index) {
		selectedIndex = index;
		DialogUtils.showDialog(OrderListActivity.this, null,
				"确认收货？", getString(R.string.dialog_ok), null,
				getString(R.string.dialog_cancel), new View.OnClickListener() {
					@Override
					public void onClick(View view) { 
						loadingLayout.setVisibility(View.VISIBLE);
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("cmd", ApiCommands.CONFIRM_RECEIPT);

						HashMap<String, Object> data = new HashMap<String, Object>();
						data.put("uid", userId);
						data.put("orderId", orderId);
						data.put("type", "1");
						params.put("data", JsonUtils.toJson(data));
						sendRequest(88, ApiUrls.BASE_URL,
								params);
					}
				}, null, null);

	}

	/**
	 * Cancelling takes two requests. This one sends an order check with code 100, and
	 * handlePayResponse sends CANCEL_ORDER with code 87 only if the check reports orderType 0.
	 * orderId is stored here for that second request.
	 */
	@Override
	public void onCancelOrder(final String orderId, final String userId, int index) {
		DialogUtils.showDialog(OrderListActivity.this, null,
				"确认取消订单吗？", getString(R.string.dialog_ok), null,
				getString(R.string.dialog_cancel), new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						loadingLayout.setVisibility(View.VISIBLE);
						OrderListActivity.this.orderId = orderId;
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("cmd", ApiCommands.ORDER_ACTION);
						HashMap<String, Object> data = new HashMap<String, Object>();
						data.put("ver", AppContext.getApiVer());
						data.put("app_type", "1");
						data.put("uid", userId);
						data.put("orderId", orderId);
						params.put("data", JsonUtils.toJson(data));
						sendRequest(cancelOrderCode, ApiUrls.BASE_URL, params);
					}
				}, null, null);

	}

	/**
	 * Stores the order id, number and price before sending the order check with code 101, and
	 * handlePayResponse reads them back to open the payment chooser. The next action overwrites
	 * these fields, so only one pending payment is tracked.
	 */
	@Override
	public void onPayOrder(final String orderId, final String userId, final int index, final String goodsTotalPrice, final String orderSn) {
		OrderListActivity.this.orderId = orderId;
		OrderListActivity.this.orderSn = orderSn;
		OrderListActivity.this.goodsTotalPrice = goodsTotalPrice;
		loadingLayout.setVisibility(View.VISIBLE);
		OrderListActivity.this.orderId = orderId;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cmd", ApiCommands.ORDER_ACTION);
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("ver", AppContext.getApiVer());
		data.put("app_type", "1");
		data.put("uid", userId);
		data.put("orderId", orderId);
		params.put("data", JsonUtils.toJson(data));
		sendRequest(payRequestCode, ApiUrls.BASE_URL, params); 
	}
 
	private void refreshAll() {
		reloadAllTabs();
	}

	/**
	 * Called when PayHelper reports a changed order. Only the first three tabs are reloaded.
	 */
	@Override
	public void onOrderChanged(String orderNo, String zhifuMethod, String totalPrice) {
		refreshAll(); 
	}

	/**
	 * On success it only shows the result page. On failure it opens the page for a result, so a
	 * RESULT_OK return reaches onActivityResult with code 101 and retries the payment.
	 */
	@Override
	public void onPayResult(boolean success) {
		Intent intent = new Intent(OrderListActivity.this, PayResultActivity.class);
		intent.putExtra("success", success);
		if (success) {
			startActivity(intent);
		} else {
			startActivityForResult(intent, payRequestCode);
		}

	}

	/**
	 * Ignores any result other than RESULT_OK. The qrsh and qxdd extras, each paired with an index
	 * other than -1, reload all five tabs and return, and qrsh also moves to the review tab.
	 * Otherwise code 100 reloads the first three tabs, and code 101 pays again with the totalPrice
	 * and orderNo kept by handlePayResponse.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){ 
			if(data != null){
				if(data.getBooleanExtra("qrsh", false)){
					int index = data.getIntExtra("index", -1);
					if(index != -1){
						reloadAfterChange();
						selectTab(4);  
						return;
					}
				}
				if(data.getBooleanExtra("qxdd", false)) {
					int index = data.getIntExtra("index", -1);
					if(index != -1){
						reloadAfterChange();
						return;
					}
				}
			}
			switch (requestCode) {
			case cancelOrderCode:
				reloadAllTabs(); 
				break;
			case payRequestCode:
				new PayHelper(OrderListActivity.this, OrderListActivity.this).pay(0, totalPrice, orderNo, orderNo);
				break;
			default:
				break;
			} 
		}
	}

}

/*
 * Shows the signed-in user's orders in five swipeable tabs, each a ListView with its own backing
 * list, adapter and endless-scroll pager, and lets the user cancel, pay for or confirm receipt of
 * an order. Selecting a tab requests the first page only when that tab's list is empty, and
 * further pages are requested as the list scrolls. Each page request uses the server's list type
 * as its action id, so onRequestSuccess routes the reply back to the matching tab's list and
 * pager. Successful cancel, receipt or payment replies clear the tabs and reload them from the
 * first page.
 */
package com.valvato.wzhouhui.ui.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.BaseNetActivity;
import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.MainApplication;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.api.ApiCommands;
import com.valvato.wzhouhui.support.network.ActivityTracker;
import com.valvato.wzhouhui.util.ApiUtils;
import com.valvato.wzhouhui.util.UserSession;
import com.valvato.wzhouhui.modelPersonal.adapter.TabPagerAdapter;
import com.valvato.wzhouhui.modelPersonal.adapter.OrderListAdapter;
import com.valvato.wzhouhui.bean.OrderDetailItemBean;
import com.valvato.wzhouhui.modelCart.bean.OrderTopBean;
import com.valvato.wzhouhui.model.cart.activity.PayResultActivity;
import com.valvato.wzhouhui.suppot.PaymentHelper;
import com.valvato.wzhouhui.logic.widget.CategoryTabStrip;
import com.valvato.wzhouhui.logic.widget.EndlessScrollListener;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 我的订单<br>
 * 我的订单 UI交互界面
 */
public class MyOrder extends BaseNetActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
		OrderListAdapter.CancelOrderListener, OrderListAdapter.ConfirmReceiptListener, PaymentHelper.PaymentCallback {
	
	/**
	 * Tab strip that drives the pager; it is wired to mViewPager in onCreate, and onResume selects
	 * a tab on it directly.
	 */
	private CategoryTabStrip mTabWidget;
	/**
	 * Index of the selected tab; -1 means no tab has been chosen yet, so the first selectTab call
	 * always runs.
	 */
	private int mCurrentTab = -1;
	private ViewPager mViewPager;
	private TabPagerAdapter mPageAdapter;
	private ArrayList<View> pagerView;
	ListView orderAllListView;
	ListView orderNoPayListView;
	ListView orderNotRecodListView;
	ListView orderRecodListView;
	ListView orderAllRateListView;
	View mEmptyHintLayout;
	View loadingView;
	
	private TextView leftTitle;
	private View backButton;
	private Button orderEmppty;
	
	private OrderListAdapter allOrderAdapter;
	private OrderListAdapter notPayAdapter;
	private OrderListAdapter notRecodAdapter;
	private OrderListAdapter recodAdapter;
	private OrderListAdapter allRateAdapter;
	
	private EndlessScrollListener allloadMoreListener;
	private EndlessScrollListener notPayloadMoreListener;
	private EndlessScrollListener notRecodloadMoreListener;
	private EndlessScrollListener recodloadMoreListener;
	private EndlessScrollListener AllRateloadMoreListener;
	/**
	 * Backing lists for the five tabs, passed to the adapters when they are built; replies append
	 * to them and updateEmptyState reads their sizes.
	 */
	private ArrayList<OrderDetailItemBean> allOrdersList = new ArrayList<OrderDetailItemBean>();
	private ArrayList<OrderDetailItemBean> notPayOrdersList = new ArrayList<OrderDetailItemBean>();
	private ArrayList<OrderDetailItemBean> notRecodOrdersList = new ArrayList<OrderDetailItemBean>();
	private ArrayList<OrderDetailItemBean> recodOrdersList = new ArrayList<OrderDetailItemBean>();
	private ArrayList<OrderDetailItemBean> allRateOrdersList = new ArrayList<OrderDetailItemBean>();
	private int confirmPosition;
	private int cancelPosition;
	/**
	 * Raw tab code from the launching intent, parsed as an integer in onCreate and cleared after
	 * the first onResume.
	 */
	private String gid = null;
	
	
	/**
	 * Launches this screen with the given code stored under the "gid" extra, which onCreate reads
	 * to choose the starting tab.
	 */
	public static void start(Context c,String status){
		Intent it = new Intent(c, MyOrder.class);
		it.putExtra("gid", status);
		c.startActivity(it);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order);
		gid = getIntent().getStringExtra("gid");
		
		mTabWidget = (CategoryTabStrip) findViewById(R.id.category_strip);
		backButton = findViewById(R.id.left_layout);
		backButton.setOnClickListener(this);
		leftTitle = (TextView) findViewById(R.id.left_title);
		leftTitle.setText("我的订单");
		
		mEmptyHintLayout = findViewById(R.id.empty_layout);
		mViewPager = (ViewPager) findViewById(R.id.vp_crashList);
		loadingView = findViewById(R.id.loading_layout_my_order);
		loadingView.setVisibility(View.GONE);
		
		orderEmppty = (Button)findViewById(R.id.order_empty);
		orderEmppty.setOnClickListener(this);
		// The five lists are built the same way: full size, a 40-pixel tinted divider, no scroll
		// bars, each with its own paging listener and adapter over its own list.
		orderAllListView = new ListView(this);
		orderAllListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		orderAllListView.setDivider(new ColorDrawable(Color.parseColor("#F0F3F5")));
		orderAllListView.setDividerHeight(40);
		orderAllListView.setVerticalScrollBarEnabled(false);
		orderAllListView.setFastScrollEnabled(false);
		orderAllListView.setCacheColorHint(0);
		// init is called before the listener is attached, so paging state exists before the first
		// scroll event.
		allloadMoreListener = new PagingScrollListener();
		allloadMoreListener.init();
		allOrderAdapter = new OrderListAdapter(this, allOrdersList, this, this);
		orderAllListView.setOnScrollListener(allloadMoreListener);
		orderAllListView.setAdapter(allOrderAdapter);
		
		
		orderNoPayListView = new ListView(this);
		orderNoPayListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		orderNoPayListView.setDivider(new ColorDrawable(Color.parseColor("#F0F3F5")));
		orderNoPayListView.setDividerHeight(40);
		orderNoPayListView.setVerticalScrollBarEnabled(false);
		orderNoPayListView.setFastScrollEnabled(false);
		orderNoPayListView.setCacheColorHint(0);
		notPayloadMoreListener = new PagingScrollListener();
		notPayloadMoreListener.init();
		notPayAdapter = new OrderListAdapter(this, notPayOrdersList, this, this);
		// Only the unpaid tab registers the cancel callback here.
		notPayAdapter.setCancelOrderListener(this);
		orderNoPayListView.setOnScrollListener(notPayloadMoreListener);
		orderNoPayListView.setAdapter(notPayAdapter);
		
		
		orderNotRecodListView = new ListView(this);
		orderNotRecodListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		orderNotRecodListView.setDivider(new ColorDrawable(Color.parseColor("#F0F3F5")));
		orderNotRecodListView.setDividerHeight(40);
		orderNotRecodListView.setVerticalScrollBarEnabled(false);
		orderNotRecodListView.setFastScrollEnabled(false);
		orderNotRecodListView.setCacheColorHint(0);
		notRecodloadMoreListener = new PagingScrollListener();
		notRecodloadMoreListener.init();
		notRecodAdapter = new OrderListAdapter(this, notRecodOrdersList, this, this);
		orderNotRecodListView.setOnScrollListener(notRecodloadMoreListener);
		orderNotRecodListView.setAdapter(notRecodAdapter);
		
		
		orderRecodListView = new ListView(this);
		orderRecodListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		orderRecodListView.setDivider(new ColorDrawable(Color.parseColor("#F0F3F5")));
		orderRecodListView.setDividerHeight(40);
		orderRecodListView.setVerticalScrollBarEnabled(false);
		orderRecodListView.setFastScrollEnabled(false);
		orderRecodListView.setCacheColorHint(0);
		recodloadMoreListener = new PagingScrollListener();
		recodloadMoreListener.init();
		recodAdapter = new OrderListAdapter(this, recodOrdersList, this, this);
		orderRecodListView.setOnScrollListener(recodloadMoreListener);
		// Only the awaiting-receipt tab registers the confirm-receipt callback.
		recodAdapter.setConfirmReceiptListener((OrderListAdapter.ConfirmReceiptListener) this);
		orderRecodListView.setAdapter(recodAdapter);
		
		orderAllRateListView = new ListView(this);
		orderAllRateListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		orderAllRateListView.setDivider(new ColorDrawable(Color.parseColor("#F0F3F5")));
		orderAllRateListView.setDividerHeight(40);
		orderAllRateListView.setVerticalScrollBarEnabled(false);
		orderAllRateListView.setFastScrollEnabled(false);
		orderAllRateListView.setCacheColorHint(0);
		AllRateloadMoreListener = new PagingScrollListener();
		AllRateloadMoreListener.init();
		allRateAdapter = new OrderListAdapter(this, allRateOrdersList, this, this);
		orderAllRateListView.setOnScrollListener(AllRateloadMoreListener);
		orderAllRateListView.setAdapter(allRateAdapter);
		
		// Insertion order here fixes the tab index used everywhere else: 0 all, 1 unpaid, 2
		// awaiting shipment, 3 awaiting receipt, 4 awaiting review.
		pagerView = new ArrayList<View>();
		pagerView.add(orderAllListView);
		pagerView.add(orderNoPayListView);
		pagerView.add(orderNotRecodListView);
		pagerView.add(orderRecodListView);
		pagerView.add(orderAllRateListView);
		
		mPageAdapter = new TabPagerAdapter(pagerView, new String[]{"全部", "待付款","待发货","待收货","待评价"});
		
		mViewPager.setAdapter(mPageAdapter);
		mTabWidget.setupWithViewPager(mViewPager, this);
		// Maps the launch code to a tab. Null or 1 opens tab 0, 2 opens 1, 3 opens 2, 4 opens 3,
		// and any other number opens tab 4; for example "3" selects tab 2.
		if(gid != null && Integer.parseInt(gid)!= 1){
			if(Integer.parseInt(gid)== 2){
				selectTab(1);
			}else if(Integer.parseInt(gid)== 3){
				selectTab(2);
			}else if(Integer.parseInt(gid)== 4){
				selectTab(3);
			}else{
				selectTab(4);
			}
			
		}else{
			selectTab(0);
		}
		

	}
	
	// Maps the current tab to the server's order list type and requests its next page.
	public final void refreshCurrentTab() {
		// Server list types per tab are -1, 0, 1, 3 and 4; there is no type 2, so tab 3 sends 3.
		int orderType = -1;
		int pageNo = 1;
		if(mCurrentTab == 0){
			pageNo = allloadMoreListener.getNextPage();
			allOrderAdapter.notifyDataSetChanged();
			orderType = -1;
		}else if(mCurrentTab == 1){
			pageNo = notPayloadMoreListener.getNextPage();
			notPayAdapter.notifyDataSetChanged();
			orderType = 0;
		}else if(mCurrentTab == 2){
			pageNo = notRecodloadMoreListener.getNextPage();
			notRecodAdapter.notifyDataSetChanged();
			orderType = 1;
		}else if(mCurrentTab ==3){
			pageNo = recodloadMoreListener.getNextPage();
			recodAdapter.notifyDataSetChanged();
			orderType = 3;
		}else if(mCurrentTab == 4){
			pageNo = AllRateloadMoreListener.getNextPage();
			allRateAdapter.notifyDataSetChanged();
			orderType = 4;
		}
		// If mCurrentTab is still outside 0..4, this requests type -1 with page 1.
		loadOrders(orderType, pageNo);
	}
	
	/**
	 * Stays true until the first request goes out, so the first selectTab call is never skipped as
	 * a repeat.
	 */
	boolean firstLoad = true;
	
	private void selectTab(int index) {
		mEmptyHintLayout.setVisibility(View.GONE);
		// Re-selecting the shown tab after loading has started only refreshes the empty hint and
		// does not request again.
		if (!firstLoad && index == mCurrentTab) {
			updateEmptyState();
			return;
		}
		mCurrentTab = index;
		// Moving the pager keeps it in step with selections made in code, such as the launch tab
		// or the jump to tab 4 after receipt is confirmed.
		mViewPager.setCurrentItem(mCurrentTab);
		if(mCurrentTab ==0){
			// A tab that already holds orders keeps them; only an empty tab triggers a request for
			// its next page.
			if(allOrdersList.size()!= 0){
				
			}else{
				refreshCurrentTab();
			}
		}else if(mCurrentTab ==1){
			if(notPayOrdersList.size()!=0){
				
			}else{
				refreshCurrentTab();
			}
		}else if(mCurrentTab == 2){
			if(notRecodOrdersList.size()!=0){
				
			}else{
				refreshCurrentTab();
			}
		}else if(mCurrentTab ==3){
			if(recodOrdersList.size()!=0){
				
			}else{
				refreshCurrentTab();
			}
		}else if(mCurrentTab == 4){
			if(allRateOrdersList.size()!=0){
				
			}else{
				refreshCurrentTab();
			}
		}
	}
	
	/**
	 * Builds one list request: ten orders per page for the given user, page and list type. The
	 * list type doubles as the action id, so the reply lands in the matching case of
	 * onRequestSuccess.
	 */
	private void loadOrders(int orderType, int pageNo) {
		firstLoad = false;
		mEmptyHintLayout.setVisibility(View.GONE);
		// The loading view stays up until a success or failure callback hides it;
		// onPageScrollStateChanged also checks it to avoid showing the empty hint while a load is
		// pending.
		loadingView.setVisibility(View.VISIBLE);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cmd", ApiCommands.ORDER_LIST);

		HashMap<String, Object> d = new HashMap<String, Object>();
		d.put("uid", UserSession.getUid(getApplicationContext()));
		d.put("page_size", 10);
		d.put("pageNo", pageNo);
		d.put("orderlist_Type", orderType);
		d.put("ver", MainApplication.getVersionName());
		String data = ApiUtils.toJson(d);
		params.put("data", data);
		sendRequest(orderType, "https://www.shop.example/api/index.php", params);
	}
	
	/**
	 * Clears tabs 0 to 2, resets their pagers and sends three first-page requests back to back,
	 * with action ids -1, 0 and 1.
	 */
	private void reloadFirstThreeTabs() {
		allOrderAdapter.clear();
		notPayAdapter.clear();
		notRecodAdapter.clear();
		allloadMoreListener.reset();
		notPayloadMoreListener.reset();
		notRecodloadMoreListener.reset();
		int pageNo = 1;
		pageNo = allloadMoreListener.getNextPage();
		allOrderAdapter.notifyDataSetChanged();
		loadOrders(-1, pageNo);
		
		pageNo = notPayloadMoreListener.getNextPage();
		notPayAdapter.notifyDataSetChanged();
		loadOrders(0, pageNo);
		
		pageNo = notRecodloadMoreListener.getNextPage();
		notRecodAdapter.notifyDataSetChanged();
		loadOrders(1, pageNo);
	}
	
	/**
	 * Despite the name, this reloads all five tabs: it calls reloadFirstThreeTabs first, then does
	 * the same for tabs 3 and 4 with action ids 3 and 4.
	 */
	private void reloadLastTwoTabs(){
		reloadFirstThreeTabs();
		recodAdapter.clear();
		allRateAdapter.clear();
		recodloadMoreListener.reset();
		AllRateloadMoreListener.reset();
		int pageNo = 1;
		pageNo = recodloadMoreListener.getNextPage();
		recodAdapter.notifyDataSetChanged();
		loadOrders(3, pageNo);
		
		pageNo = AllRateloadMoreListener.getNextPage();
		allRateAdapter.notifyDataSetChanged();
		loadOrders(4, pageNo);
	}

	/**
	 * Returns the parsed page only when the reply's "code" is exactly "0"; any other code, or a
	 * JSON or Gson failure, yields null, and callers then leave the tab unchanged.
	 */
	private static OrderTopBean parseOrderTop(String jsStr) {
		OrderTopBean root = null;
		try {
			JSONObject js = new JSONObject(jsStr);
			String code = js.optString("code");
			if (code == null || !code.equals("0")) {
				return null;
			}

			String dataString = js.optString("data");
			if (dataString != null) {
				Gson gson = new Gson();
				root = gson.fromJson(dataString, OrderTopBean.class);
			}
		} catch (Exception e) {

		}
		return root;
	}
	
	/**
	 * Pager used by every tab; reaching the end of a list calls refreshCurrentTab, which asks for
	 * the selected tab's next page.
	 */
	final class PagingScrollListener extends EndlessScrollListener {
		@Override
		public final void onLoadMore() {
			refreshCurrentTab();
		}

		@Override
		public final void onLoadEnd() {
		}
	}
	
	/**
	 * Reads the pager's visible page rather than mCurrentTab, and posts message 1 to
	 * messageHandler when that page's list is empty, message 0 otherwise.
	 */
	private void updateEmptyState() {
		if (mViewPager != null) {
			switch (mViewPager.getCurrentItem()) {
			case 0:
				if (allOrdersList.size() <= 0) {
					messageHandler.sendEmptyMessage(1);
				} else {
					messageHandler.sendEmptyMessage(0);
				}
				break;
			case 1:
				if (notPayOrdersList.size() <= 0) {
					messageHandler.sendEmptyMessage(1);
				} else {
					messageHandler.sendEmptyMessage(0);
				}
				break;
			case 2:
				if (notRecodOrdersList.size() <= 0) {
					messageHandler.sendEmptyMessage(1);
				} else {
					messageHandler.sendEmptyMessage(0);
				}
				break;
			case 3:
				if (recodOrdersList.size() <= 0) {
					messageHandler.sendEmptyMessage(1);
				} else {
					messageHandler.sendEmptyMessage(0);
				}
				break;
			case 4:
				if (allRateOrdersList.size() <= 0) {
					messageHandler.sendEmptyMessage(1);
				} else {
					messageHandler.sendEmptyMessage(0);
				}
				break;
			default:
				break;
			}

		}
	}
	
	/**
	 * Receives the empty-state messages from updateEmptyState.
	 */
	private Handler messageHandler = new MessageHandler(this);

	@Override
	protected final void onRequestSuccess(int actionId, String jsStr) {
		loadingView.setVisibility(View.GONE);
		
		switch (actionId) {
		// Action 123 is the payment report sent from onPaySuccess; once it returns, tabs 0 to 2
		// are rebuilt from the first page.
		case 123:
			reloadFirstThreeTabs();
			break;
		// Action 87 carries the cancel-order reply. A non-zero code shows the server's "msg" text;
		// zero reloads every tab. A code that is not an integer throws and is swallowed, so
		// nothing changes.
		case 87:
			if(jsStr == null){
				break;
			}
			try {
				JSONObject json = new JSONObject(jsStr);
				int code = Integer.parseInt(json.optString("code"));
				if(code != 0){
					Toast.makeText(getApplicationContext(), json.optString("msg"), Toast.LENGTH_SHORT).show();
					break;
				}else{
					Toast.makeText(getApplicationContext(), "取消订单成功！", Toast.LENGTH_SHORT).show();
					reloadLastTwoTabs();
					break;
				}			
			} catch (Exception e) {
			}
			break;
		// Action 88 carries the confirm-receipt reply; on success every tab is reloaded and the
		// view jumps to the awaiting-review tab.
		case 88:
			if(jsStr == null){
				break;
			}
			try {
				JSONObject json = new JSONObject(jsStr);
				int code = Integer.parseInt(json.optString("code"));
				if(code != 0){
					Toast.makeText(getApplicationContext(), json.optString("msg"), Toast.LENGTH_SHORT).show();
					break;
				}else{
					Toast.makeText(getApplicationContext(), "确认收货成功！", Toast.LENGTH_SHORT).show();
					reloadLastTwoTabs();
					selectTab(4);
					break;
				}			
			} catch (Exception e) {
			}
			break;
		// Actions -1, 0, 1, 3 and 4 are page replies for the tab with that list type. Each copies
		// the result count, page number and page count into that tab's pager, then appends orders.
		case -1:{
			OrderTopBean top = parseOrderTop(jsStr);
			if(top == null){
				break;
			}else{
				allloadMoreListener.setResultCount(Integer.parseInt(top.getOrders().getResult_count()));
				allloadMoreListener.setPageNo(Integer.parseInt(top.getOrders().getPageNo()));
				allloadMoreListener.setPageCount(Integer.parseInt(top.getOrders().getPageCount()));
				for(OrderDetailItemBean item : top.getOrders().getOrder_list()){
					// Items already present, judged by the bean's equals, are skipped, so a page
					// that arrives twice does not duplicate rows.
					if(!allOrdersList.contains(item)){
						allOrdersList.add(item);
					}
				}
				updateEmptyState();
				allOrderAdapter.notifyDataSetChanged();
			}
		}
		break;
		case 0:{
			OrderTopBean top = parseOrderTop(jsStr);
			if(top == null){
				break;
			}else{
				notPayloadMoreListener.setResultCount(Integer.parseInt(top.getOrders().getResult_count()));
				notPayloadMoreListener.setPageNo(Integer.parseInt(top.getOrders().getPageNo()));
				notPayloadMoreListener.setPageCount(Integer.parseInt(top.getOrders().getPageCount()));
				for(OrderDetailItemBean item : top.getOrders().getOrder_list()){
					if(!notPayOrdersList.contains(item)){
						notPayOrdersList.add(item);
					}
				}
				updateEmptyState();
				notPayAdapter.notifyDataSetChanged();
			}
		}
		break;
		case 1:{
			OrderTopBean top = parseOrderTop(jsStr);
			if(top == null){
				break;
			}else{
				notRecodloadMoreListener.setResultCount(Integer.parseInt(top.getOrders().getResult_count()));
				notRecodloadMoreListener.setPageNo(Integer.parseInt(top.getOrders().getPageNo()));
				notRecodloadMoreListener.setPageCount(Integer.parseInt(top.getOrders().getPageCount()));
				for(OrderDetailItemBean item : top.getOrders().getOrder_list()){
					if(!notRecodOrdersList.contains(item)){
						notRecodOrdersList.add(item);
					}
				}
				updateEmptyState();
				notRecodAdapter.notifyDataSetChanged();
			}
		}
		break;
		case 3:{
			OrderTopBean top = parseOrderTop(jsStr);
			if(top == null){
				break;
			}else{
				recodloadMoreListener.setResultCount(Integer.parseInt(top.getOrders().getResult_count()));
				recodloadMoreListener.setPageNo(Integer.parseInt(top.getOrders().getPageNo()));
				recodloadMoreListener.setPageCount(Integer.parseInt(top.getOrders().getPageCount()));
				for(OrderDetailItemBean item : top.getOrders().getOrder_list()){
					if(!recodOrdersList.contains(item)){
						recodOrdersList.add(item);
					}
				}
				updateEmptyState();
				recodAdapter.notifyDataSetChanged();
			}
		}
		break;
		case 4:{
			OrderTopBean top = parseOrderTop(jsStr);
			if(top == null){
				break;
			}else{
				AllRateloadMoreListener.setResultCount(Integer.parseInt(top.getOrders().getResult_count()));
				AllRateloadMoreListener.setPageNo(Integer.parseInt(top.getOrders().getPageNo()));
				AllRateloadMoreListener.setPageCount(Integer.parseInt(top.getOrders().getPageCount()));
				for(OrderDetailItemBean item : top.getOrders().getOrder_list()){
					if(!allRateOrdersList.contains(item)){
						allRateOrdersList.add(item);
					}
				}
				updateEmptyState();
				allRateAdapter.notifyDataSetChanged();
			}
		}
		break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(getApplicationContext());
		// Only when the screen was opened with a launch code does the tab strip get told the
		// chosen tab, once; clearing gid stops later resumes from doing it again.
		if(gid != null){
			mTabWidget.selectTab(mCurrentTab);
			gid = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(getApplicationContext());
	}

	@Override
	protected final void onRequestFailure(int actionId, String message) {
		// The message shows only when a load was visibly in progress, so a failed request with the
		// loading view already hidden stays silent.
		if (loadingView != null && loadingView.isShown()) {
			loadingView.setVisibility(View.GONE);
			Toast.makeText(this, "未读取到数据", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected final void onRequestFinished() {
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_layout:
			finish();
			break;
		// The empty-list button closes this screen and the tracked payment, order, goods, cart and
		// mine screens, then switches the main screen to tab 1 if it is still open.
		case R.id.order_empty:
			finish();
			ActivityTracker.finishPaymentActivities();
			ActivityTracker.finishOrderActivities();
			ActivityTracker.finishGoodsActivities();
			ActivityTracker.finishCartActivities();
			ActivityTracker.finishMineActivities();
			MainActivity home = ActivityTracker.getMainActivity();
			if(home != null){
				home.switchTab(1);
			}
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// The empty hint is hidden while a swipe is under way and recomputed when the pager
		// settles on the selected tab, unless a load is still showing.
		if(state != ViewPager.SCROLL_STATE_IDLE){
			mEmptyHintLayout.setVisibility(View.GONE);
		}else{
			if(mCurrentTab == mViewPager.getCurrentItem()){
				if(loadingView != null && loadingView.isShown()){
					
				}else{
					updateEmptyState();
				}
			}
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Swipes and tab taps both land here, so they follow the same load-if-empty rule as
		// selectTab.
		selectTab(position);
		
	}

	@Override
	public final void confirmReceipt(String orderid, String order_sn ,int position) {
		// The dialog's confirm handler receives the order id and serial; the reply is handled as
		// action 88 in onRequestSuccess.
		confirmPosition = position;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认收货？");
		builder.setPositiveButton("确认", new ConfirmReceiptDialogListener(this, order_sn, orderid));
		builder.setNegativeButton("取消", new ConfirmReceiptCancelListener(this));
		builder.create().show();
		
	}

	@Override
	public final void cancelOrder(String orderid, String order_sn ,int position) {
		// The dialog's confirm handler receives the order id and serial; the reply is handled as
		// action 87 in onRequestSuccess.
		cancelPosition = position;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认取消订单吗？");
		builder.setPositiveButton("确认", new CancelOrderDialogListener(this, order_sn, orderid));
		builder.setNegativeButton("取消", new CancelOrderCancelListener(this));
		
		builder.create().show();
	}

	@Override
	public final void payOrder(String order_sn, int postion) {
		// Price and serial come from the tapped row only on tabs 0 and 1; on other tabs the amount
		// stays 0.00 and the passed serial is used. For example, a row priced "25.50" on tab 1
		// pays 25.5 under that row's serial.
		PaymentHelper mPaymentHelper = new PaymentHelper(this, this);
		double totalAmount = 0.00;
		String orderId = order_sn;
		String resultId;
		if(mCurrentTab == 0){
			totalAmount = Double.parseDouble(allOrdersList.get(postion).getTotalprice());
			orderId = allOrdersList.get(postion).getOrderSn();
		}else if(mCurrentTab == 1){
			totalAmount = Double.parseDouble(notPayOrdersList.get(postion).getTotalprice());
			orderId = notPayOrdersList.get(postion).getOrderSn();
		}
		resultId = orderId;
		// The amount and serial are kept so a failed payment can be retried from onActivityResult
		// without the row.
		currentPrice = totalAmount;
		pendingOrderSn = order_sn;
		currentOrderSn = orderId;
		mPaymentHelper.pay(0,totalAmount, orderId, resultId);
	}
	
	private double currentPrice;
	private String pendingOrderSn;
	private String currentOrderSn;

	@Override
	public final void onPaySuccess(final String orderId, String orderSn, String transaction_ids) {
		// Reports a completed payment to the server with a fixed pay method; the reply arrives as
		// action 123.
		loadingView.setVisibility(View.VISIBLE);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cmd", "user.orderPay");
		HashMap<String, Object> d = new HashMap<String, Object>();
		d.put("ver", MainApplication.getVersionName());
		d.put("uid", userId);
		d.put("orderId", orderId);
		d.put("transaction_number", transaction_ids);
		d.put("order_sn", orderSn);
		d.put("pay_method", "alipay");
		String data = ApiUtils.toJson(d);
		params.put("data", data);
		sendRequest(123, "https://www.shop.example/api/index.php", params);
	}

	@Override
	public final void onPayResult(boolean flag) {
		Intent it = new Intent(MyOrder.this, PayResultActivity.class);
		it.putExtra("success", flag);
		// A failed payment opens the result screen for request 101, so its OK result triggers a
		// retry; a success opens it without waiting for a result.
		if(flag){
			startActivity(it);
		}else{
			startActivityForResult(it, 101);
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results act. The "qrsh" and "qxdd" flags, each with an index other than -1, are
		// checked before the request code, and they return early.
		if(resultCode == RESULT_OK){
			if(data != null){
				// This flag reloads every tab and shows the awaiting-review tab, the same as a
				// confirmed receipt.
				if(data.getBooleanExtra("qrsh", false) && data.getIntExtra("index", -1)!= -1){
					reloadLastTwoTabs();
					selectTab(4);
					return;
				}
				if(data.getBooleanExtra("qxdd", false) && data.getIntExtra("index", -1)!= -1){
					reloadLastTwoTabs();
					return;
				}
			}
			switch (requestCode) {
			// Request 100 rebuilds tabs 0 to 2, while 101 pays again with the amount and serial
			// stored by payOrder, using the serial for both ids.
			case 100:
				reloadFirstThreeTabs();
				break;
			case 101:
				PaymentHelper mPaymentHelper = new PaymentHelper(this, this);
				mPaymentHelper.pay(0,currentPrice, currentOrderSn, currentOrderSn);
				break;
			default:
				break;
			}
		}
	}
}

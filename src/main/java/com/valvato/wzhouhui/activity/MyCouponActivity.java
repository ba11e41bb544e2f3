/*
 * Shows the signed-in user's coupons in three swipeable list pages (unused, used, expired) and
 * lets the user redeem a coupon code. Each tab change goes through selectTab, which records
 * currentTab and fetches the first page when that tab's list is empty. loadCoupons sends a request
 * whose request type equals the server coupon type, so onRequestSuccess routes each reply into the
 * matching list and adapter. Scrolling near the end of any list calls loadCoupons for the current
 * tab, and a successful redemption is posted to the handler, which returns to the unused tab and
 * reloads it. One loading view and one empty icon are shared by all three tabs.
 */
package com.valvato.wzhouhui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.adapter.ExpiredCouponAdapter;
import com.valvato.wzhouhui.adapter.UsedCouponAdapter;
import com.valvato.wzhouhui.adapter.UnusedCouponAdapter;
import com.valvato.wzhouhui.modelPersonal.adapter.TabPagerAdapter;
import com.valvato.wzhouhui.bean.Coupon;
import com.valvato.wzhouhui.bean.CouponListBean;
import com.valvato.wzhouhui.logic.api.ApiCommands;
import com.valvato.wzhouhui.logic.api.ApiUrls;
import com.valvato.wzhouhui.logic.util.ActivityHolder;
import com.valvato.wzhouhui.logic.util.DialogUtils;
import com.valvato.wzhouhui.logic.util.JsonUtils;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.widget.CategoryTabStrip;
import com.valvato.wzhouhui.logic.widget.PagingListener;
import com.valvato.wzhouhui.model.category.activity.GoodsListActivity;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MyCouponActivity extends BaseActivity implements View.OnClickListener{
	private View backLayout;
	private TextView titleView;
	// 0:未使用，1:已使用 2：已经失效
	private int currentTab = -1;
	private ArrayList<View> pageViews = new ArrayList<View>();
	private ViewPager couponPager;
	private CategoryTabStrip categoryStrip;
	private ListView unusedList;
	private PagingListener unusedScrollListener;
	private UnusedCouponAdapter unusedAdapter;
	private ListView usedList;
	private PagingListener usedScrollListener;
	private UsedCouponAdapter usedAdapter;
	private ListView expiredList;
	private PagingListener expiredScrollListener;
	private ExpiredCouponAdapter expiredAdapter;
	private EditText couponNumberEdit;
	private Button exchangeButton;
	private View loadingView;
	private View emptyIcon;
	private ArrayList<Coupon> unusedCoupons = new ArrayList<Coupon>();
	private ArrayList<Coupon> usedCoupons = new ArrayList<Coupon>();
	private ArrayList<Coupon> expiredCoupons = new ArrayList<Coupon>();
	/**
	 * Shared by all three lists. onLoadMore ignores which list scrolled and loads for currentTab,
	 * taking the page number from that tab's own listener. The scroll-direction callbacks do
	 * nothing.
	 */
	class PagingScrollListener extends PagingListener {
		@Override
		public void onLoadMore() {
			loadCoupons();
		}

		@Override
		public void onScrollUp() {

		}

		@Override
		public void onScrollDown() {

		}

		@Override
		public void onScrollStop() {

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_coupon);
		backLayout = findViewById(R.id.left_layout);
		backLayout.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.center_title);
		titleView.setText("优惠劵");
		couponPager = (ViewPager)findViewById(R.id.coupon_pager);
		categoryStrip = (CategoryTabStrip)findViewById(R.id.category_strip);
		couponNumberEdit = (EditText)findViewById(R.id.coupon_number_edit);
		exchangeButton = (Button)findViewById(R.id.duihuan_button);
		exchangeButton.setOnClickListener(this);
		loadingView = findViewById(R.id.layout_loading_coupon);
		emptyIcon = findViewById(R.id.empty_icon_coupon);
		
		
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
	
	/**
	 * Builds the pages in tab order 0, 1, 2. Each page has its own paging listener with page size
	 * 10, matching page_size in loadCoupons, and its own adapter over the matching coupon list.
	 * The strip and pager are then wired together, and selectTab(0) triggers the first load.
	 */
	private void initViews(){
		unusedList = createListView();
		unusedScrollListener = new PagingScrollListener();
		unusedScrollListener.setPageSize(10);
		unusedAdapter = new UnusedCouponAdapter(this, unusedCoupons);
		unusedList.setOnScrollListener(unusedScrollListener);
		unusedList.setAdapter(unusedAdapter);
		
		usedList = createListView();
		usedScrollListener = new PagingScrollListener();
		usedScrollListener.setPageSize(10);
		usedList.setOnScrollListener(usedScrollListener);
		usedAdapter = new UsedCouponAdapter(this, usedCoupons);
		usedList.setAdapter(usedAdapter);
		
		expiredList = createListView();
		expiredScrollListener = new PagingScrollListener();
		expiredScrollListener.setPageSize(10);
		expiredList.setOnScrollListener(expiredScrollListener);
		expiredAdapter = new ExpiredCouponAdapter(this, expiredCoupons);
		expiredList.setAdapter(expiredAdapter);
		
		pageViews.add(unusedList);
		pageViews.add(usedList);
		pageViews.add(expiredList);
		
		TabPagerAdapter pagerAdapter = new TabPagerAdapter(pageViews, new String[]{"未使用", "已使用" , "已失效"});
		pagerAdapter.notifyDataSetChanged();
		couponPager.setAdapter(pagerAdapter);
		TabPageChangeListener pageChangeListener = new TabPageChangeListener();
		categoryStrip.setViewPager(couponPager, pageChangeListener);
		selectTab(0);
		
		unusedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The destination is chosen by the first non-empty field in the order goods id,
				// brand, category, link URL. For example, a coupon with both a brand and a
				// category opens the brand list. With none of them, the main activity, if still
				// alive, is switched to its tab 1 and this screen closes.
				Coupon coupon = unusedAdapter.getCoupon(position);
				// 有goods_id就跳转到商品详情
				// 有brand就跳转该品牌下的分类商品列表
				// 有cat_id就跳转到商品分类列表
				String goodsId = coupon.getGoods_id();
				String brandId = coupon.getBrand();
				String catId = coupon.getCat_id();
				String r_linkUrl = coupon.getM_linkUrl();
				if (!TextUtils.isEmpty(goodsId)) {
					Intent to_goods_details = new Intent(
							getApplicationContext(),
							GoodsDetailsActivity.class);
					to_goods_details.putExtra("goodsId", goodsId);
					startActivity(to_goods_details);
				} else if (!TextUtils.isEmpty(brandId)) {
					// The brand list gets the coupon name as its title, or an empty string when
					// there is none.
					String title = TextUtils.isEmpty(coupon.getName()) ? ""
							: coupon.getName();
					GoodsListActivity.start(activityContext, title,
							brandId, "2", null, null);
				} else if (!TextUtils.isEmpty(catId)) {
					GoodsListActivity.start(activityContext, null, catId,
							"1", null, null);
				} else if (!TextUtils.isEmpty(r_linkUrl)) {
					Intent to_web_view = new Intent(activityContext,
							WebViewActivity.class);
					// The web page title falls back to the app name when the coupon has no name.
					to_web_view
							.putExtra(
									"title",
									TextUtils
											.isEmpty(coupon.getName()) ? MyCouponActivity.this.getString(R.string.app_name)
											: coupon.getName());
					to_web_view.putExtra("url", r_linkUrl);
					activityContext.startActivity(to_web_view);
				} else {
					MainActivity home = ActivityHolder.getMainActivity();
					if(home != null && !home.isFinishing()){
						home.selectTab(1, false);
					}
					finish();
				}
			}
		});
		
	}
	
	/**
	 * Every page gets the same list styling: full size, 10-pixel dividers in a light grey colour,
	 * and no scroll bar or fast scroll.
	 */
	private ListView createListView(){
		ListView list = new ListView(this);
		list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		list.setDivider(new ColorDrawable(Color.parseColor("#eef1f2")));
		list.setDividerHeight(10);
		list.setVerticalScrollBarEnabled(false);
		list.setFastScrollEnabled(false);
		return list;
	}

	/**
	 * Maps currentTab to the server coupon type (tab 0 to 1, tab 1 to 2, tab 2 to 3) and reads the
	 * page number from that tab's paging listener. The type is also passed as the request type, so
	 * a reply for tab 1 is handled by case 2 in onRequestSuccess. With no valid tab the type is
	 * -1, which no case there handles.
	 */
	public void loadCoupons() {
		int page = 1;
		int type = 1;
		if(currentTab == 0){
			type = 1;
			page = unusedScrollListener.getPage();
			unusedAdapter.notifyDataSetChanged();
		}else if(currentTab == 1){
			type = 2;
			page = usedScrollListener.getPage();
			usedAdapter.notifyDataSetChanged();
		}else if(currentTab == 2){
			type = 3;
			page = expiredScrollListener.getPage();
			expiredAdapter.notifyDataSetChanged();
		}else{
			type = -1;
		}
		
		// Shows the shared loading view and hides the empty icon until a reply or failure arrives.
		loadingView.setVisibility(View.VISIBLE);
		emptyIcon.setVisibility(View.GONE);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("cmd", ApiCommands.COUPON_LIST);
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("uid", AppUtils.getUid(getApplicationContext()));
		map2.put("type",type);
		map2.put("page",page);
		// The same page number is sent under both page and pageNo.
		map2.put("pageNo", page);
		map2.put("page_size", 10);
		map.put("data",JsonUtils.toJson(map2));
		
		sendRequest(type, ApiUrls.API_URL, map);
	}

	/**
	 * Hides the loading view, then stops if the tab is already current. currentTab starts at -1,
	 * so the first call with 0 goes through. A tab's list is fetched here only when it holds no
	 * coupons, so returning to a filled tab reuses its cached items.
	 */
	private void selectTab(int tab) {
		loadingView.setVisibility(View.GONE);
		if(tab == currentTab)return;
		currentTab = tab;
		couponPager.setCurrentItem(currentTab);
		if(currentTab == 0){
			if(unusedCoupons.size() == 0)loadCoupons();
		}else if(currentTab == 1){
			if(usedCoupons.size() == 0)loadCoupons();
		}else if(currentTab == 2){
			if(expiredCoupons.size() == 0)loadCoupons();
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hides the soft keyboard opened for the code field before the default back handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(exchangeButton.getWindowToken(), 0);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_layout:
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(exchangeButton.getWindowToken(), 0);
			finish();
			break;
		case R.id.duihuan_button:
			exchangeCoupon();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Rejects an empty or all-whitespace code with a field error and a toast. Otherwise it asks
	 * for confirmation and sends the redeem request, request type 18, only when OK is pressed. The
	 * trimmed code is captured as final for the dialog callback.
	 */
	private void exchangeCoupon(){
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(exchangeButton.getWindowToken(), 0);
		final String code = couponNumberEdit.getText().toString().trim();
		if(TextUtils.isEmpty(code)){
			couponNumberEdit.setError(getString(R.string.empty_coupon_code));
			Toast.makeText(getApplicationContext(), R.string.empty_coupon_code, Toast.LENGTH_SHORT).show();
			couponNumberEdit.requestFocus();
			return;
		}
		
		DialogUtils.showDialog(this, 0, R.string.sure_switch_coupon,
				R.string.dialog_ok, 0, R.string.dialog_cancel,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (loadingView.getVisibility() == View.GONE) {
							loadingView.setVisibility(View.VISIBLE);
						}
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("uid", AppUtils.getUid(getApplicationContext()));
						map.put("pcode", code);
						sendRequestWithData(18, ApiCommands.EXCHANGE_COUPON, map);
					}
				}, null, null);
	}
	
	/**
	 * Returns a parsed list only when the reply's code is 0. A null reply returns null. A non-zero
	 * code toasts the server message, and a JSON or number parse error toasts a generic error;
	 * both cases return null. Gson maps the whole reply, not only its data field, into
	 * CouponListBean.
	 */
	private CouponListBean parseCouponList(String responseString){
		if(responseString != null){
			CouponListBean couponListBean = null;
			try{
				JSONObject jsonObject = new JSONObject(responseString);
				int code = Integer.parseInt(jsonObject.optString("code"));
				if (code == 0) {
					String data = jsonObject.optString("data");
					Gson gson = new Gson();
					couponListBean = gson.fromJson(responseString, CouponListBean.class);
				}else{
					Toast.makeText(getApplicationContext(), jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
				}
			}catch(Exception e){
				Toast.makeText(getApplicationContext(), "数据解析出错!请从新尝试", Toast.LENGTH_SHORT).show();
			}
			return couponListBean;
		}
		return null;
	}
	
	/**
	 * Message 1 follows a successful redemption. selectTab(0) switches back to the unused tab but
	 * returns early if it is already current, so loadCoupons is then called to refetch that list
	 * either way.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				selectTab(0);
				loadCoupons();
				break;
			case 2:
				unusedAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onRequestSuccess(int requestType, String response) {
		// Every reply hides the loading view first; requestType tells which list or action it
		// belongs to.
		if(loadingView.getVisibility() == View.VISIBLE)loadingView.setVisibility(View.GONE);
		switch (requestType) {
		case 1:
			CouponListBean couponListBean = parseCouponList(response);
			// The unused list is cleared before each reply is added, so it holds only the latest
			// page. The used and expired lists append each page to what they already hold.
			unusedCoupons.clear();
			if (couponListBean != null) {
				unusedCoupons.addAll(couponListBean.getData());
				unusedAdapter.notifyDataSetChanged();
			} 
			// The shared empty icon reflects only the list just updated.
			if(unusedCoupons.size() == 0)emptyIcon.setVisibility(View.VISIBLE);
			else emptyIcon.setVisibility(View.GONE);
			break;
		
		case 2://已使用
			CouponListBean couponListBean2 = parseCouponList(response);
			if (couponListBean2 != null) {
				usedCoupons.addAll(couponListBean2.getData());
			} 
			usedAdapter.notifyDataSetChanged();
			if(usedCoupons.size() == 0)emptyIcon.setVisibility(View.VISIBLE);
			else emptyIcon.setVisibility(View.GONE);
			break;
		case 3://已失效
			CouponListBean couponListBean3 = parseCouponList(response);
			if (couponListBean3 != null) {
				expiredCoupons.addAll(couponListBean3.getData());
			} 
			expiredAdapter.notifyDataSetChanged();
			if(expiredCoupons.size() == 0)emptyIcon.setVisibility(View.VISIBLE);
			else emptyIcon.setVisibility(View.GONE);
			break;
		
		// Handles a redemption reply. Code 0 toasts the message and posts message 1 to reload the
		// unused tab, while any other code only toasts the message. Parse errors are ignored.
		case 18:
			if (response != null) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					switch (Integer.parseInt(jsonObject.optString("code"))) {
					case 0:
						Toast.makeText(getApplicationContext(), ""+jsonObject.optString("msg"),
								Toast.LENGTH_SHORT).show();
						
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
						break;
					default:
						Toast.makeText(getApplicationContext(),
								jsonObject.optString("msg"),
								Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (Exception e) {
				}
			}
			break;
		}
	}

	@Override
	protected void onRequestFailure(int requestType, String response) {
		// Both failure and finish hide the loading view, so it is cleared whichever of these
		// callbacks is delivered.
		if(loadingView.getVisibility() == View.VISIBLE)loadingView.setVisibility(View.GONE);
	}

	@Override
	protected void onRequestFinish(int requestType) {
		if(loadingView.getVisibility() == View.VISIBLE)loadingView.setVisibility(View.GONE);
	}
	private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * Sets the empty icon from the selected tab's current list before calling selectTab. That
		 * call may start a load, which hides the icon again.
		 */
		@Override
		public void onPageSelected(int position) {
			if (position == 0) {
				if(unusedCoupons.size() == 0)emptyIcon.setVisibility(View.VISIBLE);
				else emptyIcon.setVisibility(View.GONE);
				selectTab(0);
			} else if (position == 1) {
				if(usedCoupons.size() == 0)emptyIcon.setVisibility(View.VISIBLE);
				else emptyIcon.setVisibility(View.GONE);
				selectTab(1);
			}else if(position == 2){
				if(expiredCoupons.size() == 0)emptyIcon.setVisibility(View.VISIBLE);
				else emptyIcon.setVisibility(View.GONE);
				selectTab(2);
			}
		}

	}

}

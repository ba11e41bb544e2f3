/*
 * Shows the user's coupons in three swipeable lists (unused, used, expired) and lets the user
 * redeem a coupon code after a confirm dialog. Each tab owns a list, an adapter and a
 * CouponScrollListener holding its paging state. selectTab and the page-change listener start a
 * load only for a tab whose list is still empty, and scrolling to the end asks for the next page.
 * loadCoupons uses the server type 1, 2 or 3 as the request id, so onRequestSuccess can send each
 * response back to the matching list. Request id 18 is handled as a redemption result shown in a
 * toast. A single empty view is shared by all three tabs.
 */
package com.valvato.wzhouhui.ui.mine;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.BaseNetActivity;
import com.valvato.wzhouhui.MainApplication;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelPersonal.adapter.TabPagerAdapter;
import com.valvato.wzhouhui.adapter.ExpiredCouponAdapter;
import com.valvato.wzhouhui.adapter.UnusedCouponAdapter;
import com.valvato.wzhouhui.adapter.UsedCouponAdapter;
import com.valvato.wzhouhui.bean.Coupon;
import com.valvato.wzhouhui.bean.CouponListBean;
import com.valvato.wzhouhui.ui.loading.MonIndicator;
import com.valvato.wzhouhui.logic.widget.CategoryTabStrip;
import com.valvato.wzhouhui.logic.widget.EndlessScrollListener;
import com.valvato.wzhouhui.util.ApiUtils;
import com.valvato.wzhouhui.util.UserSession;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 优惠劵主界面
 *
 *
 */
public class MyCoupon extends BaseNetActivity implements View.OnClickListener {

	private View backLayout;
	private TextView titleView;

	// UI
	private int selectedTab = -1;
	private ListView unusedListView, usedListView, expiredListView;
	private ViewPager couponPager;
	private List<View> pageViews = new ArrayList<View>();
	private CategoryTabStrip tabStrip;

	private ArrayList<Coupon> unusedCoupons = new ArrayList<Coupon>();
	private ArrayList<Coupon> usedCoupons = new ArrayList<Coupon>();
	private ArrayList<Coupon> expiredCoupons = new ArrayList<Coupon>();

	private UnusedCouponAdapter unusedAdapter;
	private UsedCouponAdapter usedAdapter;
	private ExpiredCouponAdapter expiredAdapter;

	private CouponScrollListener unusedScrollListener, usedScrollListener, expiredScrollListener;

	private View emptyView;
	View loadingView;
	private MonIndicator loadingIndicator;

	private EditText codeEdit;
	private Button exchangeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_coupon);

		initViews();
	}

	private void initViews() {
		backLayout = findViewById(R.id.left_layout);
		backLayout.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.left_title);
		titleView.setText("优惠劵");

		couponPager = (ViewPager) findViewById(R.id.coupon_pager);
		tabStrip = (CategoryTabStrip) findViewById(R.id.category_strip);
		codeEdit = (EditText) findViewById(R.id.coupon_number_edit);

		exchangeButton = (Button) findViewById(R.id.duihuan_button);
		exchangeButton.setOnClickListener(this);

		// 初始化loading页面
		loadingView = findViewById(R.id.layout_loading_coupon);
		loadingIndicator = (MonIndicator) findViewById(R.id.monIndicatorforcoupon);
		loadingIndicator.setColors(new int [] { 0xffea0000, 0xff2b2b2b, 0xff201289, 0x0, 0xff38b549 });
		emptyView = findViewById(R.id.empty_icon_coupon);

		unusedListView = createListView();
		unusedScrollListener = new CouponScrollListener();
		unusedScrollListener.reset();
		unusedAdapter = new UnusedCouponAdapter(this, unusedCoupons);
		unusedListView.setOnScrollListener(unusedScrollListener);
		unusedListView.setAdapter(unusedAdapter);

		usedListView = createListView();
		usedScrollListener = new CouponScrollListener();
		usedScrollListener.reset();
		usedListView.setOnScrollListener(usedScrollListener);
		usedAdapter = new UsedCouponAdapter(this, usedCoupons);
		usedListView.setAdapter(usedAdapter);

		expiredListView = createListView();
		expiredScrollListener = new CouponScrollListener();
		expiredScrollListener.reset();
		expiredListView.setOnScrollListener(expiredScrollListener);
		expiredAdapter = new ExpiredCouponAdapter(this, expiredCoupons);
		expiredListView.setAdapter(expiredAdapter);

		pageViews.add(unusedListView);
		pageViews.add(usedListView);
		pageViews.add(expiredListView);
		// The title order must match the order of pageViews, because page index 0, 1 and 2 is used
		// directly as selectedTab and decides the coupon type in loadCoupons.
		TabPagerAdapter couponAdapter = new TabPagerAdapter(pageViews, new String [] { "未使用", "已使用", "已失效" });
		couponAdapter.notifyDataSetChanged();
		couponPager.setAdapter(couponAdapter);
		CouponPageChangeListener changeListener = new CouponPageChangeListener();
		// Passing changeListener here is what routes page swipes to onPageSelected, and so to
		// selectTab and its lazy loading.
		tabStrip.setupWithViewPager(couponPager, changeListener);

		// selectedTab starts at -1, so this call passes selectTab's change check and loads the
		// unused tab on first display.
		selectTab(0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		//友盟统计
		MobclickAgent.onPause(getApplicationContext());
	}

	/**
	 * Builds one bare list page that fills the pager, with 10-pixel light grey dividers and no
	 * scroll bar or fast scroll. It is called once per tab.
	 */
	private ListView createListView() {
		ListView lv = new ListView(this);
		lv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		lv.setDivider(new ColorDrawable(Color.parseColor("#eef1f2")));
		lv.setDividerHeight(10);
		lv.setVerticalScrollBarEnabled(false);
		lv.setFastScrollEnabled(false);
		return lv;
	}

	
	/**
	 * When the end of a list is reached, onLoadMore calls loadCoupons, which fetches for the
	 * currently selected tab. The no-more-data signal is ignored.
	 */
	class CouponScrollListener extends EndlessScrollListener{
		@Override
		public void onLoadMore() {
			loadCoupons();
		}

		@Override
		public void onNoMoreData() {
		}
	}
	
	/**
	 * Maps the selected tab to a server type and takes the page number from that tab's listener.
	 * For example, tab 1 gives type 2 with page = usedScrollListener.getNextPage(). If no tab is
	 * selected, type stays -1 and page stays 1.
	 */
	public final void loadCoupons() {
		int page = 1;
		int type = -1;
		if (selectedTab == 0) {
			type = 1;
			page = unusedScrollListener.getNextPage();
			unusedAdapter.notifyDataSetChanged();
		} else if (selectedTab == 1) {
			type = 2;
			page = usedScrollListener.getNextPage();
			usedAdapter.notifyDataSetChanged();
		} else if(selectedTab == 2) {
			type = 3;
			page = expiredScrollListener.getNextPage();
			expiredAdapter.notifyDataSetChanged();
		}
		// The outer map sends "cmd" as plain text and "data" as the encoded inner map. The same
		// page number goes under both "page" and "pageNo", and the page size is fixed at 10.
		HashMap<String, String> requestParam = new HashMap<String, String>();
		requestParam.put("cmd", "coupon.list");
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("uid", UserSession.getUid(getApplicationContext()));
		data.put("type", type);
		data.put("ver", MainApplication.getVersionName());
		data.put("page", page);
		data.put("pageNo", page);
		data.put("page_size", 10);
		requestParam.put("data", ApiUtils.encode(data));
		// The request id is the coupon type, so the answer arrives as case 1, 2 or 3 in
		// onRequestSuccess.
		sendRequest(type, "https://www.shop.example/api/index.php", requestParam);
	}

	/**
	 * Does nothing if the index is already selected. Otherwise it moves the pager and loads only
	 * when that tab's list is empty, so returning to a loaded tab reuses its coupons without a new
	 * request.
	 */
	private void selectTab(int index) {
		if (index != selectedTab) {
			selectedTab = index;
			couponPager.setCurrentItem(selectedTab);
			if (selectedTab == 0) {
				if (unusedCoupons.size() == 0) {
					loadCoupons();
				}
			} else if (selectedTab == 1) {
				if (usedCoupons.size() == 0) {
					loadCoupons();
				}
			}else if (selectedTab == 2) {
				if (expiredCoupons.size() == 0) {
					loadCoupons();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_layout:
			finish();
			break;

		case R.id.duihuan_button:
			// The code is trimmed, so an input of only spaces counts as empty and gets the same
			// error and toast.
			String couponCode = codeEdit.getText().toString().trim();
			if (TextUtils.isEmpty(couponCode)) {
				codeEdit.setError("优惠码不能为空");
				Toast.makeText(getApplicationContext(), "优惠码不能为空",Toast.LENGTH_SHORT).show();
				codeEdit.requestFocus();
			} else {
				// The redemption is not started here: the confirm button's listener receives this
				// activity and the trimmed code, and the cancel button gets its own listener.
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setMessage("确认兑换优惠劵吗？");
				dialog.setPositiveButton("确认",new ExchangeConfirmListener(this, couponCode));
				dialog.setNegativeButton("取消",new ExchangeCancelListener(this));
				dialog.create().show();
			}

			break;

		default:
			break;
		}
	}
	
	private final class CouponPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Because one empty view serves all three tabs, its visibility is recomputed from the
		 * newly shown tab's list before selectTab, which may then start a load.
		 */
		@Override
		public void onPageSelected(int pageIndex) {
			if (pageIndex == 0) {
				if (unusedCoupons.size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
				selectTab(0);
			} else if (pageIndex == 1) {
				if (usedCoupons.size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
				selectTab(1);
			}else if (pageIndex == 2) {
				if (expiredCoupons.size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
				selectTab(2);
			}
		}

	}

	/**
	 * Returns the "data" field parsed by Gson only when "code" parses to 0. A non-zero code shows
	 * the server's "msg" as a toast and returns null. A null input, or any exception, also returns
	 * null; for example, a missing "code" gives "" from optString and Integer.parseInt throws.
	 */
	private CouponListBean parseCouponList(String json)
	{
		try{
		if(json!=null){
			JSONObject obj = new JSONObject(json);
			int retCode = Integer.parseInt(obj.optString("code"));
			if (retCode == 0) {
				String data = obj.optString("data");
				Gson gson=new Gson();
				CouponListBean couponListBean=gson.fromJson(data, CouponListBean.class);
				return couponListBean;
			} else {
				String errorMsg = obj.optString("msg");
				Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
			}
		}}catch(Exception e){}
		return null;
	}
	
	@Override
	protected final void onRequestSuccess(int requestId, String responseString) {
		// Every response hides the loading view first, whatever its request id.
		if (loadingView.getVisibility() == View.VISIBLE) {
			loadingView.setVisibility(View.GONE);
		}
		switch (requestId) {
		case 1:
			// A parsed page stores result count, page number and page count in the tab's listener,
			// so the next getNextPage continues from there, and then appends its coupons. The
			// adapter refresh and empty-view update run even when parsing failed, so an empty
			// first load still shows the empty view.
			CouponListBean couponListBean = parseCouponList(responseString);
			if (couponListBean != null) {
				unusedScrollListener.setResultCount(couponListBean.getResult_count());
				unusedScrollListener.setPageNo(couponListBean.getPageNo());
				unusedScrollListener.setPageCount(couponListBean.getPageCount());
				unusedCoupons.addAll(couponListBean.getCoupon_list());
			}
			unusedAdapter.notifyDataSetChanged();
			if (unusedCoupons.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
			break;

		case 2:
			// Same flow for the used tab: paging info goes to usedScrollListener and coupons are
			// appended to usedCoupons.
			CouponListBean usedCouponListBean = parseCouponList(responseString);
			if (usedCouponListBean != null) {
				usedScrollListener.setResultCount(usedCouponListBean.getResult_count());
				usedScrollListener.setPageNo(usedCouponListBean.getPageNo());
				usedScrollListener.setPageCount(usedCouponListBean.getPageCount());
				usedCoupons.addAll(usedCouponListBean.getCoupon_list());
			}
			usedAdapter.notifyDataSetChanged();
			if (usedCoupons.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}

			break;
		case 3:
			// Same flow for the expired tab, with expiredScrollListener and expiredCoupons.
			CouponListBean expiredCouponBean = parseCouponList(responseString);
			if (expiredCouponBean != null) {
				expiredScrollListener.setResultCount(expiredCouponBean.getResult_count());
				expiredScrollListener.setPageNo(expiredCouponBean.getPageNo());
				expiredScrollListener.setPageCount(expiredCouponBean.getPageCount());
				this.expiredCoupons.addAll(expiredCouponBean.getCoupon_list());
			}
			expiredAdapter.notifyDataSetChanged();
			if (this.expiredCoupons.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}

			break;

		case 18: // 兑换优惠劵
			// A code of 0 shows a success toast, and any other code shows the server's "msg". A
			// null body or an unparsable one shows nothing, and no coupon list is reloaded here.
			if (responseString != null) {
				try {
					JSONObject obj = new JSONObject(responseString);
					int retCode = Integer.parseInt(obj.optString("code"));
					if (retCode == 0) {
						Toast.makeText(getApplicationContext(), "兑换成功！", Toast.LENGTH_SHORT).show();
					} else {
						String errorMsg = obj.optString("msg");
						Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
				}

			}
			break;

		default:
			break;
		}

	}

	/**
	 * A failed request only hides the loading view: no message is shown and the lists and paging
	 * state stay unchanged.
	 */
	@Override
	protected final void onRequestFailure(int requestId, String responseString) {
		if (loadingView.getVisibility() == View.VISIBLE) {
			loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs as well as the success or failure callbacks, so the loading view is gone whatever the
	 * request's outcome.
	 */
	@Override
	protected final void onRequestFinished() {
		if (loadingView.getVisibility() == View.VISIBLE) {
			loadingView.setVisibility(View.GONE);
		}
	}
}

/*
 * Shows a two-column staggered grid of goods in one promotion, paged from the server, under a
 * header of up to two text lines, and lets the user add a goods item to the cart. Startup sends
 * INITIAL_REQUEST for the header, and its success fills the header and starts a LOAD_PAGE_REQUEST
 * for the first goods page. Reaching the end of the list requests further pages until currentPage
 * reaches pageCount. Every call reports to the same ApiClient callbacks keyed by request code, and
 * the paging state is updated in parseGoodsList and onRequestEnd. Leaving through the title bar's
 * left view, the back key or onBackPressed returns RESULT_OK with a flag saying whether anything
 * was added.
 */
package com.valvato.wzhouhui.model.cart.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.widget.ActivityBinder;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.LoadingDialog;
import com.global.team.library.widget.ToastUtil;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.cart.adapter.CartGoodsAdapter;
import com.valvato.wzhouhui.model.cart.bean.CartGoods;
import com.valvato.wzhouhui.model.cart.bean.CartGoodsItem;
import com.valvato.wzhouhui.model.category.entity.ApiResponse;
import com.valvato.wzhouhui.model.category.entity.GoodsPage;
import com.valvato.wzhouhui.model.category.entity.ResponseData;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.support.config.AppConfig;
import com.valvato.wzhouhui.support.config.AppPaths;
import com.valvato.wzhouhui.support.network.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreferentialGoodsActivity extends BaseActivity implements OnClickListener, ResponseCallback, CartGoodsAdapter.GoodsClickListener {

	public static int PREFERENTIAL_REQUEST_CODE = 0x02bd;
	// Request codes for the promote and cart API calls
	private final int LOAD_PAGE_REQUEST = 201;
	/**
	 * LIST_REFRESH_REQUEST and INITIAL_REQUEST both call goods.promoteMsg; they differ only in
	 * what onRequestSuccess and onRequestFailed do afterwards.
	 */
	private final int LIST_REFRESH_REQUEST = 202;
	private final int INITIAL_REQUEST = 203;
	/**
	 * Sent through requestAction in addGoodsToCart rather than through requestPromoteGoods.
	 */
	private final int ADD_TO_CART_REQUEST = 204;

	private CustomTitleBar titleBar;
	private TextView firstLineView;
	private TextView secondLineView;
	private LinearLayout goodsMsgLayout;
	private RecyclerView recyclerView;
	private StaggeredGridLayoutManager layoutManager;
	private CartGoodsAdapter goodsAdapter;

	/**
	 * Page index last returned by the server, 0 before any page has loaded; every promote request
	 * asks for currentPage + 1.
	 */
	private int currentPage;
	/**
	 * Total pages reported by the server; paging on scroll stops once currentPage reaches it.
	 */
	private int pageCount;
	private int listType;
	private String title;
	/**
	 * Passed to the adapter in initViews.
	 */
	private String fromDownline;
	/**
	 * Sent with promoteValue as promote_type and promote_value on every promote request.
	 */
	private String promoteTypeCode;
	private String promoteValue;
	/**
	 * Set when a LOAD_PAGE_REQUEST is sent and cleared only in onRequestEnd, so a second page load
	 * is not started while one is outstanding.
	 */
	private boolean isLoadingPage;
	/**
	 * Set by either add-to-cart path and never cleared; returned as the hasAddtoCart extra by
	 * setResultWithCartFlag.
	 */
	private boolean hasAddedToCart;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_preferential_goods;
	}

	@Override
	protected void readIntentExtras() {
		title = getIntent().getStringExtra("title");
		fromDownline = getIntent().getStringExtra("from_downline");
		listType = getIntent().getIntExtra("type", 0);
		promoteTypeCode = getIntent().getStringExtra("promote_type");
		promoteValue = getIntent().getStringExtra("promote_value");
	}

	@Override
	protected void initViews() {
		titleBar = (CustomTitleBar) findViewById(R.id.headview);
		// Falls back to the generic goods list title when no title extra was given.
		titleBar.setTextCenter(TextUtils.isEmpty(title) ? getString(R.string.goods_list) : title);
		titleBar.setOnClickLeftViewListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResultWithCartFlag();
				finish();
			}
		});

		firstLineView = (TextView) findViewById(R.id.tv_first_line);
		secondLineView = (TextView) findViewById(R.id.tv_second_line);
		goodsMsgLayout = (LinearLayout) findViewById(R.id.layout_goods_msg);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		goodsAdapter = new CartGoodsAdapter(this, this);
		recyclerView.setAdapter(goodsAdapter);
		goodsAdapter.setFromDownline(fromDownline);
		// Runs on every scroll-state change, so the end of the list can fire repeatedly; the
		// isLoadingPage guard in requestPromoteGoods drops repeats while a page load is in flight.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Load the next page once the last item is visible
				if (isLastItemVisible()) {
					// With pageCount 3 after page 1 loads, pages 2 and 3 are requested in turn;
					// after page 3, 3 < 3 fails and no more are sent.
					if (currentPage < pageCount) {
						goodsAdapter.setLoadingMore(true);
						requestPromoteGoods(false, LOAD_PAGE_REQUEST);
					}
				}
			}
		});
		recyclerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Drops any queued what-0 message, so a pending scroll-to-top does not run after
				// the user touches the list; returning false lets the RecyclerView still handle
				// the touch.
				scrollHandler.removeMessages(0);
				return false;
			}
		});
		// The click bound here restarts loading from INITIAL_REQUEST with the loading indicator
		// shown.
		ActivityBinder.with(this).bind(PreferentialGoodsActivity.this, new OnClickListener() {
			@Override
			public void onClick(View v) {
				requestPromoteGoods(true, INITIAL_REQUEST);
			}
		});

		requestPromoteGoods(true, INITIAL_REQUEST);
	}
	
	/**
	 * On what 0, scrolls the grid back to position 0 unless the first span already starts there;
	 * onDestroy clears its queue.
	 */
	private Handler scrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0 :
				if (layoutManager != null) {
					int[] array = layoutManager.findFirstVisibleItemPositions(null);
					if (array != null && array.length > 0) {
						if (array[0] != 0) {
							recyclerView.scrollToPosition(0);
						}
					}
				}
				break;
			}
		}
	};

	/**
	 * The staggered layout reports one last-visible position per span, two here; true when any of
	 * them is the adapter's final index. With zero items the target is -1, the same value as
	 * RecyclerView.NO_POSITION.
	 */
	private boolean isLastItemVisible() {
		for (int position : layoutManager.findLastVisibleItemPositions(null)) {
			if (position == layoutManager.getItemCount() - 1) {
				return true;
			}
		}
		return false;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getPageCount() {
		return pageCount;
	}

	/**
	 * Handles only left_layout, and it finishes without calling setResultWithCartFlag, unlike the
	 * title bar's left listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_layout:
				finish();
				break;
		}
	}

	/**
	 * Asks for page currentPage + 1 with a fixed page size of 10 and the promotion filter, then
	 * routes by code: header requests go to goods.promoteMsg and page loads to goods.promote. Any
	 * other code is sent as INITIAL_REQUEST.
	 */
	private void requestPromoteGoods(boolean showLoading, int requestCode) {
		if (showLoading) {
			ActivityBinder.with(this).showLoading();
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("page", currentPage + 1);
		params.put("page_size", "10");
		params.put("promote_type", promoteTypeCode);
		params.put("promote_value", promoteValue);
		if (requestCode == LIST_REFRESH_REQUEST) {
			ApiClient.request(LIST_REFRESH_REQUEST, "goods.promoteMsg", params, this);
		} else if (requestCode == LOAD_PAGE_REQUEST) {
			// A page load already outstanding makes this call do nothing, though the loading
			// footer may already have been switched on by the caller.
			if (!isLoadingPage) {
				isLoadingPage = true;
				ApiClient.request(LOAD_PAGE_REQUEST, "goods.promote", params, this);
			}
		} else {
			ApiClient.request(INITIAL_REQUEST, "goods.promoteMsg", params, this);
		}
	}

	/**
	 * Used when a page load or the initial request fails; gives the state view its failure image,
	 * no-data message and retry text.
	 */
	private void showEmptyState() {
		ActivityBinder.with(this).hideLoading();
		ActivityBinder.with(this).setRetryText(getString(R.string.load_refresh));
		ActivityBinder.with(this).setStateImage(R.drawable.wzhouhui_faild_icon);
		ActivityBinder.with(this).setStateMessage(getString(R.string.nodatafound));
	}
	
	/**
	 * Hides the loading indicator and shows the state view; parseGoodsList calls it when no page
	 * was parsed or the adapter has fewer than two items.
	 */
	private void showContent() {
		ActivityBinder.with(this).hideLoading();
		ActivityBinder.with(this).showStateView();
	}

	/**
	 * Parses a goods.promote response by hand into ApiResponse, GoodsPage and CartGoodsItem
	 * objects. Only a code of 0 yields a page; any other code, or any exception while parsing,
	 * such as a missing data object, leaves page null. A parsed page updates currentPage and
	 * pageCount and appends its goods to the adapter.
	 */
	private void parseGoodsList(String jsonString) {
		GoodsPage page = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// A missing code reads as -1 and is handled like any other failure code.
			int code = jsonObject.optInt("code", -1);
			if (code == 0) {
				ApiResponse apiResponse = new ApiResponse();
				apiResponse.setCode(String.valueOf(code));
				apiResponse.setMsg(jsonObject.optString("msg"));
				apiResponse.setCmd(jsonObject.optString("cmd"));
				apiResponse.setUid(jsonObject.optString("uid"));
				apiResponse.setTime(jsonObject.optString("time"));

				ResponseData responseData = new ResponseData();
				apiResponse.setData(responseData);
				JSONObject dataObj = jsonObject.optJSONObject("data");
				int pageIndex = dataObj.optInt("page");
				String pageNum = dataObj.optString("page_num");
				int pageCount = dataObj.optInt("page_count");
				GoodsPage goodsPage = new GoodsPage();
				responseData.setGoodsPage(goodsPage);
				goodsPage.setPage(pageIndex);
				goodsPage.setPageNum(pageNum);
				goodsPage.setPageCount(pageCount);

				ArrayList<CartGoodsItem> goodsItems = new ArrayList<CartGoodsItem>();
				goodsPage.setGoodsList(goodsItems);
				JSONArray goodsArray = dataObj.optJSONArray("goods_list");
				if (goodsArray != null) {
					for (int i = 0; i < goodsArray.length(); i++) {
						JSONObject goodsObj = goodsArray.optJSONObject(i);
						String country = goodsObj.optString("country");
						String goodsImg = goodsObj.optString("goods_img");
						String shopPrice = goodsObj.optString("shop_price");
						String goodsName = goodsObj.optString("goods_title");
						String goodsId = goodsObj.optString("goods_id");
						String marketPrice = goodsObj.optString("market_price");
						String goodsNum = goodsObj.optString("goods_number");
						int bindNum = goodsObj.optInt("bind_num");
						String bindType = goodsObj.optString("bind_type");
						String bindPrice = goodsObj.optString("bind_price");
						String activityLogo = goodsObj.optString("activity_logo");

						CartGoodsItem cartGoodsItem = new CartGoodsItem();
						cartGoodsItem.setCountry(country);
						cartGoodsItem.setGoodsImg(goodsImg);
						cartGoodsItem.setShopPrice(shopPrice);
						cartGoodsItem.setGoodsTitle(goodsName);
						cartGoodsItem.setGoodsId(goodsId);
						cartGoodsItem.setGoodsNumber(goodsNum);
						cartGoodsItem.setMarketPrice(marketPrice);
						cartGoodsItem.setActivityLogo(activityLogo);
						cartGoodsItem.setBindNum(bindNum);
						cartGoodsItem.setBindType(bindType);
						cartGoodsItem.setBindPrice(bindPrice);

						goodsItems.add(cartGoodsItem);
					}
				}

				page = apiResponse.getData().getGoodsPage();
				currentPage = Integer.valueOf(page.getPage());
				this.pageCount = Integer.valueOf(page.getPageCount());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs whether or not parsing succeeded, so the loading footer is cleared on every
		// response.
		goodsAdapter.setLoadingMore(false);
		if (page == null) {
			showContent();
		} else {
			ActivityBinder.with(this).hideStateView();
			goodsAdapter.addGoodsList(page.getGoodsList());
		}

		// Even after a successful append, an adapter still under two items also gets the state
		// view shown.
		if (goodsAdapter.getItemCount() < 2) {
			showContent();
		}
	}

	@Override
	public void onRequestSuccess(int requestCode, Object object, String rawData) {
		// Callbacks that arrive once the activity is finishing are ignored.
		if (!isFinishing()) {
			switch (requestCode) {
				case LIST_REFRESH_REQUEST : {
					showPromoteHeader(rawData);
					break;
				}
				case LOAD_PAGE_REQUEST : {
					parseGoodsList(rawData);
					break;
				}
				// The header response starts the first page load, so the grid fills only after the
				// header request succeeds.
				case INITIAL_REQUEST : {
					showPromoteHeader(rawData);
					requestPromoteGoods(true, LOAD_PAGE_REQUEST);
					break;
				}
				case ADD_TO_CART_REQUEST : {
					LoadingDialog.dismiss();
					hasAddedToCart = true;
					// Refreshes the header after a successful add, with no loading indicator.
					requestPromoteGoods(false, LIST_REFRESH_REQUEST);
					ToastUtil.show(PreferentialGoodsActivity.this, R.string.add_to_cart_success);
					break;
				}
			}
		}
	}

	/**
	 * A non-zero code leaves the header as it was; a JSON parse error hides it.
	 */
	private void showPromoteHeader(String rawData) {
		try {
			JSONObject jsonObject = new JSONObject(rawData);
			int code = jsonObject.optInt("code", -1);
			if (code == 0) {
				JSONObject dataObj = jsonObject.optJSONObject("data");
				String firstLine = dataObj.optString("first_line");
				String secondLine = dataObj.optString("second_line");
				goodsMsgLayout.setVisibility(View.VISIBLE);
				setHeaderText(firstLine, secondLine);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			goodsMsgLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Every failure dismisses the loading dialog. A page-load failure shows the empty state and a
	 * header refresh failure hides the header. Any other code shows a toast, and INITIAL_REQUEST
	 * also shows the empty state.
	 */
	@Override
	public void onRequestFailed(int requestCode, Object object) {
		if (!isFinishing()) {
			LoadingDialog.dismiss();
			switch (requestCode) {
				case LOAD_PAGE_REQUEST : {
					showEmptyState();
					break;
				}
				case LIST_REFRESH_REQUEST : {
					goodsMsgLayout.setVisibility(View.GONE);
					break;
				}
				default :
					if (requestCode == INITIAL_REQUEST) {
						showEmptyState();
					}
					ToastUtil.show(PreferentialGoodsActivity.this, R.string.requestfailed);
					break;
			}
		}
	}

	/**
	 * Clearing isLoadingPage here rather than in success or failure lets the next page load
	 * through however the request ended.
	 */
	@Override
	public void onRequestEnd(int requestCode, Object object) {
		if (!isFinishing()) {
			switch (requestCode) {
				case LOAD_PAGE_REQUEST : {
					isLoadingPage = false;
					goodsAdapter.setLoadingMore(false);
					break;
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed: the result is set and the activity finished directly, returning true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResultWithCartFlag();
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes pending messages so the handler cannot touch the grid after the activity is
		// destroyed.
		if (scrollHandler != null) {
			scrollHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Logged-in users add through the server cart; everyone else adds to the cart list kept in
	 * AppPaths.
	 */
	@Override
	public void onGoodsClick(CartGoodsItem goodsItem) {
		if (LoginManager.getInstance().isLoggedIn()) {
			addGoodsToCart(goodsItem);
		} else {
			addToLocalCart(goodsItem);
		}
	}

	private void setHeaderText(String firstLine, String secondLine) {
		if (!TextUtils.isEmpty(firstLine)) {
			firstLineView.setText(firstLine);
		}
		if (!TextUtils.isEmpty(secondLine)) {
			secondLineView.setText(secondLine);
		}
		firstLineView.setVisibility(TextUtils.isEmpty(firstLine) ? View.GONE : View.VISIBLE);
		secondLineView.setVisibility(TextUtils.isEmpty(secondLine) ? View.GONE : View.VISIBLE);
		// The whole header block is hidden when both lines are empty. Old text is left in a view
		// but that view is hidden.
		goodsMsgLayout.setVisibility((TextUtils.isEmpty(firstLine) && TextUtils.isEmpty(secondLine)) ? View.GONE : View.VISIBLE);
	}

	/**
	 * Items without a goods ID are ignored. The dialog shown here is dismissed in onRequestSuccess
	 * or onRequestFailed.
	 */
	private void addGoodsToCart(CartGoodsItem item) {
		if (item != null && !TextUtils.isEmpty(item.getGoodsId())) {
			LoadingDialog.show(this, R.string.loading, true);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("goodsId", item.getGoodsId());
			params.put("goodsNums", "1");
			params.put("buyNow", "0");
			ApiClient.requestAction(ADD_TO_CART_REQUEST, AppConfig.ACTION_POST_JSON_DATA, "cart.add", params, this);
		}
	}

	// Adds the goods to the locally stored cart, merging the quantity if it is already there
	private void addToLocalCart(CartGoodsItem item) {
		if (item != null) {
			CartGoods cartGoods = new CartGoods();
			cartGoods.setGoodsNumber(1);
			cartGoods.setGoodsTitle(item.getGoodsTitle());
			// Both price fields come from the shop price via Double.valueOf, which throws
			// NumberFormatException for a value that is not numeric.
			cartGoods.setPrice(Double.valueOf(item.getShopPrice()).doubleValue());
			cartGoods.setGoodsId(item.getGoodsId());
			cartGoods.setGoodsImg(item.getGoodsImg());
			cartGoods.setShopPrice(Double.valueOf(item.getShopPrice()).doubleValue());
			boolean flag = false;
			// A matching goods ID adds one to that entry's count and stops. A miss at the last
			// index sets flag to append. For example, adding C to [A, B]: i=0 misses, i=1 misses
			// at the last index, so C is appended.
			for (int i = 0; i < AppPaths.cartGoodsList.size(); i++) {
				if (AppPaths.cartGoodsList.get(i).getGoodsId().equals(cartGoods.getGoodsId())) {
					int num = AppPaths.cartGoodsList.get(i).getGoodsNumber();
					AppPaths.cartGoodsList.get(i).setGoodsNumber(num + cartGoods.getGoodsNumber());
					break;
				} else {
					if (i == (AppPaths.cartGoodsList.size() - 1)) {
						flag = true;
					}
				}
			}
			if (flag) {
				AppPaths.cartGoodsList.add(cartGoods);
			}
			// The loop does not run on an empty list, so flag stays false and this branch adds the
			// first item.
			if (AppPaths.cartGoodsList.size() == 0) {
				AppPaths.cartGoodsList.add(cartGoods);
			}
			// Marks the result flag and refreshes the header, as the logged-in path does once the
			// server confirms the add.
			hasAddedToCart = true;
			requestPromoteGoods(false, LIST_REFRESH_REQUEST);
			ToastUtil.show(this, R.string.add_to_cart_success);
		}
	}

	@Override
	public void onBackPressed() {
		setResultWithCartFlag();
		super.onBackPressed();
	}

	private void setResultWithCartFlag() {
		Intent intent = new Intent();
		// The extra key is spelled hasAddtoCart; whoever reads the result must use that exact key.
		intent.putExtra("hasAddtoCart", hasAddedToCart);
		setResult(Activity.RESULT_OK, intent);
	}


}

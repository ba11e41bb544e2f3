/*
 * Shows one brand's zone for the brandId passed in the intent: a head block of brand info with
 * hot-sale and new goods, followed by a paged goods list. loadData sends the BRAND_INFO and
 * BRAND_GOODS requests together, and onSuccess routes each reply by request code to its parser.
 * Whichever parser runs last shows the adapter's content once brandHead and zoneItems both exist,
 * or shows the empty view when the other request is no longer pending. Paging, sort changes and
 * the care toggle reuse the same request and callback path, and the headLoading and itemsLoading
 * flags coordinate the parsers and block duplicate page requests.
 */
package com.valvato.wzhouhui.modelCategory;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.BaseActivity;
import com.valvato.wzhouhui.logic.api.ApiCommands;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.HttpRequest;
import com.valvato.wzhouhui.logic.util.HttpRequest.RequestCallback;
import com.global.team.library.widget.LoadingDialog;
import com.valvato.wzhouhui.logic.widget.EmptyViewHelper;
import com.valvato.wzhouhui.modelCategory.adapter.BrandZoneAdapter;
import com.valvato.wzhouhui.modelCategory.bean.BeanBrandZoneHead;
import com.valvato.wzhouhui.modelCategory.bean.BeanBrandZoneHeadItem;
import com.valvato.wzhouhui.modelCategory.bean.BeanBrandZoneItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrandZoneActivity extends BaseActivity implements OnClickListener, RequestCallback {
	/**
	 * Request codes matched in onSuccess and onFailure to tell the replies apart. Care and uncare
	 * share BRAND_CARE but need separate codes so the handler shows the right message and sets the
	 * right cared state.
	 */
	private final int requestCodeHead = 1, requestCodeItems = 2,
			requestCodeCare = 3, requestCodeUncare = 4;
	/**
	 * Values sent as the "ord" parameter. sortBy starts as hot, and "desc" is sent as "orderBy".
	 */
	private final String SORT_HOT = "hot", SORT_SALE = "sale", SORT_PRICE = "price";
	
	private View backLayout;
	private TextView titleView;
	private RecyclerView recyclerView;
	private BrandZoneAdapter adapter;
	private String brandId;
	private BeanBrandZoneHead brandHead;
	private ArrayList<BeanBrandZoneItem> zoneItems;
	/**
	 * Each flag is true while its request is in flight. Each parser checks the other flag to
	 * decide whether a missing part means the empty view should be shown now.
	 */
	private boolean headLoading, itemsLoading;
	private String sortBy = SORT_HOT, orderDirection = "desc";
	/**
	 * pageNo is the last page received, as reported by the server, and is 0 before any page
	 * arrives. totalPages is the server's pageCount, and scroll paging stops once pageNo reaches
	 * it.
	 */
	private int pageNo = 0, totalPages;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand_zone);
		
		initViews();
	}
	
	private void initViews() {
		// Without a brand id no request can be built, so the screen closes at once.
		brandId = getIntent().getStringExtra("brandId");
		if(TextUtils.isEmpty(brandId)) {
			Toast.makeText(this, "Missing param brand_id!", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
        backLayout = findViewById(R.id.layout_back);
        titleView = (TextView) findViewById(R.id.tv_head);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        titleView.setText(R.string.brandzone);
        backLayout.setOnClickListener(this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BrandZoneAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// On each scroll state change, if the last item is visible and more pages remain,
				// this turns on the adapter's loading-more state and requests the next page.
				// loadBrandItems drops the call while a page is already loading, so repeated state
				// changes send only one request.
				if(layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1&&pageNo<totalPages) {
					adapter.setLoadingMore(true);
					loadBrandItems();
				}
				// Refreshes all rows once scrolling stops.
				if(newState == RecyclerView.SCROLL_STATE_IDLE) {
					adapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});
        
        EmptyViewHelper.from(this).bind(this, findViewById(R.id.include_nodatafound), new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
        loadData();
	}
	
	/**
	 * Picks a sort (0 hot, 1 sale, 2 price) and reloads from page one. Hot and sale always send
	 * "desc". When price is already the current sort, the direction is flipped first, so choosing
	 * price again toggles it: with "desc" set, getOrderIndex is 1, changeOrder(0) makes it "asc",
	 * and case 2 keeps that. Switching to price from another sort keeps the current direction. An
	 * unknown value leaves sortBy unchanged but still reloads.
	 */
	public void changeSort(int sort) {
		// While sorting by price, flip the order direction
		if(SORT_PRICE.equals(sortBy)) {
			if(getOrderIndex() == 0) {
				changeOrder(1);
			} else {
				changeOrder(0);
			}
		}
		switch (sort) {
		case 0:
			sortBy = SORT_HOT;
			changeOrder(1);
			break;
		case 1:
			sortBy = SORT_SALE;
			changeOrder(1);
			break;
		case 2:
			sortBy = SORT_PRICE;
			break;

		default:
			break;
		}
		// Resets paging so the next reply counts as page one and replaces the list. It cancels
		// this context's outstanding requests and clears itemsLoading, so loadBrandItems isn't
		// blocked by the cancelled request.
		pageNo = 0;
		totalPages = 0;
		HttpRequest.cancelAll(activityContext);
		itemsLoading = false;
		// onFinish dismisses this dialog.
		LoadingDialog.show(this, R.string.loading, true);
		loadBrandItems();
	}
	
	/**
	 * 0 selects "asc" and 1 selects "desc"; other values leave the direction as it is.
	 * getOrderIndex maps back the same way and treats anything other than "asc" as 1.
	 */
	public void changeOrder(int order) {
		switch (order) {
		case 0:
			orderDirection = "asc";
			break;
		case 1:
			orderDirection = "desc";
			break;

		default:
			break;
		}
	}
	
	public int getOrderIndex() {
		return "asc".equals(orderDirection) ? 0 : 1;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Requests only what is still missing, so a retry from the empty view after a partial failure
	 * refetches just the failed part. Both branches show the loading state.
	 */
	private void loadData() {
		if(brandHead == null) {
			headLoading = true;
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("brand_id", brandId);
			params.put("uid", AppUtils.getUid(activityContext));
			HttpRequest.request(requestCodeHead, ApiCommands.BRAND_INFO, params, this);
			EmptyViewHelper.from(this).showLoading();
		}
		if(zoneItems == null) {
			// loadBrandItems returns early while a page is loading, but the loading view is shown
			// regardless.
			loadBrandItems();
			EmptyViewHelper.from(this).showLoading();
		}
	}
	
	private void loadBrandItems() {
		// Blocks a second page request while one is in flight. The flag is cleared in
		// parseBrandItems, in onFailure for items, and in changeSort.
		if(itemsLoading) return;
		itemsLoading = true;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("brand_id", brandId);
		params.put("orderBy", orderDirection);
		params.put("ord", sortBy);
		params.put("page_size", "20");
		// Asks for the page after the last one received: pageNo 0 sends "1" and pageNo 3 sends
		// "4". The page size is fixed at 20.
		params.put("pageNo" , String.valueOf(pageNo + 1));
		params.put("uid", AppUtils.getUid(activityContext));
		HttpRequest.request(requestCodeItems, ApiCommands.BRAND_GOODS, params, this);
	}
	
	/**
	 * Does nothing for a logged-out user. Otherwise it sends care_type "0" when brandHead is
	 * marked cared and "1" when it is not, each under its own request code so the reply handler
	 * knows which state to set.
	 */
	public void toggleCare() {
		if(!AppUtils.isLogin(activityContext)) return;
		LoadingDialog.show(activityContext, R.string.loading, true);
		if(brandHead.isCared()) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("brand_id", brandId);
			params.put("care_type", "0");
			params.put("uid", AppUtils.getUid(activityContext));
			HttpRequest.request(requestCodeUncare, ApiCommands.BRAND_CARE, params, this);
		} else {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("brand_id", brandId);
			params.put("care_type", "1");
			params.put("uid", AppUtils.getUid(activityContext));
			HttpRequest.request(requestCodeCare, ApiCommands.BRAND_CARE, params, this);
		}
	}

	@Override
	public void onSuccess(int requestCode, String resultData) {
		switch (requestCode) {
		case requestCodeHead:
			parseBrandHead(resultData);
			break;
		case requestCodeItems:
			parseBrandItems(resultData);
			break;
		case requestCodeCare:
			handleCareResult(resultData);
			break;
		case requestCodeUncare:
			handleUncareResult(resultData);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onFailure(int requestCode, String resultData) {
		switch (requestCode) {
		case requestCodeHead:
		case requestCodeItems:
			// Head and item failures both end in the empty view. Only the items flag is reset
			// here, so loadBrandItems can run again.
			if(requestCode == requestCodeItems) itemsLoading = false;
			EmptyViewHelper.from(this).showEmpty();
			break;
		case requestCodeCare:
		case requestCodeUncare:
			// Care failures only show a toast and leave the cared state unchanged.
			Toast.makeText(this, R.string.requestfailed, Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onFinish(int requestCode) {
		// Dismisses the loading dialog for every request code, closing the one shown by changeSort
		// or toggleCare.
		LoadingDialog.dismiss();
	}
	
	private void parseBrandHead(String data) {
		try {
			JSONObject object = new JSONObject(data);
			// A missing "data" or "brandinfo" object makes a later call throw. The catch leaves
			// brandHead as it was, and the checks below then show the empty view if items are not
			// loading.
			object = object.optJSONObject("data");
			JSONObject brandinfoObject = object.optJSONObject("brandinfo");
			JSONArray hotSaleArray = object.optJSONArray("hotSale");
			JSONArray newGoodsArray = object.optJSONArray("newGoods");
			String bannerLogo = brandinfoObject.optString("banner_logo");
			// An is_care value of 1 means cared; any other value, or a missing key, gives false.
			boolean care = brandinfoObject.optInt("is_care", 0) == 1;
			String id = brandinfoObject.optString("id");
			String brandName = brandinfoObject.optString("brand_name");
			String brandCode = brandinfoObject.optString("brand_code");
			String zhuanquLogo = brandinfoObject.optString("zhuanqu_logo");
			String recommendLogo = brandinfoObject.optString("recommend_logo");
			String brandLogo = brandinfoObject.optString("brand_logo");
			String isHot = brandinfoObject.optString("is_hot");
			String isRecommend = brandinfoObject.optString("is_recommend");
			String description = brandinfoObject.optString("description");
			String countryNote = brandinfoObject.optString("country_note");
			String sort = brandinfoObject.optString("sort");
			String isDisplay = brandinfoObject.optString("is_display");
			String countryCss = brandinfoObject.optString("country_css");
			String lowPrice = brandinfoObject.optString("lowprice");
			String mBannerLogo = brandinfoObject.optString("m_banner_logo");
			String seoTitle = brandinfoObject.optString("seo_title");
			String seoKeywords = brandinfoObject.optString("seo_keywords");
			String seoDescription = brandinfoObject.optString("seo_description");
			String appRecommend = brandinfoObject.optString("app_recommend");
			String appSort = brandinfoObject.optString("app_sort");
			String appImg = brandinfoObject.optString("app_img");
			String appBrandLogo = brandinfoObject.optString("app_brand_logo");
			ArrayList<BeanBrandZoneHeadItem> hotSale = new ArrayList<BeanBrandZoneHeadItem>();
			ArrayList<BeanBrandZoneHeadItem> newGoods = new ArrayList<BeanBrandZoneHeadItem>();
			// Both goods arrays are optional and give empty lists when absent. Each entry gets an
			// empty tag list.
			if(hotSaleArray != null) {
				for(int i = 0; i < hotSaleArray.length(); i++) {
					brandinfoObject = hotSaleArray.optJSONObject(i);
					String goodsImg = brandinfoObject.optString("goods_img");
					String buyTips = brandinfoObject.optString("buy_tips");
					String country = brandinfoObject.optString("country");
					String countryFlag = brandinfoObject.optString("coutry_flag");
					String discount = brandinfoObject.optString("discount");
					String goodsNum = brandinfoObject.optString("goods_num");
					String goodsPrice = brandinfoObject.optString("goods_price");
					String goodsTitle = brandinfoObject.optString("goods_title");
					String goodsId = brandinfoObject.optString("goodsId");
					String marketPrice = brandinfoObject.optString("market_price");
					String saving = brandinfoObject.optString("saving");
					String shippingFee = brandinfoObject.optString("shipping_fee");
					String source = brandinfoObject.optString("source");
					String tariff = brandinfoObject.optString("tariff");
					ArrayList<String> tag = new ArrayList<String>();
					String bindType = brandinfoObject.optString("bindtype");
					String bindPrice = brandinfoObject.optString("bindprice");
					String week2Sale = brandinfoObject.optString("week2sale");
					String isOnSaleTime = brandinfoObject.optString("is_on_sale_time");
					String appTag = brandinfoObject.optString("app_tag");
					String newGoodsFlag = brandinfoObject.optString("new_goods");
					hotSale.add(new BeanBrandZoneHeadItem(goodsImg, buyTips, country, countryFlag, discount, goodsNum, goodsPrice, goodsTitle, goodsId, marketPrice, saving, shippingFee, source, tariff, tag, bindType, bindPrice, week2Sale, isOnSaleTime, appTag, newGoodsFlag));
				}
			}
			if(newGoodsArray != null) {
				for(int i = 0; i < newGoodsArray.length(); i++) {
					brandinfoObject = newGoodsArray.optJSONObject(i);
					String goodsImg = brandinfoObject.optString("goods_img");
					String buyTips = brandinfoObject.optString("buy_tips");
					String country = brandinfoObject.optString("country");
					String countryFlag = brandinfoObject.optString("coutry_flag");
					String discount = brandinfoObject.optString("discount");
					String goodsNum = brandinfoObject.optString("goods_num");
					String goodsPrice = brandinfoObject.optString("goods_price");
					String goodsTitle = brandinfoObject.optString("goods_title");
					String goodsId = brandinfoObject.optString("goodsId");
					String marketPrice = brandinfoObject.optString("market_price");
					String saving = brandinfoObject.optString("saving");
					String shippingFee = brandinfoObject.optString("shipping_fee");
					String source = brandinfoObject.optString("source");
					String tariff = brandinfoObject.optString("tariff");
					ArrayList<String> tag = new ArrayList<String>();
					String bindType = brandinfoObject.optString("bindtype");
					String bindPrice = brandinfoObject.optString("bindprice");
					String week2Sale = brandinfoObject.optString("week2sale");
					String isOnSaleTime = brandinfoObject.optString("is_on_sale_time");
					String appTag = brandinfoObject.optString("app_tag");
					String newGoodsFlag = brandinfoObject.optString("new_goods");
					newGoods.add(new BeanBrandZoneHeadItem(goodsImg, buyTips, country, countryFlag, discount, goodsNum, goodsPrice, goodsTitle, goodsId, marketPrice, saving, shippingFee, source, tariff, tag, bindType, bindPrice, week2Sale, isOnSaleTime, appTag, newGoodsFlag));
				}
			}
			// brandHead is assigned only after every field above has parsed, so a failure part way
			// through never leaves a half-built head.
			brandHead = new BeanBrandZoneHead(bannerLogo, care, id, brandName, brandCode, zhuanquLogo, recommendLogo, brandLogo, isHot, isRecommend, description, countryNote, sort, isDisplay, countryCss, lowPrice, mBannerLogo, seoTitle, seoKeywords, seoDescription, appRecommend, appSort, appImg, appBrandLogo, hotSale, newGoods);
		} catch (Exception e) {
			e.printStackTrace();
		}
		headLoading = false;
		// Renders only when both parts are present. Otherwise the empty view is shown unless the
		// items request is still pending, in which case parseBrandItems makes the decision.
		if(brandHead != null && zoneItems != null) {
			EmptyViewHelper.from(this).hideAll();
			adapter.setHead(brandHead);
			adapter.setData(zoneItems);
		} else if(!itemsLoading) {
			EmptyViewHelper.from(this).showEmpty();
		}
	}
	
	private void parseBrandItems(String data) {
		ArrayList<BeanBrandZoneItem> items = new ArrayList<BeanBrandZoneItem>();
		try {
			JSONObject object = new JSONObject(data);
			object = object.optJSONObject("data");
			object = object.optJSONObject("products");
			// The server's pageCount and pageNo overwrite the local paging state, so pageNo now
			// holds the page just received. A missing "products" object throws, which leaves both
			// values unchanged and items empty.
			totalPages = object.optInt("pageCount",0);
			pageNo = object.optInt("pageNo", 0);
			JSONArray listArray = object.optJSONArray("list");
			for(int i = 0; i < listArray.length(); i++) {
				object = listArray.optJSONObject(i);
				if(object != null) {
					String buyTips = object.optString("buy_tips");
					String country = object.optString("country");
					String countryFlag = object.optString("coutry_flag");
					String discount = object.optString("discount");
					String goodsImg = object.optString("goods_img");
					int goodsNum = object.optInt("goods_num",0);
					String goodsPrice = object.optString("goods_price");
					String goodsTitle = object.optString("goods_title");
					String goodsId = object.optString("goodsId");
					String marketPrice = object.optString("market_price");
					String saving = object.optString("saving");
					String shippingFee = object.optString("shipping_fee");
					String source = object.optString("source");
					String tariff = object.optString("tariff");
					ArrayList<String> tag = new ArrayList<String>();
					String bindType = object.optString("bindtype");
					String bindPrice = object.optString("bindprice");
					String week2Sale = object.optString("week2sale");
					String isOnSaleTime = object.optString("is_on_sale_time");
					int appTag = object.optInt("app_tag",0);
					int newGoods = object.optInt("new_goods",0);
					int bindNum = object.optInt("bind_num",0);
					items.add(new BeanBrandZoneItem(buyTips, country, countryFlag, discount, goodsImg, goodsNum, goodsPrice, goodsTitle, goodsId, marketPrice, saving, shippingFee, source, tariff, tag, bindType, bindPrice, week2Sale, isOnSaleTime, appTag, newGoods, bindNum));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared before any check, so the next page can be requested even if this reply was empty
		// or malformed.
		itemsLoading = false;
		adapter.setLoadingMore(false);
		// An empty page changes nothing. Page 1 replaces zoneItems, which is how a sort change
		// discards the old list; later pages append to it.
		if(items.size() > 0) {
			if(pageNo == 1) {
				zoneItems = items;
			} else {
				if(zoneItems == null) {
					zoneItems = new ArrayList<BeanBrandZoneItem>();
				}
				zoneItems.addAll(items);
			}
		}
		if(brandHead != null && zoneItems != null) {
			EmptyViewHelper.from(this).hideAll();
			// From page 2 onward only the new items go to the adapter; otherwise the adapter gets
			// both the head and the full list.
			if(pageNo > 1) {
				adapter.addData(items);
			} else {
				adapter.setHead(brandHead);
				adapter.setData(zoneItems);
			}
		} else if(!headLoading) {
			EmptyViewHelper.from(this).showEmpty();
		}
	}
	
	/**
	 * A reply counts as success only when "code" is 0, and a parse failure leaves code at -1. The
	 * server's "msg" is shown when present, and a built-in message otherwise. On success the head
	 * is marked cared and the rows are refreshed so the new state shows.
	 */
	private void handleCareResult(String data) {
		int code = -1;
		String msg = null;
		try {
			JSONObject object = new JSONObject(data);
			code = object.optInt("code", -1);
			msg = object.optString("msg", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(code == 0) {
			if(TextUtils.isEmpty(msg)) {
				Toast.makeText(this, R.string.carebrandsuc, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
			brandHead.setCared(true);
			adapter.notifyDataSetChanged();
		} else {
			if(TextUtils.isEmpty(msg)) {
				Toast.makeText(this, R.string.carebrandfail, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Works like handleCareResult but uses the uncare messages and clears the cared flag on
	 * success.
	 */
	private void handleUncareResult(String data) {
		int code = -1;
		String msg = null;
		try {
			JSONObject object = new JSONObject(data);
			code = object.optInt("code", -1);
			msg = object.optString("msg", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(code == 0) {
			if(TextUtils.isEmpty(msg)) {
				Toast.makeText(this, R.string.uncarebrandsuc, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
			brandHead.setCared(false);
			adapter.notifyDataSetChanged();
		} else {
			if(TextUtils.isEmpty(msg)) {
				Toast.makeText(this, R.string.uncarebrandfail, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
		}
	}
}

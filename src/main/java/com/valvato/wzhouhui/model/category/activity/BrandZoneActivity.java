/*
 * Shows one brand's page: a header with brand details and hot and new goods, above a paged goods
 * list that can be sorted and filtered, plus a follow or unfollow toggle for the brand. Views are
 * set up in initViews, which calls loadData; that sends the brand-info request (code 1) and the
 * first goods request (code 2) in parallel. Each response arrives in onSuccess and is routed by
 * request code to a parse method. Whichever of the two parses finishes last hands the header and
 * list to the adapter. Scrolling to the end, sortBy and onFilterChanged all go through
 * requestGoods, which the goodsLoading flag limits to one request at a time.
 */
package com.valvato.wzhouhui.model.category.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.widget.ActivityBinder;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.LoadingDialog;
import com.global.team.library.widget.ToastUtil;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelCategory.adapter.BrandZoneAdapter;
import com.valvato.wzhouhui.modelCategory.holder.BrandZoneHeadHolder;
import com.valvato.wzhouhui.modelCategory.bean.BeanBrandZoneHeadItem;
import com.valvato.wzhouhui.modelCategory.bean.BeanBrandZoneHead;
import com.valvato.wzhouhui.modelOthers.bean.FilterChooserBeanParent;
import com.valvato.wzhouhui.modelOthers.bean.FilterChooserBeanChild;
import com.valvato.wzhouhui.modelOthers.bean.FilterChooserBean;
import com.valvato.wzhouhui.modelCategory.bean.BeanBrandZoneItem;
import com.valvato.wzhouhui.modelOthers.filter.FilterChooserController;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class BrandZoneActivity extends BaseActivity implements View.OnClickListener, ResponseCallback, TraceFieldInterface {
    /**
     * Set up in initViews only after brandId passes its check, so it stays null when the activity
     * finishes early.
     */
    private CustomTitleBar titleBar;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private BrandZoneAdapter adapter;
    private View backToTopView;
    /**
     * Page number last reported by the server in parseGoods, and the total page count; 0 means
     * nothing is loaded yet or a sort or filter has just reset the list, so the next request asks
     * for page 1.
     */
    private int currentPage;
    private int pageCount;
    /**
     * Each flag is true while its request is in flight; the two parse methods read the other one's
     * flag before showing the empty state.
     */
    private boolean brandInfoLoading;
    private boolean goodsLoading;
    /**
     * Both values come from the launching intent; an empty brandId makes initViews finish the
     * activity.
     */
    private String brandId, brandName;
    private BeanBrandZoneHead brandInfo;
    /**
     * Stays null until parseGoods accepts a page, and loadData uses that null to decide whether
     * goods must be requested again.
     */
    private ArrayList<BeanBrandZoneItem> goodsList;
    /**
     * Filter groups rebuilt from the latest goods response and read by the header through
     * getFilterData; null if that response could not be parsed.
     */
    private FilterChooserBean filterData;
    /**
     * Filter choices picked by the user; requestGoods groups them by parent code into the filter
     * parameter.
     */
    private ArrayList<FilterChooserBeanChild> selectedFilters;
    private final int hotSortIndex = 1, saleSortIndex = 2, priceSortIndex = 3;
    private final String hotSortKey = "hot", saleSortKey = "sale", priceSortKey = "price";
    /**
     * Sent as "orderBy" (asc or desc) and "ord" (the sort key) with every goods request.
     */
    private String orderBy, sortKey;
    /**
     * Request code for unfollowing; following uses careRequestIndex - 1, that is 3, so codes 1 to
     * 4 never overlap in the callbacks.
     */
    private final int careRequestIndex = 4;

    /**
     * The list starts sorted by the hot key in descending order.
     */
    public BrandZoneActivity() {
        sortKey = hotSortKey;
        orderBy = "desc";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_category_brand_zone;
    }

    @Override
    protected void readIntentExtras() {
        Intent intent = getIntent();
        // Read before initViews, which depends on brandId being set.
        brandId = intent.getStringExtra("brandId");
        brandName = intent.getStringExtra("brandName");
    }

    @Override
    protected void initViews() {
        // Without a brand id nothing can be requested, so the activity closes and the views are
        // left unset.
        if (TextUtils.isEmpty(brandId)) {
            finish();
            return;
        }
        backToTopView = findViewById(R.id.v_back2page1);
        backToTopView.setVisibility(View.GONE);
        titleBar = (CustomTitleBar) findViewById(R.id.headview);
        // Falls back to the generic brand-zone title when no name was passed.
        String title = TextUtils.isEmpty(brandName) ? getString(R.string.brandzone) : brandName;
        titleBar.setTextCenter(title);
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The title-bar back arrow takes the same path as the hardware back key.
                exitPage();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BrandZoneAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page only when the footer row, the last adapter position, is
                // visible and the server reported more pages; requestGoods itself drops the call
                // if a load is already running.
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (lastVisibleItem == adapter.getItemCount() - 1 && currentPage < pageCount) {
                    adapter.setLoading(true);
                    requestGoods();
                }
                // The back-to-top button appears once the list has scrolled past position 5, for
                // example when positions 0 to 7 are visible it shows.
                if (lastVisibleItem > 5) {
                    backToTopView.setVisibility(View.VISIBLE);
                } else {
                    backToTopView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch cancels the pending jump to the top, so a user who grabs the list
                // mid-scroll is not snapped back.
                scrollHandler.removeMessages(0);
                return false;
            }
        });
        // The retry action on the error page runs loadData, which requests only the parts still
        // missing.
        ActivityBinder.with(this).init(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                loadData();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        backToTopView.setOnClickListener(this);
        loadData();
    }
    
    // Makes sure the list ends up at the top after the smooth scroll started by the back-to-top button
    private Handler scrollHandler = new Handler() {
		// Message 0 is sent 1500 ms after a back-to-top tap; if the smooth scroll has not reached
		// position 0 by then, it jumps there directly.
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch(what) {
			case 0:
				if(layoutManager != null && layoutManager.findFirstVisibleItemPosition() != 0) {
					recyclerView.scrollToPosition(0);
				}
				break;
			
			}
		};
		
	};

    @Override
    protected void onPause() {
        super.onPause();
        // The header holder exists only once the adapter has bound the head, so it is checked for
        // null before its filter panel is closed.
        BrandZoneHeadHolder viewHolder = adapter.getHeadHolder();
        if (viewHolder != null) {
            viewHolder.getFilterChooser().hide();
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.v_back2page1:
                // Ignores the tap when the list is empty or not yet set up.
                if (recyclerView != null && recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0) {
                	backToTopView.setVisibility(View.GONE);
                    recyclerView.smoothScrollToPosition(0);
                    scrollHandler.sendEmptyMessageDelayed(0, 1500);
                }
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    public FilterChooserBean getFilterData() {
        return filterData;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void sortBy(int sort) {
        // When price is already the active sort, every call first flips asc and desc. For example,
        // starting from hot and desc, sortBy(2) keeps desc; a second sortBy(2) flips to asc;
        // sortBy(0) then flips again and sets desc for hot.
        if (priceSortKey.equals(sortKey)) {
            if (getPriceOrder() == 0) {
                setPriceOrder(1);
            } else {
                setPriceOrder(0);
            }
        }
        // Hot (0) and sales (1) always reset to descending; price (2) keeps whatever order the
        // flip above left.
        switch (sort) {
            case 0:
                sortKey = hotSortKey;
                setPriceOrder(1);
                break;
            case 1:
                sortKey = saleSortKey;
                setPriceOrder(1);
                break;
            case 2:
                sortKey = priceSortKey;
                break;
        }
        // Resets paging so the response is taken as page 1 and replaces the list instead of adding
        // to it.
        currentPage = 0;
        pageCount = 0;
        LoadingDialog.show(this, R.string.loading, true);
        requestGoods();
    }

    /**
     * Stores the new choices and reloads from page 1 with a blocking loading dialog, the same way
     * as sortBy.
     */
    public void onFilterChanged(ArrayList<FilterChooserBeanChild> filters) {
        selectedFilters = filters;
        currentPage = 0;
        pageCount = 0;
        LoadingDialog.show(this, R.string.loading, true);
        requestGoods();
    }

    /**
     * 0 means ascending and 1 descending; any other value leaves orderBy unchanged.
     */
    public void setPriceOrder(int order) {
        switch (order) {
            case 0:
                orderBy = "asc";
                break;
            case 1:
                orderBy = "desc";
                break;
        }
    }

    public int getPriceOrder() {
        // Any value other than "asc" reads as descending (1).
        return "asc".equals(orderBy) ? 0 : 1;
    }

    private void loadData() {
    	backToTopView.setVisibility(View.GONE);
        // Does nothing once both parts are loaded; otherwise shows the loading state and asks only
        // for the missing parts, which is how the retry action avoids refetching data it already
        // has.
        if (brandInfo == null || goodsList == null) {
            ActivityBinder.with(this).showLoading();
            if (brandInfo == null) {
                brandInfoLoading = true;
                HashMap<String, Object> param = new HashMap<String, Object>();
                param.put("brand_id", brandId);
                ApiClient.request(1, "brand.info", param, this);
            }
            if (goodsList == null) {
                requestGoods();
            }
        }
    }

    private void requestGoods() {
        // At most one goods request runs at a time; the flag is cleared in parseGoods or
        // onFailure.
        if (!goodsLoading) {
            goodsLoading = true;
            JSONObject filterObj = null;
            // Groups the chosen filter items by parent code into one JSON object, for example
            // picks (color, red), (color, blue) and (size, L) become
            // {"color":["red","blue"],"size":["L"]}.
            if (selectedFilters != null && selectedFilters.size() > 0) {
                HashMap<String, ArrayList<String>> groupedItems = new HashMap<String, ArrayList<String>>();
                for (FilterChooserBeanChild item : selectedFilters) {
                    String name = item.getParentCode();
                    ArrayList<String> codes = groupedItems.get(name);
                    if (codes == null) {
                        codes = new ArrayList<String>();
                        groupedItems.put(name, codes);
                    }
                    codes.add(item.getCode());
                }
                filterObj = new JSONObject();
                Set<String> names = groupedItems.keySet();
                for (String name : names) {
                    ArrayList<String> codes = groupedItems.get(name);
                    JSONArray codeArr = new JSONArray();
                    for (String code : codes) {
                        codeArr.put(code);
                    }
                    try {
                        filterObj.put(name, codeArr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            HashMap<String, Object> param = new HashMap<String, Object>();
            param.put("brand_id", brandId);
            param.put("orderBy", orderBy);
            param.put("ord", sortKey);
            param.put("page_size", "20");
            // The server counts pages from 1, so after a reset to 0 this asks for page 1, and
            // after page 2 it asks for page 3.
            param.put("pageNo", String.valueOf(currentPage + 1));
            if (filterObj != null) {
                param.put("filter", filterObj);
            }
            ApiClient.request(2, "brand.brand", param, this);
        }
    }

    /**
     * Acts only when AppUtils.checkLogin returns true. It reads brandInfo without a null check, so
     * the brand info must already be loaded. A followed brand sends care_type 0 with code 4,
     * otherwise care_type 1 with code 3.
     */
    public void toggleCare() {
        if (AppUtils.checkLogin(context)) {
            LoadingDialog.show(context, R.string.loading, true);
            if (brandInfo.isCared()) {
                HashMap<String, Object> param = new HashMap<String, Object>();
                param.put("brand_id", brandId);
                param.put("care_type", "0");
                ApiClient.request(careRequestIndex, "brand.care", param, this);
            } else {
                HashMap<String, Object> param = new HashMap<String, Object>();
                param.put("brand_id", brandId);
                param.put("care_type", "1");
                ApiClient.request(careRequestIndex - 1, "brand.care", param, this);
            }
        }
    }

    @Override
    public void onSuccess(int requestCode, Object tag, String data) {
        // Responses that arrive after the activity started finishing are dropped so no views are
        // touched.
        if (context == null || isFinishing()) {
            return;
        }
        switch (requestCode) {
            case 1:
                parseBrandInfo(data);
                break;
            case 2:
                parseGoods(data);
                break;
            // Code 3 was sent to follow the brand and code 4 to unfollow it, matching toggleCare.
            case careRequestIndex - 1:
                handleCareResult(data);
                break;
            case careRequestIndex:
                handleUncareResult(data);
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, Object tag) {
        if (context == null || isFinishing()) {
            return;
        }
        switch (requestCode) {
            // A failed brand-info request shows the error page, whose retry calls loadData.
            case 1:
                ActivityBinder.with(this).showError();
                break;
            case 2:
                // Clears the flag so scrolling or a retry can request goods again; the error page
                // only replaces the screen when no page had been loaded, and a failure on a later
                // page leaves the list as it is.
                goodsLoading = false;
                if (currentPage < 1) {
                    ActivityBinder.with(this).showError();
                }
                break;
            case careRequestIndex - 1:
            case careRequestIndex:
                ToastUtil.show(this, R.string.requestfailed);
                break;
        }
    }

    @Override
    public void onFinish(int requestCode, Object tag) {
        if (context == null || isFinishing()) {
            return;
        }
        // Runs after success or failure for every request code, closing any loading dialog opened
        // by sortBy, onFilterChanged or toggleCare.
        LoadingDialog.dismiss();
        switch (requestCode) {
            case 2:
                // Removes the footer spinner whether the page loaded or not.
                adapter.setLoading(false);
                break;
        }
    }

    /**
     * Parses the brand block and its hot-sale and new-goods arrays into the header bean. Any
     * exception in parsing, such as a missing data object, leaves brandInfo as it was and falls
     * through to the display check.
     */
    private void parseBrandInfo(String data) {
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(data);
            JSONObject json_data = json.optJSONObject("data");
            JSONObject json_info = json_data.optJSONObject("brandinfo");
            JSONArray json_hot = json_data.optJSONArray("hotSale");
            JSONArray json_new = json_data.optJSONArray("newGoods");
            String banner_logo = json_info.optString("banner_logo");
            // Only the value 1 counts as followed; a missing key reads as 0.
            boolean is_care = json_info.optInt("is_care", 0) == 1;
            String id = json_info.optString("id");
            String brand_name = json_info.optString("brand_name");
            String brand_code = json_info.optString("brand_code");
            String zhuanqu_logo = json_info.optString("zhuanqu_logo");
            String recommend_logo = json_info.optString("recommend_logo");
            String brand_logo = json_info.optString("brand_logo");
            String is_hot = json_info.optString("is_hot");
            String is_recommend = json_info.optString("is_recommend");
            String description = json_info.optString("description");
            String country_note = json_info.optString("country_note");
            String sort = json_info.optString("sort");
            String is_display = json_info.optString("is_display");
            String country_css = json_info.optString("country_css");
            String lowprice = json_info.optString("lowprice");
            String m_banner_logo = json_info.optString("m_banner_logo");
            String seo_title = json_info.optString("seo_title");
            String seo_keywords = json_info.optString("seo_keywords");
            String seo_description = json_info.optString("seo_description");
            String app_recommend = json_info.optString("app_recommend");
            String app_sort = json_info.optString("app_sort");
            String app_img = json_info.optString("app_img");
            String app_brand_logo = json_info.optString("app_brand_logo");
            ArrayList<BeanBrandZoneHeadItem> hotList = new ArrayList<BeanBrandZoneHeadItem>();
            ArrayList<BeanBrandZoneHeadItem> newList = new ArrayList<BeanBrandZoneHeadItem>();
            JSONObject jsonObj;
            if (json_hot != null) {
                for (int i = 0; i < json_hot.length(); i++) {
                    jsonObj = json_hot.optJSONObject(i);
                    String goods_img = jsonObj.optString("goods_img");
                    String buy_tips = jsonObj.optString("buy_tips");
                    String country = jsonObj.optString("country");
                    String coutry_flag = jsonObj.optString("coutry_flag");
                    String discount = jsonObj.optString("discount");
                    String goods_num = jsonObj.optString("goods_num");
                    String goods_price = jsonObj.optString("goods_price");
                    String goods_title = jsonObj.optString("goods_title");
                    String goodsId = jsonObj.optString("goodsId");
                    String market_price = jsonObj.optString("market_price");
                    String saving = jsonObj.optString("saving");
                    String shipping_fee = jsonObj.optString("shipping_fee");
                    String source = jsonObj.optString("source");
                    String tariff = jsonObj.optString("tariff");
                    // The tag list is always created empty; no tags are read from the response.
                    ArrayList<String> tag_list = new ArrayList<String>();
                    String bindtype = jsonObj.optString("bindtype");
                    String bindprice = jsonObj.optString("bindprice");
                    int bind_num = jsonObj.optInt("bind_num", 0);
                    String week2sale = jsonObj.optString("week2sale");
                    String is_on_sale_time = jsonObj.optString("is_on_sale_time");
                    String app_tag = jsonObj.optString("app_tag");
                    String new_goods = jsonObj.optString("new_goods");
                    BeanBrandZoneHeadItem item = new BeanBrandZoneHeadItem(goods_img, buy_tips, country, coutry_flag, discount, goods_num, goods_price, goods_title, goodsId, market_price,
                            saving, shipping_fee, source, tariff, tag_list, bindtype, bindprice, week2sale, is_on_sale_time, app_tag, new_goods);
                    item.setBindNum(bind_num);
                    hotList.add(item);
                }
            }
            // Built exactly as the hot-sale items above, except that the last few fields are read
            // in a different order.
            if (json_new != null) {
                for (int i = 0; i < json_new.length(); i++) {
                    jsonObj = json_new.optJSONObject(i);
                    String goods_img = jsonObj.optString("goods_img");
                    String buy_tips = jsonObj.optString("buy_tips");
                    String country = jsonObj.optString("country");
                    String coutry_flag = jsonObj.optString("coutry_flag");
                    String discount = jsonObj.optString("discount");
                    String goods_num = jsonObj.optString("goods_num");
                    String goods_price = jsonObj.optString("goods_price");
                    String goods_title = jsonObj.optString("goods_title");
                    String goodsId = jsonObj.optString("goodsId");
                    String market_price = jsonObj.optString("market_price");
                    String saving = jsonObj.optString("saving");
                    String shipping_fee = jsonObj.optString("shipping_fee");
                    String source = jsonObj.optString("source");
                    String tariff = jsonObj.optString("tariff");
                    ArrayList<String> tag_list = new ArrayList<String>();
                    String bindtype = jsonObj.optString("bindtype");
                    String bindprice = jsonObj.optString("bindprice");
                    String week2sale = jsonObj.optString("week2sale");
                    String is_on_sale_time = jsonObj.optString("is_on_sale_time");
                    String app_tag = jsonObj.optString("app_tag");
                    String new_goods = jsonObj.optString("new_goods");
                    int bind_num = jsonObj.optInt("bind_num", 0);
                    BeanBrandZoneHeadItem item = new BeanBrandZoneHeadItem(goods_img, buy_tips, country, coutry_flag, discount, goods_num, goods_price, goods_title, goodsId, market_price,
                            saving, shipping_fee, source, tariff, tag_list, bindtype, bindprice, week2sale, is_on_sale_time, app_tag, new_goods);
                    item.setBindNum(bind_num);
                    newList.add(item);
                }
            }
            brandInfo = new BeanBrandZoneHead(banner_logo, is_care, id, brand_name, brand_code, zhuanqu_logo, recommend_logo, brand_logo, is_hot, is_recommend,
                    description, country_note, sort, is_display, country_css, lowprice, m_banner_logo, seo_title, seo_keywords, seo_description,
                    app_recommend, app_sort, app_img, app_brand_logo, hotList, newList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared before the check below, so that parseGoods, if it finishes later, can decide on
        // the empty state.
        brandInfoLoading = false;
        // Content appears only when both parts are present; otherwise the empty state is shown
        // unless the goods request is still running, in which case parseGoods makes the final
        // call.
        if (brandInfo != null && goodsList != null) {
            ActivityBinder.with(this).showContent();
            adapter.setHead(brandInfo);
            adapter.setItems(goodsList);
        } else {
            if (!goodsLoading) {
                ActivityBinder.with(this).showEmpty();
            }
        }
    }

    /**
     * Turns one goods page into items and rebuilds the filter groups from the same response, then
     * merges the page into goodsList. The page number and total come from the response, not from
     * what was requested.
     */
    private void parseGoods(String data) {
        ArrayList<BeanBrandZoneItem> items = new ArrayList<BeanBrandZoneItem>();
        FilterChooserBean result = null;
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(data);
            JSONObject json_data = json.optJSONObject("data");
            JSONObject json_product = json_data.optJSONObject("products");
            pageCount = json_product.optInt("pageCount", 0);
            currentPage = json_product.optInt("pageNo", 0);
            JSONArray jsonArr = json_product.optJSONArray("list");
            // A null entry in the list array is skipped; a missing list array throws and ends
            // parsing, keeping only the items already read.
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject jsonItem = jsonArr.optJSONObject(i);
                if (jsonItem != null) {
                    String buy_tips = jsonItem.optString("buy_tips");
                    String country = jsonItem.optString("country");
                    String coutry_flag = jsonItem.optString("coutry_flag");
                    String discount = jsonItem.optString("discount");
                    String goods_img = jsonItem.optString("goods_img");
                    int goods_num = jsonItem.optInt("goods_num", 0);
                    String goods_price = jsonItem.optString("goods_price");
                    String goods_title = jsonItem.optString("goods_title");
                    String goodsId = jsonItem.optString("goodsId");
                    String market_price = jsonItem.optString("market_price");
                    String saving = jsonItem.optString("saving");
                    String shipping_fee = jsonItem.optString("shipping_fee");
                    String source = jsonItem.optString("source");
                    String tariff = jsonItem.optString("tariff");
                    ArrayList<String> tag_list = new ArrayList<String>();
                    String bindtype = jsonItem.optString("bindtype");
                    String bindprice = jsonItem.optString("bindprice");
                    String week2sale = jsonItem.optString("week2sale");
                    String is_on_sale_time = jsonItem.optString("is_on_sale_time");
                    String logo = jsonItem.optString("logo");
                    int app_tag = jsonItem.optInt("app_tag", 0);
                    int new_goods = jsonItem.optInt("new_goods", 0);
                    int bind_num = jsonItem.optInt("bind_num", 0);
                    BeanBrandZoneItem item = new BeanBrandZoneItem(buy_tips, country, coutry_flag, discount, goods_img, goods_num, goods_price, goods_title, goodsId,
                            market_price, saving, shipping_fee, source, tariff, tag_list, bindtype, bindprice, week2sale, is_on_sale_time,
                            app_tag, new_goods, bind_num, logo);
                    items.add(item);
                }
            }
            // Rebuilt from each page, so the filter panel always mirrors the latest response.
            result = new FilterChooserBean();
            ArrayList<FilterChooserBeanParent> filterGroups = new ArrayList<FilterChooserBeanParent>();
            result.setChoosers(filterGroups);
            JSONObject json_filter = json_product.optJSONObject("filter");
            if (json_filter != null) {
                Iterator<String> iterator = json_filter.keys();
                while (iterator.hasNext()) {
                    JSONObject json_item = json_filter.optJSONObject(iterator.next());
                    String name = json_item.optString("name");
                    String code = json_item.optString("code");
                    // Only the value 1 marks a group as multi-select (objFilterBean).
                    int type = json_item.optInt("objFilterBean");
                    FilterChooserBeanParent group = new FilterChooserBeanParent();
                    group.setName(name);
                    group.setCode(code);
                    // Any value other than 1, including a missing key read as 0, makes the group
                    // single-choice.
                    group.setSingleChooser(type != 1);
                    ArrayList<FilterChooserBeanChild> filterItems = new ArrayList<FilterChooserBeanChild>();
                    group.setChildren(filterItems);
                    JSONArray items_data = json_item.optJSONArray("data");
                    if (items_data != null) {
                        for (int i = 0; i < items_data.length(); i++) {
                            JSONObject item = items_data.optJSONObject(i);
                            String i_name = item.optString("name");
                            String i_code = item.optString("code");
                            // Options without a display name are dropped; each kept option carries
                            // its group's code as parent code, which requestGoods uses to group
                            // the selections.
                            if (TextUtils.isEmpty(i_name)) {
                                continue;
                            }
                            FilterChooserBeanChild filterItem = new FilterChooserBeanChild();
                            filterItem.setParentCode(code);
                            filterItem.setName(i_name);
                            filterItem.setCode(i_code);
                            filterItems.add(filterItem);
                        }
                        // A group is kept only if at least one option survived; groups with no
                        // data array are also left out.
                        if (filterItems.size() > 0) {
                            filterGroups.add(group);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Goes to null when parsing failed before the filter bean was created.
        filterData = result;
        goodsLoading = false;
        adapter.setLoading(false);
        // An empty page leaves goodsList as it was unless it is page 1 of an already loaded list,
        // so after a first empty response it stays null.
        if (items.size() > 0 || (currentPage == 1 && goodsList != null)) {
            // Page 1 replaces the whole list, dropping pages loaded under an earlier sort or
            // filter; later pages are appended.
            if (currentPage == 1) {
                // Pad the first page with placeholder items
                while (items.size() < 3) {
                    BeanBrandZoneItem item = new BeanBrandZoneItem();
                    item.setEmptyItem(true);
                    items.add(item);
                }
                goodsList = items;
            } else {
                if (goodsList == null) {
                    goodsList = new ArrayList<BeanBrandZoneItem>();
                }
                goodsList.addAll(items);
            }
        }
        if (brandInfo != null && goodsList != null) {
            ActivityBinder.with(this).showContent();
            // For pages after the first, the adapter already holds goodsList, which now has the
            // new items too, so it is handed over again to redraw.
            if (currentPage > 1) {
                adapter.setItems(goodsList);
            } else {
                adapter.setHead(brandInfo);
                adapter.setItems(goodsList);
            }
        } else {
            // The empty state waits for the brand-info request if it is still running, so
            // parseBrandInfo decides it.
            if (!brandInfoLoading) {
                ActivityBinder.with(this).showEmpty();
            }
        }
    }

    /**
     * Result of following the brand: code 0 is success, and a missing or unparsable code stays -1
     * and counts as failure. The server message, when present, is shown in place of the default
     * text.
     */
    private void handleCareResult(String data) {
        int code = -1;
        String info = null;
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(data);
            code = json.optInt("code", -1);
            info = json.optString("msg", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (code == 0) {
            if (TextUtils.isEmpty(info)) {
                ToastUtil.show(this, R.string.carebrandsuc);
            } else {
                ToastUtil.show(this, info);
            }
            // Updates the header bean in place and redraws, so the follow button flips without
            // reloading the brand info.
            brandInfo.setCared(true);
            adapter.notifyDataSetChanged();
        } else {
            if (TextUtils.isEmpty(info)) {
                ToastUtil.show(this, R.string.carebrandfail);
            } else {
                ToastUtil.show(this, info);
            }
        }
    }

    /**
     * Result of unfollowing: on success it updates the header quietly, with no toast; on failure
     * it shows the server message or the default text.
     */
    private void handleUncareResult(String data) {
        int code = -1;
        String info = null;
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(data);
            code = json.optInt("code", -1);
            info = json.optString("msg", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (code == 0) {
            brandInfo.setCared(false);
            adapter.notifyDataSetChanged();
        } else {
            if (TextUtils.isEmpty(info)) {
                ToastUtil.show(this, R.string.uncarebrandfail);
            } else {
                ToastUtil.show(this, info);
            }
        }
    }

    /**
     * 退出页面
     */
    private void exitPage() {
        // A first back press only closes an open filter panel; the activity finishes on a press
        // made while the panel is closed.
        boolean exit = true;
        BrandZoneHeadHolder viewHolder = adapter.getHeadHolder();
        if (viewHolder != null) {
            FilterChooserController filterChooser = viewHolder.getFilterChooser();
            if (filterChooser != null && filterChooser.isShowing()) {
                filterChooser.hide();
                exit = false;
            }
        }
        if (exit) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            // The back key is always consumed here, so the default back handling never runs.
            case KeyEvent.KEYCODE_BACK:
                exitPage();
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        NBSTraceEngine.startTracing(getClass().getName());
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        NBSEventTraceEngine.onPostCreateEvent(getClass().getName());
        super.onPostCreate(bundle);
    }

    @Override
    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(getClass().getName());
        super.onPostResume();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

}

/*
 * Shows a paged list of stores for the saved delivery address, after a dialog offering to pick
 * another address because the area has no store. initView wires the title bar, the list and its
 * scroll listener, the retry action and the dialog, then calls loadStores(true). loadStores sends
 * "store.searchList" with request code requestType, and the ResponseCallback methods route the
 * reply to parseStoreList, to the error view or to clearing the load-more state. currentPage,
 * totalPages and loadingMorePage are shared by the scroll listener, loadStores and the callbacks,
 * and parseStoreList sets the page counters that the next request and the next scroll check read.
 */
package com.valvato.wzhouhui.model.store.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.ActivityBinder;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.BaseApplication;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.store.adapter.StoreListAdapter;
import com.valvato.wzhouhui.model.store.bean.StoreRoute;
import com.valvato.wzhouhui.model.store.bean.CityBean;
import com.valvato.wzhouhui.model.store.bean.StoreBanner;
import com.valvato.wzhouhui.model.store.bean.StoreItem;
import com.valvato.wzhouhui.model.store.data.StoreInfo;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.support.widget.ChoiceDialog;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class StoreNotSupportActivity extends BaseActivity
        implements View.OnClickListener, ResponseCallback {
    /**
     * Filled from the intent's "route" extra in initData and read only when tv_more is tapped, to
     * get the coupon page URL.
     */
    private StoreRoute route;
    private TextView moreText;
    /**
     * Passed to ApiClient and matched in all three callbacks; because it is a final int set to a
     * constant, it can serve as a switch case label.
     */
    private final int requestType = 2;
    private StoreListAdapter adapter;
    private RecyclerView recyclerView;
    private CustomTitleBar titleBar;

    /**
     * Last page number reported by the server, or 0 before any reply or after a reset; the next
     * request asks for currentPage + 1.
     */
    private int currentPage;
    private int totalPages;
    /**
     * Set by the scroll listener before a next-page request and cleared in onFinish, so repeated
     * scroll events while a page is in flight send no duplicate request.
     */
    private boolean loadingMorePage;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_store_coupon_success;
    }

    @Override
    protected void initData() {
        route = (StoreRoute) getIntent().getSerializableExtra("route");
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPages() {
        return totalPages;
    }

    @Override
    protected void initView() {
        titleBar = (CustomTitleBar) findViewById(R.id.headview);
        moreText = (TextView) findViewById(R.id.tv_more);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        // 标题显示当前配送地址
        String storeAddress = BaseApplication.getContext().getStoreInfo().getAddress();
        // With no stored address the title is the generic address string; otherwise it is the
        // send_to text followed by the address.
        String title = TextUtils.isEmpty(storeAddress) ? getString(R.string.store_address)
                : (getString(
                R.string.send_to) + storeAddress);
        titleBar.setTextCenter(title);
        titleBar.setTextCenterSize(14);
        titleBar.setTextCenterDrawables(R.drawable.store_order_address_icon, R.drawable.arrow_down_grey);

        titleBar.setOnClickCenterTextListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(StoreNotSupportActivity.this, StoreManualActivity.class);
                startActivity(intent);
            }
        });

        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 门店列表
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The adapter is assigned just below; the listener reads it only when a scroll
                // state change arrives. Example: with 20 items the last visible position 19 equals
                // getItemCount() - 1, and if currentPage is 1, totalPages is 3 and no load is in
                // flight, page 2 is requested without clearing the list.
                int lastItem = layoutManager.findLastVisibleItemPosition();
                if (lastItem == adapter.getItemCount() - 1
                        && currentPage < totalPages && !loadingMorePage) {
                    loadingMorePage = true;
                    adapter.setLoadingMore(true);
                    loadStores(false);
                }
            }
        });
        adapter = new StoreListAdapter(this);
        recyclerView.setAdapter(adapter);

        // The retry action reloads from the first page, resetting the counters and clearing the
        // adapter.
        ActivityBinder.with(StoreNotSupportActivity.this).bind(StoreNotSupportActivity.this, new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                loadStores(true);
            }
        });

        moreText.setOnClickListener(this);

        // 提示该区域暂无门店，可进入切换地址页面
        ChoiceDialog.show(this, R.string.null_in_this_area,
                R.string.rechose_address, R.string.continue_see, 0,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(StoreNotSupportActivity.this, StoreManualActivity.class);
                        startActivity(intent);
                    }
                }, null, null);

        // 加载数据一次
        loadStores(true);
    }

    /**
     * needLoading true resets paging, clears the adapter and shows the full loading view for a
     * fresh first page; false keeps the list and asks for the next page.
     */
    private void loadStores(boolean needLoading) {
        StoreInfo si = BaseApplication.getContext().getStoreInfo();
        if (needLoading) {
            currentPage = 0;
            totalPages = 0;
            adapter.clear();
            ActivityBinder.with(StoreNotSupportActivity.this).showLoading();
        }
        HashMap<String, Object> params = new HashMap<>();
        // A failed city lookup sends an empty region id, and a longitude or latitude of exactly 0
        // is sent as an empty string instead of "0.0".
        CityBean city = si.findCity(si.getRegionName());
        params.put("region_id", city == null ? "" : city.getId());
        params.put("region_name", si.getRegionName());
        params.put("lng", si.getLongitude() == 0 ? "" : String.valueOf(si.getLongitude()));
        params.put("lat", si.getLatitude() == 0 ? "" : String.valueOf(si.getLatitude()));
        // Pages are 1-based: right after a reset currentPage is 0, so page 1 is requested.
        params.put("page_no", currentPage + 1);
        ApiClient.request(requestType, "store.searchList", params, this);
    }

    /**
     * Any exception while reading the JSON is printed and parsing stops; the items gathered up to
     * then are still used below. If "data" is missing, page stays null and the no-data view is
     * shown.
     */
    private void parseStoreList(String response) {
        ArrayList<StoreBanner> banners = new ArrayList<>();
        ArrayList<StoreItem> stores = new ArrayList<>();
        JSONObject page = null;
        try {
            JSONObject data = new JSONObject(response).optJSONObject("data");
            page = data.optJSONObject("pagination");
            JSONArray jsonArray;
            JSONObject bannerJson;
            jsonArray = data.optJSONArray("banner_list");
            if (jsonArray != null) {
                for (int pos = 0; pos < jsonArray.length(); pos++) {
                    bannerJson = jsonArray.optJSONObject(pos);
                    StoreBanner bannerItem = new StoreBanner();
                    bannerItem.setImageUrl(bannerJson.optString("imgUrl"));
                    banners.add(bannerItem);
                }
            }
            jsonArray = data.optJSONArray("store_list");
            if (jsonArray != null) {
                for (int pos = 0; pos < jsonArray.length(); pos++) {
                    bannerJson = jsonArray.optJSONObject(pos);
                    int storeStatus = bannerJson.optInt("store_sta");
                    int deliveryStatus = bannerJson.optInt("delivery_sta");
                    // 只保留门店状态为 1 或 2 的门店
                    if (storeStatus == 1
                            || storeStatus == 2) {
                        StoreItem storeItem = new StoreItem();
                        storeItem.setId(bannerJson.optString("id"));
                        storeItem.setImage(bannerJson.optString("store_image"));
                        storeItem.setName(bannerJson.optString("store_name"));
                        storeItem.setAddress(bannerJson.optString("store_address"));
                        storeItem.setDistance(bannerJson.optString("distance_format"));
                        storeItem.setStatus(storeStatus);
                        storeItem.setDeliveryStatus(deliveryStatus);
                        storeItem.setStatusText(bannerJson.optString("store_sta_format"));
                        storeItem.setPromotionText(bannerJson.optString("store_promotion_format"));
                        storeItem.setActivityText(bannerJson.optString("store_activity_format"));
                        JSONArray activityArray = bannerJson.optJSONArray("store_activity_list");
                        ArrayList<String> storeActivityList = new ArrayList<>();
                        if (activityArray != null) {
                            for (int pos1 = 0; pos1 < activityArray.length(); pos1++) {
                                // Empty activity strings are dropped, so the list holds only
                                // non-empty labels.
                                String pri = activityArray.optString(pos1);
                                if (!TextUtils.isEmpty(pri)) {
                                    storeActivityList.add(pri);
                                }
                            }
                        }
                        storeItem.setActivityList(storeActivityList);
                        stores.add(storeItem);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // && binds tighter than ||. No-data is shown when both lists are empty on the first page,
        // or whenever pagination is absent even if items were parsed.
        if (banners.size() == 0 && stores.size() == 0 && currentPage == 0 || page == null) {
            ActivityBinder.with(StoreNotSupportActivity.this).showNoData();
        } else {
            // Counters come straight from the server. Example: curPageNo 2 and totalPage 2 make
            // the scroll listener's currentPage < totalPages check fail, so no further page is
            // requested. A later page that returns no items but does return pagination still lands
            // here and only updates the counters.
            currentPage = page.optInt("curPageNo");
            totalPages = page.optInt("totalPage");
            adapter.setBanners(banners);
            adapter.addStores(stores);
            ActivityBinder.with(StoreNotSupportActivity.this).showContent();
        }
    }

    @Override
    public void onSuccess(int requestCodee, Object tag, String content) {
        switch (requestCodee) {
            case requestType:
                // Responses are parsed only for requestType; other request codes are ignored.
                parseStoreList(content);
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(int requestCodee, Object tag) {
        switch (requestCodee) {
            case requestType:
                // The error view replaces the list for first-page and next-page failures alike.
                ActivityBinder.with(StoreNotSupportActivity.this).showError();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFinish(int requestCodee, Object tag) {
        switch (requestCodee) {
            case requestType:
                // Clearing the flag and the footer here lets the scroll listener request again.
                loadingMorePage = false;
                adapter.setLoadingMore(false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with request code 1 refreshes, by reloading from the first page.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    adapter.notifyDataSetChanged();
                    loadStores(true);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_more:
                Intent intent = new Intent(StoreNotSupportActivity.this, StoreWebViewActivity.class);
                intent.putExtra("from", "store_coupon_detail");
                // The web view gets the route's coupon URL and a "from" marker naming the coupon
                // detail source.
                intent.putExtra("url", route.getCoupon().getUrl());
                startActivity(intent);
                break;
        }
    }
}

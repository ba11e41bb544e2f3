/*
 * Shows one store's details and its paged coupon list in a vertical RecyclerView, using the store
 * id and optional coordinates passed in the launching Intent. initView builds the list and title
 * bar, then requests page one; each later page is requested when the user scrolls to the last
 * item. The "loading" flag, currentPage and totalPage are shared by the scroll listener, loadData
 * and the request callbacks, and they keep only one request in flight at a time. Each response is
 * parsed into adapter items. The store header goes in once, at position 0, and its presence
 * decides whether the content view or the error view is shown.
 */
package com.valvato.wzhouhui.model.store.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cn.jiajixin.nuwa.Hack;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.ActivityBinder;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.BaseApplication;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.store.adapter.StoreDetailAdapter;
import com.valvato.wzhouhui.model.store.bean.CouponItem;
import com.valvato.wzhouhui.model.store.bean.StoreActivityItem;
import com.valvato.wzhouhui.model.store.bean.StoreInfoItem;
import com.valvato.wzhouhui.model.store.data.StoreInfo;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 优惠券店铺界面
 */
@NBSInstrumented
public class StoreDetailsActivity extends BaseActivity implements ResponseCallback, TraceFieldInterface {

    private CustomTitleBar titleBar;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private StoreDetailAdapter adapter;

    /**
     * Read from the Intent in initData; storeName is also copied onto every parsed coupon.
     */
    private String storeId;
    private String storeName;
    /**
     * Last page number reported by the server; it starts at 0, so the first request asks for page
     * 1.
     */
    private int currentPage;
    /**
     * Stays 0 until a response carries pagination, so scroll paging cannot start before the first
     * page arrives.
     */
    private int totalPage;
    /**
     * True from the moment loadData sends a request until onRequestSuccess or onRequestFailed
     * clears it.
     */
    private boolean loading;
    /**
     * Filled by parseStoreInfo; the right title button does nothing until it is non-empty.
     */
    private String moreStoreUrl;

    /**
     * Optional coordinates from the Intent; when empty, loadData falls back to the application's
     * stored location.
     */
    private String lng, lat;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_store_details;
    }

    @Override
    protected void initData() {
        storeId = getIntent().getStringExtra("storeId");
        storeName = getIntent().getStringExtra("storeName");
        lng = getIntent().getStringExtra("lng");
        lat = getIntent().getStringExtra("lat");

    }

    @Override
    protected void initView() {
        titleBar = (CustomTitleBar) findViewById(R.id.headview);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new StoreDetailAdapter(this);
        recyclerView.setAdapter(adapter);
         // The check runs only on scroll-state changes, not on every pixel scrolled. For example,
         // with totalPage 3 and currentPage 1, reaching the last row requests page 2.
         recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
             @Override
             public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                 super.onScrollStateChanged(recyclerView, newState);
                 // Load the next page once the last item is visible
                 if(layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1 &&
                         currentPage < totalPage && !loading){
                     adapter.setLoadingMore(true);
                     loadData(false);
                 }
             }
         });

        // An empty or missing store name falls back to a fixed string resource for the title.
        if(!TextUtils.isEmpty(storeName)){
            titleBar.setTextCenter(storeName);
        }else{
            titleBar.setTextCenter(R.string.downline_coupon);
        }
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        titleBar.setTextRight(R.string.more_mendian);
        titleBar.setOnClickRightTextListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                if(!TextUtils.isEmpty(moreStoreUrl)){
                    Intent intent = new Intent(StoreDetailsActivity.this, StoreWebViewActivity.class);
                    intent.putExtra("url", moreStoreUrl);
                    intent.putExtra("from", "store_coupon_detail");
                    startActivity(intent);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // The view bound here triggers a full reload with the loading indicator, for example after
        // the error view is shown.
        ActivityBinder.of(this).bind(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                loadData(true);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // The first load shows the full-screen loading state; scroll loads show only the adapter's
        // load-more row.
        loadData(true);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public StoreDetailAdapter getAdapter() {
        return adapter;
    }

    /**
     * Returns at once while a request is in flight, so repeated scroll events cannot send
     * duplicate page requests.
     */
    private void loadData(boolean showLoading) {
        if(loading){
            return;
        }
        loading = true;
        if(showLoading){
            ActivityBinder.of(this).showLoading();
        }
        HashMap<String, Object> params = new HashMap<>();
        StoreInfo storeInfo = BaseApplication.getContext().getStoreInfo();
        // Fall back to the saved location when no coordinates were passed in
        if(TextUtils.isEmpty(lng)){
            // A stored coordinate of exactly 0 is treated as unknown and sent as an empty string.
            params.put("lng", storeInfo.getLongitude() == 0 ? "" : String.valueOf(storeInfo.getLongitude()));
        }else{
            params.put("lng", lng);
        }
        if(TextUtils.isEmpty(lat)){
            params.put("lat", storeInfo.getLatitude() == 0 ? "" : String.valueOf(storeInfo.getLatitude()));
        }else{
            params.put("lat", lat);
        }
        params.put("id", storeId);
        // Asks for the page after the last one parsed, for example page_no 2 when currentPage is
        // 1.
        params.put("page_no", currentPage + 1 );
        // Request code 1 is the only code the three callbacks act on.
        ApiClient.request(1, "store.detail", params, this);
    }

    /**
     * True once the first adapter item is a StoreInfoItem. It guards against adding the header
     * again on later pages and decides between content and error views.
     */
    private boolean isStoreInfoLoaded(){
        ArrayList<Serializable> list = adapter.getItems();
        if(list != null && list.size() > 0){
            return list.get(0) instanceof StoreInfoItem;
        }
        return false;
    }

    /**
     * If the JSON fails to parse, the exception is logged and updateLoadState still runs, so the
     * screen leaves the loading state.
     */
    private void parseResponse(String json){
        try{
            JSONObject object = NBSJSONObjectInstrumentation.init(json);
            JSONObject data = object.optJSONObject("data");

            // Only the first successful response adds the header. Later pages append coupons below
            // the coupons already in the list.
            if(!isStoreInfoLoaded()){
                ArrayList<Serializable> storeInfo = parseStoreInfo(data);
                adapter.addItems(storeInfo);
            }

            ArrayList<Serializable> couponList = parseCoupons(data);
            adapter.addItems(couponList);

        }catch (Exception e){
            e.printStackTrace();
        }
        updateLoadState();
    }

    /**
     * If "data" is absent, the exception is caught and an empty list is returned, so no header is
     * added and the error view appears.
     */
    private ArrayList<Serializable> parseStoreInfo(JSONObject data){
        ArrayList<Serializable> list = new ArrayList<>();
        try{
            // Stored in the field as well, because the right title button reads it later.
            moreStoreUrl = data.optString("moreStoreUrl");
            StoreInfoItem item = new StoreInfoItem();
            item.setMoreStoreUrl(moreStoreUrl);
            JSONObject store_info = data.optJSONObject("store_info");
            // Without "store_info" nothing is added, not even the StoreInfoItem, so
            // isStoreInfoLoaded stays false.
            if(store_info != null){
                JSONArray store_picture_list = store_info.optJSONArray("store_picture_list");
                ArrayList<String> pictureList = new ArrayList<>();
                if(store_picture_list != null){
                    for(int i=0; i < store_picture_list.length(); i++){
                        pictureList.add(store_picture_list.optString(i));
                    }
                }
                String id = store_info.optString("id");
                // This local shadows the storeName field only inside this method; parseCoupons
                // still uses the Intent value.
                String storeName = store_info.optString("store_name");
                String distance_format = store_info.optString("distance_format");
                String phone = store_info.optString("phone");
                String business_hours = store_info.optString("business_hours");
                int delivery_sta = store_info.optInt("delivery_sta");

                // A missing floor_price defaults to 0.
                double floorPrice = store_info.optDouble("floor_price", 0);
                String store_address = store_info.optString("store_address");
                item.setId(id);
                item.setStoreName(storeName);
                item.setDistance(distance_format);
                item.setPhone(phone);
                item.setDeliveryStatus(delivery_sta);
                item.setBusinessHours(business_hours);
                item.setStoreAddress(store_address);
                item.setPictureList(pictureList);
                item.setFloorPrice(floorPrice);
                list.add(item);
                // An activity row is added after the header only when the array has at least one
                // entry.
                JSONArray activity_list = store_info.optJSONArray("store_activity_list");
                if(activity_list != null && activity_list.length() > 0){
                    ArrayList<String> activityList = new ArrayList<>();
                    StoreActivityItem activityItem = new StoreActivityItem();
                    for(int i=0; i< activity_list.length(); i++){
                        activityList.add(activity_list.optString(i));
                    }
                    if(activityList != null && activityList.size() > 0){
                        activityItem.setActivityList(activityList);
                        list.add(activityItem);
                    }
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reads "promotion_code_list" and returns one CouponItem per entry that has a non-empty id. It
     * also advances the paging fields as a side effect.
     */
    private ArrayList<Serializable> parseCoupons(JSONObject data){
        ArrayList<Serializable> list = new ArrayList<>();
        try{
            JSONObject promotion_code_list = data.optJSONObject("promotion_code_list");
            if(promotion_code_list != null){
                JSONObject pagination = promotion_code_list.optJSONObject("pagination");

                JSONArray couponListInfo = promotion_code_list.optJSONArray("list");
                if(couponListInfo != null && couponListInfo.length() > 0){
                    for(int i=0; i<couponListInfo.length(); i++) {
                        // An entry that is not a JSONObject throws; the catch then returns the
                        // coupons collected so far, without updating pagination.
                        JSONObject itemObject = (JSONObject) couponListInfo.get(i);
                        CouponItem couponItem = new CouponItem();
                        // The position is the index within this page's array, so it restarts at 0
                        // on every page and skips the indexes of dropped entries.
                        couponItem.setPosition(i);
                        couponItem.setId(itemObject.optString("id"));
                        couponItem.setTag(itemObject.optString("tag"));
                        couponItem.setCode(itemObject.optString("code"));
                        couponItem.setShowDiscountTitle(itemObject.optString("showDiscountTitle"));
                        couponItem.setShowAimTitle(itemObject.optString("showAimTitle"));
                        couponItem.setShowDiscountMoney(itemObject.optString("showDiscountMoney"));
                        couponItem.setStartDate(itemObject.optString("startDate"));
                        couponItem.setEndDate(itemObject.optString("endDate"));
                        couponItem.setCodeDesc(itemObject.optString("code_desc"));
                        couponItem.setCouponRule(itemObject.optString("coupon_rule"));
                        couponItem.setRemainNums(itemObject.optString("remain_nums"));
                        couponItem.setCouponStatus(itemObject.optInt("coupon_sta"));
                        couponItem.setGiveStatus(itemObject.optInt("give_sta"));
                        couponItem.setStoreName(storeName);
                        // Entries with an empty or missing id are built but discarded.
                        if(!TextUtils.isEmpty(itemObject.optString("id"))){
                            list.add(couponItem);
                        }
                    }
                }
                // The paging fields change only when this page kept at least one coupon. After an
                // empty page, currentPage is unchanged and the next scroll asks for the same page
                // again.
                if(pagination != null && list.size() > 0){
                    totalPage = pagination.optInt("totalPage");
                    currentPage = pagination.optInt("curPageNo");
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Decides the view by the header alone: content if the header exists, the error view
     * otherwise, even when coupons were parsed.
     */
    private void updateLoadState(){
        if(isStoreInfoLoaded()){
            ActivityBinder.of(this).showContent();
        }else{
            ActivityBinder.of(this).showError();
        }
    }

    @Override
    public void onRequestSuccess(int i, Object o, String s) {
        switch (i){
            case 1:
                // The flag is cleared before parsing, so parseCoupons has already set the new
                // paging values by the time the next scroll check reads them.
                adapter.setLoadingMore(false);
                loading = false;
                parseResponse(s);
                break;
        }
    }

    @Override
    public void onRequestFinished(int i, Object o) {
        switch (i){
            case 1:
                // Runs on every finished request with code 1, so the loading indicator is replaced
                // even when the success path did not run.
                updateLoadState();
                break;
        }
    }

    @Override
    public void onRequestFailed(int i, Object o) {
        switch (i){
            case 1:
                // Clears the in-flight state so that the next scroll or the retry view can request
                // again; the adapter keeps the items already loaded.
                adapter.setLoadingMore(false);
                loading = false;
                break;
        }
    }

    static void _yong_ge_inject() {
        System.out.println(Hack.class);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Tracing starts after the superclass has run onCreate, and so after initView's first
        // request has been issued.
        NBSTraceEngine.startTracing(getClass().getName());
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        // The tracing hooks in these lifecycle methods run before the superclass call; the first
        // four record creation, resume and start, and onStop records the activity stopping.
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

/*
 * Shows the user's browsing history of goods as a paged list grouped by date. On start it reads
 * goods IDs cached locally by CartManager. If there are any, it first uploads them with a sync
 * request; once the server accepts them it deletes them from the cache and fetches history,
 * otherwise it fetches history directly. Replies reach onResponse, which routes them by request
 * tag. Each page is parsed into HistoryGoods labelled by visit day, merged into a map keyed by
 * label and handed to HistoryAdapter, and scrolling to the last item requests the next page.
 */
package com.valvato.wzhouhui.model.mine.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.utils.common.Logger;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.ActivityBinder;
import com.global.team.library.widget.ToastUtil;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.BaseApplication;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.mine.adapter.HistoryAdapter;
import com.valvato.wzhouhui.model.mine.bean.HistoryGoods;
import com.valvato.wzhouhui.logic.data.CartManager;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ResponseCallback so ApiClient replies come back to onResponse, onError and onFinish;
 * the annotation and the tracing interface pair with the tracing calls in the lifecycle overrides
 * at the end of the class.
 */
@NBSInstrumented
public class MineHistoryActivity extends BaseActivity implements ResponseCallback,TraceFieldInterface{
    //标题栏
    private CustomTitleBar titleBar;
    //历史记录
    private RecyclerView historyList;
    /**
     * Kept as a field because the scroll listener asks it for the last visible position.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Besides showing the data, the adapter holds the loading-more flag that keeps the scroll
     * listener from sending duplicate page requests.
     */
    private HistoryAdapter historyAdapter;
    //历史访问商品容器
    private ArrayList<HistoryGoods> historyItems;
    //分类集合
    private HashMap<String,ArrayList<HistoryGoods>> itemsByDate;
    /**
     * Labels in the order they first appear across loaded pages; the adapter gets it together with
     * itemsByDate, which uses the same labels as keys.
     */
    private ArrayList<String> dateKeys;
    //本地缓存的商品ID
    private ArrayList<String> cachedGoodsIds;
    //格式化日期
    private SimpleDateFormat dateFormat;
    /**
     * Request tags passed to ApiClient and handed back as reqType, so onResponse can tell a
     * history reply from a sync reply.
     */
    private final int TYPE_HISTORY =1;
    private final int TYPE_SYNC =2;
    //分页信息
    private int currentPage = 1;
    /**
     * Page number sent with the next history request, set to the received page plus one; scrolling
     * only loads more while it does not exceed totalPages. Example: page 2 with page_count 3 gives
     * nextPage 3, so one more load is allowed; after page 3 it becomes 4 and loading stops.
     */
    private int nextPage = 1;
    private int pageSize =10;
    private int totalPages = 1;
    //首次加载
    private boolean firstLoad = true;
    //最后可见item
    private int lastVisiblePosition =-1;
    //今天、昨天、前天零时时间戳（在当前时区下）
    private long todayStart = -1;
    /**
     * In seconds since the epoch, the same unit as visit_time in the replies; they are -1 until
     * computeDateBoundaries runs from initViews.
     */
    private long yesterdayStart = -1;
    private long dayBeforeYesterdayStart = -1;



    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_history;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        // Views, lists and the date formatter must exist before loadHistory runs, and the day
        // boundaries must be set before any reply is parsed, because formatVisitLabel reads them.
        setupViews();
        computeDateBoundaries();
        loadHistory();

    }

    /**
     * Asks for page nextPage under tag TYPE_HISTORY. The full-screen loading indicator appears
     * only until the first page has been parsed; later pages rely on the adapter's loading-more
     * flag.
     */
    private void requestHistory() {
        if(firstLoad){
            ActivityBinder.with(this).showLoading();
        }
        HashMap<String,Object> params = new HashMap<>();
        params.put("page",nextPage);
        ApiClient.request(TYPE_HISTORY,"user.footmark",params,this);
        Logger.log("devuser","   reqHistoryData");
    }

    /**
     * Uploads all cached IDs as one string: ArrayList.toString gives a bracketed list separated by
     * comma and space, and the replace drops the spaces, so IDs 12 and 34 are sent as [12,34].
     */
    private void syncHistory(){
        ActivityBinder.with(this).showLoading();
        HashMap<String,Object> params = new HashMap<>();
        params.put("goods_ids",cachedGoodsIds.toString().replace(" ",""));
        ApiClient.request(TYPE_SYNC,"user.synfootmark",params,this);
        Logger.log("devuser","  syncHistoryData");
    }

    private void setupViews() {
        //重试
        ActivityBinder.with(this).setOnRetryClickListener(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                loadHistory();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        //标题栏
        titleBar = (CustomTitleBar) findViewById(R.id.view_title);
        titleBar.setTextCenter(R.string.mine_history);
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        //历史记录列表
        historyList = (RecyclerView) findViewById(R.id.recycle_history);
        layoutManager = new LinearLayoutManager(this);
        historyList.setLayoutManager(layoutManager);
        historyAdapter = new HistoryAdapter(this);
        historyList.setAdapter(historyAdapter);

        // Used only for visits older than the day before yesterday; the pattern comes from a
        // string resource.
        dateFormat = new SimpleDateFormat(getString(R.string.date_format_ymd), Locale.CHINA);
        itemsByDate = new HashMap<>();
        historyItems = new ArrayList<>();
        dateKeys = new ArrayList<>();

        //滚动分页加载
        historyList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(nextPage <= totalPages){
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    if(lastVisiblePosition == historyAdapter.getItemCount() - 1 && !historyAdapter.isLoadingMore()){
                        historyAdapter.setLoadingMore(true);
                        requestHistory();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * 获取当前页码
     */
    public int getCurrentPage(){
        return currentPage;
    }

    /**
     * 获取总页数
     */
    public int getTotalPages(){
        return totalPages;
    }

    /**
     * Entry point for the first load and for retry. Any exception while reading the cache or
     * starting a request shows a toast and the error state with its retry button.
     */
    private void loadHistory() {
        try {
            cachedGoodsIds = CartManager.getInstance(BaseApplication.getContext()).getGoodsIds();
            Logger.log("devuser"+cachedGoodsIds.toString());
            // When IDs are cached, the history fetch is started from handleSyncResponse, only
            // after the server has accepted the sync.
            if(cachedGoodsIds.size()>0){
                syncHistory();
            }else{
                requestHistory();
            }
        } catch (Exception e) {
            ToastUtil.show(context,R.string.error_syn_history);
            showErrorState();
            e.printStackTrace();
        }
    }



    /**
     * 显示空白状态
     */
    private void showEmptyState(){
        historyList.setVisibility(View.GONE);
        ActivityBinder.with(this).setStateImage(R.drawable.icon_empty_history);
        ActivityBinder.with(this).setStateText(context.getString(R.string.empty_history));
        // Empty history is not treated as a failure, so no retry is offered, unlike the error and
        // network states.
        ActivityBinder.with(this).hideRetryButton();
        ActivityBinder.with(this).showStateView();
    }

    /**
     * 显示无数据状态
     */
    private void showErrorState(){
        historyList.setVisibility(View.GONE);
        ActivityBinder.with(this).setStateImage(R.drawable.wzhouhui_faild_icon);
        ActivityBinder.with(this).setStateText(context.getString(R.string.nodatafound));
        // The retry button runs the listener set in setupViews, which calls loadHistory.
        ActivityBinder.with(this).showRetryButton();
        ActivityBinder.with(this).showStateView();
    }

    /**
     * Called from onError for either request type; same layout as the error state, but with the
     * network error text.
     */
    private void showNetworkError(){
        historyList.setVisibility(View.GONE);
        ActivityBinder.with(this).setStateImage(R.drawable.wzhouhui_faild_icon);
        ActivityBinder.with(this).setStateText(context.getString(R.string.tlib_network_error));
        ActivityBinder.with(this).showRetryButton();
        ActivityBinder.with(this).showStateView();
    }


    /**
     * On code 0 this clears the loading-more flag and then either shows the empty state when data
     * is absent or parses the list and updates paging. Any other code shows the server msg and the
     * error state, and a parse failure also ends in the error state.
     */
    private void handleHistoryResponse(String response) {
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(response);
            String msg = json.optString("msg");
            int errorCode = json.optInt("code");
            if(errorCode == 0){
                historyAdapter.setLoadingMore(false);
                JSONObject data = json.optJSONObject("data");
                if (data == null) {
                    showEmptyState();
                } else {
                    parseHistoryList(data);
                    // optInt gives 0 when page or page_count is missing. A reply without
                    // page_count therefore sets totalPages to 0, and nextPage, at least 1, stops
                    // further paging.
                    currentPage = data.optInt("page");
                    nextPage = currentPage + 1;
                    totalPages = data.optInt("page_count");
                }
            }else {
                ToastUtil.show(context,msg);
                historyList.setVisibility(View.GONE);
                showErrorState();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            showErrorState();
        }
    }

    /**
     * historyItems holds only the current page, cleared at the start. groupItemsByDate then
     * appends those items to itemsByDate, which keeps the groups from earlier pages.
     */
    private void parseHistoryList(JSONObject data) {
        JSONArray array = data.optJSONArray("list");
        if(array!=null && array.length()>0){
            historyItems.clear();
            JSONObject itemJSON;
            HistoryGoods item;
            String formatDate;
            int num;
            for (int i = 0; i < array.length(); i++) {
                itemJSON = array.optJSONObject(i);
                item = new HistoryGoods();
                item.setGoodsId(itemJSON.optString("goods_id"));
                item.setGoodsImg(itemJSON.optString("goods_img"));
                item.setGoodsName(itemJSON.optString("goods_name"));
                item.setGoodsPrice(itemJSON.optString("goods_price"));
                item.setMarketPrice(itemJSON.optString("market_price"));
                // The label is also the group key, so all of today's visits share one key whatever
                // their time.
                formatDate = formatVisitLabel(itemJSON.optLong("visit_time"));
                if (!dateKeys.contains(formatDate)) {
                    dateKeys.add(formatDate);
                }
                item.setVisitDate(formatDate);
                // A missing goods_num defaults to Integer.MAX_VALUE, the other optional ints to 0,
                // and missing strings come back from optString as empty strings.
                num = itemJSON.optInt("goods_num",Integer.MAX_VALUE);
                item.setGoodsNum(num);
                item.setAppTag(itemJSON.optInt("app_tag",0));
                item.setNewGoods(itemJSON.optInt("new_goods",0));
                item.setLogo(itemJSON.optString("logo"));
                item.setBindNum(itemJSON.optInt("bind_num",0));
                item.setSavePrice(itemJSON.optString("save_price"));
                item.setBindType(itemJSON.optString("bind_type"));
                // Inserting at index 0 reverses the page, so within each date group a page's items
                // end up in the opposite order to the server list, while dateKeys follows server
                // order.
                historyItems.add(0,item);
            }
            groupItemsByDate();
            historyAdapter.setData(itemsByDate,dateKeys);
            if(historyList.getVisibility() == View.GONE){
                historyList.setVisibility(View.VISIBLE);
            }
        } else {
            // An empty list counts as empty history only on the first load; an empty later page
            // leaves the shown list as it is.
            if(firstLoad){
                showEmptyState();
            }
        }
        // Cleared after any parse, so later requests skip the full-screen loading indicator.
        firstLoad = false;
    }

    /**
     * On success, resets currentPage, totalPages and the collected items, removes the synced IDs
     * from the local cache and then fetches history. On failure only a toast appears and the cache
     * is kept, so the next load tries the sync again; parse errors are only printed.
     */
    private void handleSyncResponse(String response) {
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(response);
            int errorCode = json.optInt("code");
            if(errorCode == 0){
                //重置
                currentPage = 1;
                totalPages = 1;
                if(historyItems != null && historyItems.size()>0){
                    historyItems.clear();
                }
                if(itemsByDate!=null && itemsByDate.size()>0){
                    itemsByDate.clear();
                }
                //清理本地缓存
                CartManager.getInstance(BaseApplication.getContext()).deleteGoodsIds(cachedGoodsIds);
                //拉取数据
                requestHistory();
            }else{
                ToastUtil.show(context,R.string.error_syn_history);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends each item of the current page to the list under its visit label and creates the list
     * on first use. The key set is a live view of the map, so a key put earlier in the same loop
     * is found by contains.
     */
    private void groupItemsByDate(){
        String key;
        ArrayList<HistoryGoods> gList;
        Set<String> set = itemsByDate.keySet();
        for(int i = 0;i<historyItems.size();i++){
            HistoryGoods goods = historyItems.get(i);
            key = goods.getVisitDate();
            if(set.contains(key)){
                gList = itemsByDate.get(key);
                gList.add(goods);
            }else{
                gList = new ArrayList<>();
                gList.add(goods);
                itemsByDate.put(key,gList);
            }
        }
    }

    /**
     * Compares the visit time in seconds with the three boundaries, newest first. Example with
     * todayStart T on 86400-second days: T+3600 is today, T-10 is yesterday, T-100000 is between
     * T-172800 and T-86400 and so is the day before yesterday, and anything earlier is formatted
     * after conversion to milliseconds.
     */
    private String formatVisitLabel(long visitTime){
        String label;
        if(visitTime >= todayStart){
            label = getString(R.string.today);
        }else if(visitTime >= yesterdayStart){
            label = getString(R.string.yestoday);
        }else if (visitTime >= dayBeforeYesterdayStart){
            label = getString(R.string.before_yestoday);
        }else {
            label = dateFormat.format(visitTime * 1000l);
        }
        return label;
    }

    /**
     * 计算零时时间戳
     */
    private void computeDateBoundaries(){
        // Moves a calendar to today's midnight in the default time zone, then steps back one day
        // at a time; add on DAY_OF_MONTH carries over month and year borders. Milliseconds are not
        // reset, but the integer division by 1000 drops them. The boundaries are computed once, so
        // they stay fixed while the screen is open.
        Date today = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND ,0);
        calendar.set(Calendar.MINUTE, 0);
        todayStart = calendar.getTimeInMillis()/1000l;
        calendar.add(Calendar.DAY_OF_MONTH,-1);
        yesterdayStart = calendar.getTimeInMillis()/1000l;
        calendar.add(Calendar.DAY_OF_MONTH,-1);
        dayBeforeYesterdayStart = calendar.getTimeInMillis()/1000l;
    }

    /**
     * Hides the loading indicator for every reply before routing by tag; unknown tags are ignored.
     */
    @Override
    public void onResponse(int reqType, Object retType, String result) {
        ActivityBinder.with(this).hideLoading();
        switch (reqType){
            case TYPE_HISTORY:
                handleHistoryResponse(result);
                break;
            case TYPE_SYNC:
                handleSyncResponse(result);
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(int reqType, Object retType) {
        // Clears the loading-more flag so a later scroll can page again, and shows the network
        // error state, whose retry reruns loadHistory.
        historyAdapter.setLoadingMore(false);
        showNetworkError();
    }

    @Override
    public void onFinish(int reqType, Object retType) {

    }

    /**
     * The remaining overrides only report lifecycle events to the performance tracing agent around
     * the superclass calls.
     */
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

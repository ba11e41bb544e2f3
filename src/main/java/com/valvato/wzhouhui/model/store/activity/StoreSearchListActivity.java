/*
 * Shows a store's goods in a two-column staggered grid, loaded page by page either by keyword
 * search or by category id. initViews wires up the search box, sort tabs and scroll listener, then
 * starts the first load. Every new query goes through resetAndLoad, which clears the list and
 * bumps queryId before calling loadGoods. loadGoods sends the request for the next page, and the
 * three ResponseCallback methods act only on replies that match the current queryId. The
 * requesting flag is set in loadGoods and cleared by onRequestFinished or resetAndLoad, so no
 * second request starts for the same query while one is pending.
 */
package com.valvato.wzhouhui.model.store.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.utils.common.DeviceUtils;
import com.global.team.library.widget.ActivityBinder;
import com.global.team.library.widget.ToastUtil;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.category.parser.CategoryParser;
import com.valvato.wzhouhui.model.store.adapter.StoreGoodsAdapter;
import com.valvato.wzhouhui.model.store.bean.StoreGoodsItem;
import com.valvato.wzhouhui.model.store.bean.StoreSearchResult;
import com.valvato.wzhouhui.support.user.UserSession;
import com.valvato.wzhouhui.logic.data.CartManager;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.support.config.AppConfig;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.HashMap;
import java.util.List;

/**
 * Class description：商品搜索
 */
@NBSInstrumented
public class StoreSearchListActivity extends BaseActivity implements View.OnClickListener,ResponseCallback,TraceFieldInterface{

    @Override
    protected int getLayoutId() {
        return R.layout.activity_store_search_list;
    }

    /**
     * Reads the store, keyword and category from the intent. cate_id defaults to 0, and loadGoods
     * then refuses to run without a keyword.
     */
    @Override
    protected void readIntentExtras() {
        if(getIntent() != null){
            storeId = getIntent().getStringExtra("storeId");
            keyword = getIntent().getStringExtra("keyword");
            // A missing cate_id gives 0.
            cateId = getIntent().getIntExtra("cate_id",0);
        }
    }

    //视图控件
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private StoreGoodsAdapter goodsAdapter;
    private View searchButton;
    private View clearButton;
    private View backLayout;
    private EditText searchEdit;//关键词编辑
    private TextView hotTabText;
    private TextView saleTabText;
    private TextView priceTabText;
    private View backToTopButton;
    private View sortPriceIcon;

    private LinearLayout sortDisplayLayout;
    private LinearLayout sortSaleLayout;
    private LinearLayout sortPriceLayout;

    //数据
    private String storeId;
    private String keyword;
    private int cateId;
    /**
     * Starts at 0 and is overwritten from each result, so the next request asks for currentPage +
     * 1.
     */
    private int currentPage; //当前页
    private int totalPages;  //总页数
    /**
     * Set when a request starts and cleared when it finishes. The scroll listener and loadGoods
     * check it so the same query never gets two page requests at once.
     */
    private boolean requesting;
    private int queryId; //当前查询的编号，随请求带出，旧查询的回应据此丢弃

    //常量
    private final int searchType = 1;
    private final int categoryType = 2;

    private final String sortHot = "hot";
    private final String sortSale = "sale";
    private final String sortPrice = "price";
    /**
     * The sort key is sent as the "ord" parameter, and orderDirection is sent under "orderBy".
     */
    private String orderBy = sortHot;
    /**
     * Only the price tab changes this. The hot and sale tabs reset it to "desc", so it is always
     * "desc" whenever another sort is active.
     */
    private String orderDirection = "desc";

    @Override
    protected void initViews() {
        //基本视图
        clearButton = findViewById(R.id.v_deltext);
        backLayout  = findViewById(R.id.left_layout);
        searchButton= findViewById(R.id.tv_search);
        sortPriceIcon = findViewById(R.id.v_sortby_price);
        backToTopButton = findViewById(R.id.v_back2page1);
        backToTopButton.setVisibility(View.GONE);

        sortDisplayLayout = (LinearLayout) findViewById(R.id.layout_sortby_display);
        sortSaleLayout = (LinearLayout) findViewById(R.id.layout_sortby_sale);
        sortPriceLayout = (LinearLayout) findViewById(R.id.layout_sortby_price);

        hotTabText  = (TextView) findViewById(R.id.tv_orderby_hot);
        saleTabText = (TextView) findViewById(R.id.tv_orderby_sale);
        priceTabText= (TextView) findViewById(R.id.tv_orderby_price);

        //搜索框
        searchEdit = (EditText) findViewById(R.id.search_edit);
        // The intent keyword becomes the hint rather than the text, and getKeyword later reads it
        // back from the hint when the box is empty.
        if(TextUtils.isEmpty(keyword)){
            searchEdit.setHint(R.string.search_tip2);
        }else{
            searchEdit.setHint(keyword);
        }

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only when the text is not blank, so text made only of
                // spaces keeps it hidden.
                if(TextUtils.isEmpty(s.toString().trim())){
                    clearButton.setVisibility(View.GONE);
                }else{
                    clearButton.setVisibility(View.VISIBLE);
                }
                // Moves the cursor to the end after every change.
                searchEdit.setSelection(s.length());
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the IME search action starts a new query. Other actions return false, so
                // the system handles them as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    resetAndLoad(getKeyword(),true);
                    handled = true;
                }
                return handled;
            }
        });

        //监听
        backLayout.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        backToTopButton.setOnClickListener(this);
        sortDisplayLayout.setOnClickListener(this);
        sortSaleLayout.setOnClickListener(this);
        sortPriceLayout.setOnClickListener(this);

        // Retry calls loadGoods directly and skips resetAndLoad, so it asks again for page
        // currentPage + 1 with the same queryId.
        ActivityBinder.bind(this).setRetryListener(findViewById(R.id.layout_root_loading), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                loadGoods(getKeyword(),true);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        ActivityBinder.bind(this).setBackgroundColor(Color.parseColor("#80EEEEEE"));//加载动画背景透明

        //列表
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        // Two columns. Each reports its own last visible position, which is why the scroll
        // listener reads two entries.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setOrientation(StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        goodsAdapter = new StoreGoodsAdapter(this);
        recyclerView.setAdapter(goodsAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The later of the two columns' last visible positions is checked.
                int[] lastVisibleItems = layoutManager.findLastVisibleItemPositions( null);
                int lastVisibleItem = Math.max(lastVisibleItems[0], lastVisibleItems[1]);
                // Loads the next page only when the last adapter position is visible and the
                // server has more pages. For example, with currentPage 2 and totalPages 2, nothing
                // more is loaded.
                if (lastVisibleItem == layoutManager.getItemCount() - 1 && currentPage < totalPages) {
                    if (!requesting) {
                        goodsAdapter.setLoadingMore(true);
                        // Paging passes needLoading false, so the footer loading indicator is used
                        // instead of the full-screen loading overlay.
                        loadGoods(getKeyword(),false);
                    }
                }

                // The back-to-top button appears once a position past 12 is the furthest visible
                // item.
                if(lastVisibleItem > 12){
                    backToTopButton.setVisibility(View.VISIBLE);
                }else{
                    backToTopButton.setVisibility(View.GONE);
                }
            }
        });

        // Uses the intent keyword directly; after this, the sort tabs and search actions use
        // getKeyword.
        loadGoods(keyword,true);
    }

    public int getTotalPages() {
        return totalPages;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch(v.getId()){
            case R.id.left_layout:{
                finish();
                break;
                }
            // Clearing the text only empties the box; the list stays until a new query runs.
            case R.id.v_deltext: {
                searchEdit.setText("");
                break;
                }

            case R.id.tv_search: {
                resetAndLoad(getKeyword(),true);
                break;
                }
            case R.id.v_back2page1: {
                if(recyclerView != null && recyclerView.getAdapter()!=null && recyclerView.getAdapter().getItemCount()>0){
                    backToTopButton.setVisibility(View.GONE);
                    recyclerView.smoothScrollToPosition(0);
                    // Smooth scrolling over a long list may stop short of the top, so a message
                    // 1.5 s later jumps straight there if needed.
                    uiHandler.sendEmptyMessageDelayed(0,1500);
                    }
                break;
                }
            case R.id.layout_sortby_display: {
                 orderBy = sortHot;
                 orderDirection = "desc";
                 hotTabText.setTextColor(getResources().getColor(R.color.colorAccent));
                 saleTabText.setTextColor(getResources().getColor(R.color.txt_black));
                 priceTabText.setTextColor(getResources().getColor(R.color.txt_black));
                 sortPriceIcon.setBackgroundResource(R.drawable.goods_sort);
                 resetAndLoad(getKeyword(),true);
                break;
                }
            case R.id.layout_sortby_sale: {
                 orderBy = sortSale;
                 orderDirection = "desc";
                 hotTabText.setTextColor(getResources().getColor(R.color.txt_black));
                 saleTabText.setTextColor(getResources().getColor(R.color.colorAccent));
                 priceTabText.setTextColor(getResources().getColor(R.color.txt_black));
                 sortPriceIcon.setBackgroundResource(R.drawable.goods_sort);
                 resetAndLoad(getKeyword(),true);
                 break;
                }
            case R.id.layout_sortby_price: {
                // Tapping price while it is already the active sort flips the direction. Coming
                // from hot or sale keeps "desc", so the taps go desc, asc, desc and so on.
                if(sortPrice.equals(orderBy)){
                    if("asc".equals(orderDirection)){
                        orderDirection = "desc";
                    }else{
                        orderDirection = "asc";
                    }
                }
                // The icon follows the direction that was just chosen.
                if("asc".equals(orderDirection)) {
                    sortPriceIcon.setBackgroundResource(R.drawable.goods_sortpricehigher);
                }else{
                    sortPriceIcon.setBackgroundResource(R.drawable.goods_sort_pricelower);
                }
                orderBy = sortPrice;
                hotTabText.setTextColor(getResources().getColor(R.color.txt_black));
                saleTabText.setTextColor(getResources().getColor(R.color.txt_black));
                priceTabText.setTextColor(getResources().getColor(R.color.colorAccent));
                resetAndLoad(getKeyword(),true);
                break;
                }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Picks the query text. Typed text wins. With the box empty, the hint is used unless it is the
     * default tip string. For example, opening with keyword "shoes" and leaving the box empty
     * gives "shoes"; opening without a keyword gives "".
     */
    private String getKeyword(){
        String keyword = searchEdit.getText().toString().trim();
        String hint = searchEdit.getHint().toString().trim();
        String onHintKeyword = getString(R.string.search_tip2);
        if(!TextUtils.isEmpty(keyword))
            return keyword;
        if(hint.equals(onHintKeyword))
            keyword = "";
        else
            keyword = hint;
        return keyword;
    }

    /**
     * Sends one page request, guarded by two checks. With no category and no keyword it shows a
     * toast and sends nothing. While a request is pending, it returns silently.
     */
    private void loadGoods(String keyword,boolean needLoading){
        if(cateId == 0 && TextUtils.isEmpty(keyword)){
            ToastUtil.show(context,R.string.input_keyword);
            return;
        }
        if(requesting)
            return;
        requesting = true;
        if(needLoading)
            ActivityBinder.bind(this).showLoading();
        // Only non-empty keywords are saved through CartManager under the current user id.
        if(!TextUtils.isEmpty(keyword)){
            CartManager.get(context).saveKeyword(UserSession.getUserId(),keyword);
        }
        HashMap<String,Object> apiParams = new HashMap<>();
        apiParams.put("store_id",storeId);
        apiParams.put("page",currentPage+1);//下一页
        apiParams.put("ord",orderBy);
        apiParams.put("orderBy",orderDirection);
        //关键词搜索
        if (TextUtils.isEmpty(keyword)) {
            //品类导航列表
            apiParams.put("cat_id",cateId);
            ApiClient.request(categoryType,queryId,AppConfig.API_URL,"store.catGoods",apiParams,this);
        } else {
            apiParams.put("keyword",keyword);//关键词和cate_id 二选一
            //搜索商品列表
            ApiClient.request(searchType,queryId,AppConfig.API_URL,"store.searchGoods",apiParams,this);
        }
    }

    /**
     * Starts a query from page one. The list and page counters are cleared first.
     */
    private void resetAndLoad(String keyword,boolean needloading){
        currentPage = 0;
        totalPages = 0;
        goodsAdapter.clear();
        backToTopButton.setVisibility(View.GONE);
        // Incrementing queryId makes every callback from an older request fail the match and be
        // ignored.
        queryId++;
        // That ignored request would never clear requesting, so it is cleared here. Without this,
        // loadGoods would return early and the new query would never be sent.
        requesting = false;
        loadGoods(keyword,needloading);
    }

    @Override
    public void onDataLoaded(int i, Object o, String s) {
        // Drops replies after the activity is finishing, and replies whose tag does not equal the
        // current queryId.
        if(isFinishing() || !Integer.valueOf(queryId).equals(o))
            return;
        switch(i){
            case searchType:
            case categoryType: {
                StoreSearchResult result = CategoryParser.parseSearchResult(s);
                if(result != null){
                    List<StoreGoodsItem> list = result.getItems();
                    // The page counters are taken from the result before the list is checked, so
                    // they update even when the list is null or empty.
                    totalPages = result.getTotalPages();
                    currentPage = result.getCurrentPage();
                    // A null list shows the no-data state with retry text. An empty list shows the
                    // empty state only when nothing is listed yet, so an empty later page leaves
                    // the shown goods alone.
                    if(list == null){
                        showNoDataState();
                    }else if(list.size() == 0){
                        if(!hasGoods()){
                            showEmptyState();
                            }
                    }else{
                        ActivityBinder.bind(this).hideLoading();
                        goodsAdapter.setData(list);
                        }
                    }else{
                        showNoDataState();
                    }
                break;
                }
        }
    }

    /**
     * The searchType case is empty and falls through to categoryType. Either way, the error view
     * is shown only when no goods are listed, so a failed later page keeps the existing list.
     */
    @Override
    public void onRequestFailed(int i, Object o) {
        if(isFinishing() || !Integer.valueOf(queryId).equals(o))
            return;
        switch(i){
            case searchType: {
            }
            case categoryType: {
                if(!hasGoods()){
                    showNetworkError();
                }
                break;
            }
        }
    }

    /**
     * Runs for matching replies, whether they succeeded or failed. It ends the footer loading
     * indicator, releases the requesting guard and hides the keyboard.
     */
    @Override
    public void onRequestFinished(int i, Object o) {
        if(isFinishing() || !Integer.valueOf(queryId).equals(o))
            return;
        switch(i){
            case searchType:
            case categoryType: {
                  goodsAdapter.setLoadingMore(false);
                  requesting = false;
                  DeviceUtils.hideSoftInput(this,searchEdit);
                  break;
                }
            }
        }

    /**
     * Requires more than one adapter item, so an adapter holding exactly one item counts as having
     * no goods.
     */
    private boolean hasGoods(){
        return goodsAdapter != null && goodsAdapter.getItemCount() > 1;
    }

    /**
     * Shown when the first page returns an empty list. It sets the store-specific no-data text and
     * shows no retry text.
     */
    private void showEmptyState(){
        ActivityBinder.bind(this).clearState();
        ActivityBinder.bind(this).setEmptyIcon(R.drawable.wzhouhui_faild_icon);
        ActivityBinder.bind(this).showEmptyView();
        ActivityBinder.bind(this).setEmptyText(getString(R.string.store_search_no_data));
        AppUtils.hideKeyboard(this,searchEdit);
    }

    /**
     * Used when the result or its item list is null. It sets no-data text and retry text for the
     * retry listener bound in initViews.
     */
    private void showNoDataState(){
        ActivityBinder.bind(this).setEmptyIcon(R.drawable.wzhouhui_faild_icon);
        ActivityBinder.bind(this).setEmptyText(this.context.getString(R.string.nodatafound));
        ActivityBinder.bind(this).setRetryText(this.context.getString(R.string.load_refresh));
        ActivityBinder.bind(this).clearState();
        AppUtils.hideKeyboard(this,searchEdit);
    }

    /**
     * Used when a request fails before any goods are listed. Its retry text leads to the same
     * retry listener.
     */
    private void showNetworkError(){
        ActivityBinder.bind(this).setEmptyIcon(R.drawable.wzhouhui_faild_icon);
        ActivityBinder.bind(this).setEmptyText(this.context.getString(R.string.tlib_network_error));
        ActivityBinder.bind(this).setRetryText(this.context.getString(R.string.load_refresh));
        ActivityBinder.bind(this).clearState();
        AppUtils.hideKeyboard(this,searchEdit);
    }

    /**
     * Message 0 is the delayed follow-up to back-to-top. It jumps to position 0 unless the first
     * column's first visible item is already 0.
     */
    private Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 0:
                    if(layoutManager != null){
                        int[] pos = layoutManager.findFirstVisibleItemPositions(null);
                        if(pos != null && pos.length > 0 && pos[0] != 0)
                            recyclerView.scrollToPosition(0);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending back-to-top message so it never runs after the activity is
        // destroyed.
        if(uiHandler != null)
            uiHandler.removeCallbacksAndMessages(null);
        AppUtils.hideKeyboard(this,searchEdit);
    }

    /**
     * Lifecycle overrides from here on report each event to the NBS trace engine or state monitor
     * around the normal super call.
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

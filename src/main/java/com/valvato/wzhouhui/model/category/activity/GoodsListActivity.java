/*
 * Shows a two-column staggered grid of goods that is fetched one page at a time and can be
 * searched, sorted and pulled to refresh. The first load starts in initViews, which also wires
 * every listener. Each request goes through loadGoods, which picks one of three API methods:
 * keyword search, coupon goods for type "3", or the plain goods list. Responses come back through
 * onSuccess and onFailure, which route them to showGoodsPage or to an error state, and onFinish
 * clears the in-flight flag. The fields currentPage, totalPages, sortOrder, sortDirection, loading
 * and reloadPending are shared by the scroll listener, the click handlers and these callbacks, and
 * together they decide what the next request asks for.
 */
package com.valvato.wzhouhui.model.category.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.utils.common.ActivityUtils;
import com.global.team.library.utils.common.DeviceUtils;
import com.global.team.library.widget.ActivityBinder;
import com.global.team.library.widget.pulltorefresh.CustomPullToRefreshView;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.cart.bean.CartGoodsItem;
import com.valvato.wzhouhui.model.category.adapter.GoodsListAdapter;
import com.valvato.wzhouhui.model.category.brand.GoodsListData;
import com.valvato.wzhouhui.model.category.parser.CategoryParser;
import com.valvato.wzhouhui.activity.LoginActivity;
import com.valvato.wzhouhui.model.mine.activity.MineHistoryActivity;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.support.network.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 商品列表
 */

public class GoodsListActivity extends BaseActivity implements View.OnClickListener, ResponseCallback {
    /**
     * Sent as "id" for the goods list, or as "couponId" when goodsType is "3".
     */
    private String categoryId;
    private String goodsType;
    private String searchKeyword;
    private String fromDownline;

    private View leftLayout, clearButton, searchButton;
    private EditText searchEdit;
    private View historyView, sortPriceIcon, backToTopView;
    private LinearLayout sortDisplayLayout, sortSaleLayout, sortPriceLayout;
    private TextView hotText, saleText, priceText;

    private CustomPullToRefreshView refreshView;
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager staggeredLayoutManager;
    private GoodsListAdapter goodsAdapter;

    /**
     * Read from the "cat_id" int extra, which defaults to 0 when absent; only the search request
     * sends it.
     */
    private int catId;
    /**
     * Page number last reported by the server; 0 before the first response and after each reload,
     * so the next request asks for currentPage + 1.
     */
    private int currentPage;
    private int totalPages;
    /**
     * True from the moment loadGoods sends a request until onFinish runs; while it is true,
     * further loadGoods calls do nothing.
     */
    private boolean loading;
    /**
     * Set when a reload happens during a request, so that request's success or failure output is
     * dropped and onFinish issues the reload instead.
     */
    private boolean reloadPending;

    /**
     * Request tags passed to ApiClient.request; the callbacks switch on them to choose the search
     * parser or the goods-list parser.
     */
    private final int goodsRequestType = 1;
    private final int searchRequestType = 2;

    private final String sortHot = "hot";
    private final String sortSale = "sale";
    private final String sortPrice = "price";
    /**
     * Sent as "ord"; sortDirection is sent as "orderBy" and is always "desc" unless the price sort
     * has been toggled.
     */
    private String sortOrder = sortHot;
    private String sortDirection = "desc";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_goods_list;
    }

    @Override
    protected void readIntentExtras() {
        // Each extra is read once before initViews, which uses searchKeyword for the hint and
        // fromDownline for the adapter.
        if (getIntent() != null) {
            categoryId = getIntent().getStringExtra("id");
            goodsType = getIntent().getStringExtra("type");
            searchKeyword = getIntent().getStringExtra("search");
            fromDownline = getIntent().getStringExtra("from_downline");
            catId = getIntent().getIntExtra("cat_id", 0);
        }
    }

    /**
     * Returns the typed text, or the hint when the field is empty and the hint is not the default
     * tip, so a keyword passed in the intent keeps being used for paging and reloads. Example:
     * launched with search "tea", an empty field yields "tea"; with the default tip as hint it
     * yields "", which later selects a non-search request.
     */
    public String getSearchKeyword() {
        final String txt = searchEdit.getText().toString().trim();
        final String hint = searchEdit.getHint().toString().trim();
        if (TextUtils.isEmpty(txt) && !hint.equalsIgnoreCase(getString(R.string.search_tip2))) {
            return hint;
        }
        return txt;
    }

    @Override
    protected void initViews() {
        clearButton = findViewById(R.id.v_deltext);
        leftLayout = findViewById(R.id.left_layout);
        searchButton = findViewById(R.id.tv_search);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        // The intent keyword becomes the hint rather than the text, which is why getSearchKeyword
        // falls back to the hint.
        if (TextUtils.isEmpty(searchKeyword)) {
            searchEdit.setHint(R.string.search_tip2);
        } else {
            searchEdit.setHint(searchKeyword);
        }
        historyView = findViewById(R.id.view_history);
        sortPriceIcon = findViewById(R.id.v_sortby_price);
        backToTopView = findViewById(R.id.v_back2page1);
        backToTopView.setVisibility(View.GONE);
        sortDisplayLayout = (LinearLayout) findViewById(R.id.layout_sortby_display);
        sortSaleLayout = (LinearLayout) findViewById(R.id.layout_sortby_sale);
        sortPriceLayout = (LinearLayout) findViewById(R.id.layout_sortby_price);
        hotText = (TextView) findViewById(R.id.tv_orderby_hot);
        saleText = (TextView) findViewById(R.id.tv_orderby_sale);
        priceText = (TextView) findViewById(R.id.tv_orderby_price);

        refreshView = (CustomPullToRefreshView) findViewById(R.id.pullToRefreshView);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // Two spans, so every position query below returns an array with one entry per column.
        staggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredLayoutManager);
        goodsAdapter = new GoodsListAdapter(this);
        recyclerView.setAdapter(goodsAdapter);
        goodsAdapter.setFromDownline(fromDownline);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The last visible position differs per column; taking the largest gives the
                // bottom-most item shown.
                int[] lastItems = staggeredLayoutManager.findLastVisibleItemPositions(null);
                int lastItem = lastItems[0];
                for (int item : lastItems) {
                    lastItem = Math.max(lastItem, item);
                }
                int totalItemCount = staggeredLayoutManager.getItemCount();
                //滑到底部且还有下一页时加载更多
                if (lastItem == totalItemCount - 1 && currentPage < totalPages) {
                    goodsAdapter.setLoadingMore(true);
                    loadGoods(false, getSearchKeyword());
                }
                //回顶按钮
                if (lastItem > 12) {
                    backToTopView.setVisibility(View.VISIBLE);
                } else {
                    backToTopView.setVisibility(View.GONE);
                }
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Cancels the delayed jump to the top queued by the back-to-top click, so it
                // doesn't override a user who touched the list meanwhile; returning false leaves
                // normal scrolling intact.
                scrollHandler.removeMessages(0);
                return false;
            }
        });

        // The retry action reuses the current keyword and keeps paging state, so it asks for
        // currentPage + 1.
        ActivityBinder.with(this).setOnRetryListener(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadGoods(true, getSearchKeyword());
            }
        });

        backToTopView.setOnClickListener(this);
        sortDisplayLayout.setOnClickListener(this);
        sortSaleLayout.setOnClickListener(this);
        sortPriceLayout.setOnClickListener(this);
        leftLayout.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        historyView.setOnClickListener(this);
        refreshView.setOnRefreshListener(new CustomPullToRefreshView.PullRefreshListener() {
            @Override
            public void onRefresh() {
                reloadGoods();
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable.toString().trim())) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
                // Keeps the cursor at the end after each edit; clearing the text here also hides
                // the clear button.
                searchEdit.setSelection(editable.length());
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the IME search action is consumed; other editor actions return false and
                // get default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    reloadGoods();
                    handled = true;
                }
                return handled;
            }
        });

        // At this point the field is empty, so this matches getSearchKeyword except that a
        // default-tip hint is not involved.
        loadGoods(true, searchKeyword);
    }

    /**
     * Page the server last reported, 0 before any response or after a reload.
     */
    public int getCurrentPage() {
        return this.currentPage;
    }

    public int getTotalPages() {
        return totalPages;
    }

    /**
     * A non-empty catId must parse as a decimal int because it is stored with Integer.parseInt;
     * when it is empty or null no "cat_id" extra is added and the screen reads 0.
     */
    public static void launch(Context context, String title, String cid, String type, String searchKey, String fromDownline, String catId) {
        Intent intent = new Intent(context, GoodsListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("id", cid);
        intent.putExtra("type", type);
        if (!TextUtils.isEmpty(catId)) {
            intent.putExtra("cat_id", Integer.parseInt(catId));
        }
        intent.putExtra("search", searchKey);
        intent.putExtra("from_downline", fromDownline);
        context.startActivity(intent);
    }

    /** The goods list without a category id of its own (the callers that name none). */
    public static void start(Context context, String title, String cid, String type, String searchKey, String fromDownline) {
        launch(context, title, cid, type, searchKey, fromDownline, null);
    }

    /**
     * Same as start: both send a null catId, so "cat_id" is omitted.
     */
    public static void launch(Context context, String title, String cid, String type, String searchKey, String fromDownline) {
        launch(context, title, cid, type, searchKey, fromDownline, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.v_back2page1:
                // Scrolling only when there are items avoids a smooth scroll on an empty list.
                if (recyclerView != null && recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0) {
                    backToTopView.setVisibility(View.GONE);
                    recyclerView.smoothScrollToPosition(0);
                    // The smooth scroll can stop short on a long staggered list, so after 1500 ms
                    // scrollHandler checks whether it arrived at the top and jumps there if not.
                    scrollHandler.sendEmptyMessageDelayed(0, 1500L);
                }
                break;
            // Choosing hot or sale always resets the direction to "desc", so price is the only
            // sort that ever sends "asc".
            case R.id.layout_sortby_display:
                sortOrder = sortHot;
                sortDirection = "desc";
                hotText.setTextColor(getResources().getColor(R.color.colorAccent));
                saleText.setTextColor(getResources().getColor(R.color.txt_black));
                priceText.setTextColor(getResources().getColor(R.color.txt_black));
                sortPriceIcon.setBackgroundResource(R.drawable.goods_sort);
                reloadGoods();
                break;
            case R.id.layout_sortby_sale:
                sortOrder = sortSale;
                sortDirection = "desc";
                hotText.setTextColor(getResources().getColor(R.color.txt_black));
                saleText.setTextColor(getResources().getColor(R.color.colorAccent));
                priceText.setTextColor(getResources().getColor(R.color.txt_black));
                sortPriceIcon.setBackgroundResource(R.drawable.goods_sort);
                reloadGoods();
                break;
            case R.id.layout_sortby_price:
                // The direction flips only when price is already the active sort; coming from hot
                // or sale it stays "desc". Example: hot → price sends desc, a second tap sends
                // asc, and a third sends desc again.
                if (sortPrice.equals(sortOrder)) {
                    if ("asc".equals(sortDirection)) {
                        sortDirection = "desc";
                    } else {
                        sortDirection = "asc";
                    }
                }
                if ("asc".equals(sortDirection)) {
                    sortPriceIcon.setBackgroundResource(R.drawable.goods_sortpricehigher);
                } else {
                    sortPriceIcon.setBackgroundResource(R.drawable.goods_sort_pricelower);
                }

                sortOrder = sortPrice;
                hotText.setTextColor(getResources().getColor(R.color.txt_black));
                saleText.setTextColor(getResources().getColor(R.color.txt_black));
                priceText.setTextColor(getResources().getColor(R.color.colorAccent));
                reloadGoods();
                break;
            case R.id.view_history:
                // Viewing history requires a login, so a logged-out user is sent to the login
                // screen instead.
                if (LoginManager.getInstance().isLoggedIn()) {
                    ActivityUtils.startActivity(this, MineHistoryActivity.class, false);
                } else {
                    ActivityUtils.startActivity(this, LoginActivity.class, false);
                }
                break;
            case R.id.tv_search:
                reloadGoods();
                break;
            case R.id.v_deltext:
                // Emptying the text fires afterTextChanged, which hides the clear button; no
                // reload happens until search is pressed.
                searchEdit.setText("");
                break;
        }
    }

    /**
     * Clearing the adapter and zeroing the pages makes the next request ask for page 1 and replace
     * the list rather than append to it.
     */
    private void reloadGoods() {
        currentPage = 0;
        totalPages = 0;
        goodsAdapter.clear();
        backToTopView.setVisibility(View.GONE);
        // With a request in flight, the loadGoods call below is ignored; reloadPending makes
        // onFinish run it instead and drops the stale response.
        if (loading) {
            reloadPending = true;
        }
        loadGoods(true, getSearchKeyword());
    }

    /**
     * The loading flag is set here and cleared only in onFinish. While a request is in flight,
     * every other call is ignored, including retries; a reload is deferred until it finishes. The request asks for currentPage
     * + 1, so after a reload, where currentPage is 0, it asks for page 1.
     */
    private void loadGoods(boolean showLoading, String keyword) {
        if (!loading) {
            loading = true;
            if (showLoading) {
                ActivityBinder.with(this).showLoading();
            }
            // A non-empty keyword always takes the search path, even when goodsType is "3".
            if (!TextUtils.isEmpty(keyword)) {
                HashMap<String, Object> data = new HashMap<>();
                // page_size is sent as the string "10" while pageNo and cat_id are sent as ints.
                data.put("pageNo", currentPage + 1);
                data.put("page_size", "10");
                data.put("keywords", keyword);
                data.put("cat_id", catId);
                data.put("ord", sortOrder);
                data.put("orderBy", sortDirection);
                if (!TextUtils.isEmpty(null)) {
                    data.put("filter", null);
                }
                // searchRequestType makes onSuccess parse this response with parseSearchGoods.
                ApiClient.request(searchRequestType, "search.search", data, this);
            } else {
                if ("3".equals(goodsType)) {
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("couponId", categoryId);
                    data.put("page_size", "10");
                    data.put("pageNo", currentPage + 1);
                    data.put("ord", sortOrder);
                    data.put("orderBy", sortDirection);
                    if (!TextUtils.isEmpty(null)) {
                        data.put("filter", null);
                    }
                    ApiClient.request(goodsRequestType, "coupon.goods", data, this);
                } else {
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("id", categoryId);
                    data.put("type", goodsType);
                    data.put("page_size", "10");
                    data.put("pageNo", currentPage + 1);
                    data.put("ord", sortOrder);
                    data.put("orderBy", sortDirection);
                    if (!TextUtils.isEmpty(null)) {
                        data.put("filter", null);
                    }
                    ApiClient.request(goodsRequestType, "goods.list", data, this);
                }
            }
        }
    }

    /**
     * Used when the response couldn't be turned into page data; it offers a retry, unlike
     * showSearchEmpty.
     */
    private void showNoData() {
        ActivityBinder.with(this).showError();
        ActivityBinder.with(this).setRetryText(getString(R.string.load_refresh));
        ActivityBinder.with(this).setErrorImage(R.drawable.wzhouhui_faild_icon);
        ActivityBinder.with(this).setErrorText(getString(R.string.nodatafound));
        DeviceUtils.hideSoftInput(this, searchEdit);
    }

    /**
     * Shown only when a failed request leaves the list with no goods.
     */
    private void showNetworkError() {
        ActivityBinder.with(this).showError();
        ActivityBinder.with(this).setRetryText(getString(R.string.load_refresh));
        ActivityBinder.with(this).setErrorImage(R.drawable.wzhouhui_faild_icon);
        ActivityBinder.with(this).setErrorText(getString(R.string.tlib_network_error));
        DeviceUtils.hideSoftInput(this, searchEdit);
    }

    /**
     * The retry button is hidden because the request succeeded with no results; the message quotes
     * the keyword current at display time.
     */
    private void showSearchEmpty() {
        ActivityBinder.with(this).showError();
        ActivityBinder.with(this).hideRetryButton();
        ActivityBinder.with(this).setErrorImage(R.drawable.wzhouhui_faild_icon);
        ActivityBinder.with(this).setErrorText("抱歉，没有找到与“" + getSearchKeyword() + "”相关的商品");
        DeviceUtils.hideSoftInput(this, searchEdit);
    }

    /**
     * The page numbers come from the server response, so the next load asks for the reported
     * pageNo + 1. Each non-empty page is appended after whatever the adapter already holds.
     */
    private void showGoodsPage(GoodsListData goodsListData) {
        ArrayList<CartGoodsItem> goodsList = goodsListData == null ? null : goodsListData.getGoodsList();
        if (goodsListData != null) {
            this.currentPage = goodsListData.getPageNo();
            this.totalPages = goodsListData.getPageCount();

            if (goodsList != null && goodsList.size() != 0) {
                ActivityBinder.with(this).showContent();
                goodsAdapter.addGoods(goodsList);
            } else {
                // An empty page after goods are already listed just shows the content; only an
                // empty list shows the "nothing found" state.
                if (!hasGoods()) {
                    showSearchEmpty();
                } else {
                    ActivityBinder.with(this).showContent();
                }
            }
        } else {
            // A null parse result shows the error even if earlier pages are on screen.
            showNoData();
        }
    }

    private void onSearchSuccess(String responseData) {
        final GoodsListData goodsListData = CategoryParser.parseSearchGoods(responseData);
        showGoodsPage(goodsListData);
    }

    private void onGoodsListSuccess(String responseData) {
        final GoodsListData goodsListData = CategoryParser.parseGoodsList(responseData);
        showGoodsPage(goodsListData);
    }

    /**
     * An item count of 1 counts as no goods, so there must be at least two adapter items.
     */
    private boolean hasGoods() {
        return (goodsAdapter != null && goodsAdapter.getItemCount() > 1);
    }

    @Override
    public void onSuccess(int requestType, Object extra, String responseData) {
        // Responses to a request that a reload has superseded are dropped, so they can't land in
        // the just-cleared adapter.
        if (!isFinishing() && !reloadPending) {
            switch (requestType) {
                case searchRequestType:
                    onSearchSuccess(responseData);
                    break;
                case goodsRequestType:
                    onGoodsListSuccess(responseData);
                    break;
            }
        }
    }

    @Override
    public void onFailure(int requestType, Object extra) {
        if (!isFinishing() && !reloadPending) {
            switch (requestType) {
                case searchRequestType:
                case goodsRequestType:
                    // A failed page load after goods are shown leaves the list as it is; only an
                    // empty list switches to the network error view.
                    if (!hasGoods()) {
                        showNetworkError();
                    }
                    break;
            }
        }
    }

    @Override
    public void onFinish(int requestType, Object extra) {
        // When the activity is finishing, loading stays true, so no further request can start.
        if (!isFinishing()) {
            switch (requestType) {
                case searchRequestType:
                case goodsRequestType:
                    // Cleared before the pending check, so the loadGoods call below can actually
                    // send its request.
                    loading = false;
                    goodsAdapter.setLoadingMore(false);
                    refreshView.setRefreshing(false);
                    DeviceUtils.hideSoftInput(this, searchEdit);
                    if (reloadPending) {
                        reloadPending = false;
                        // The deferred reload runs with the keyword as it is now, which may have
                        // changed since reloadGoods was called.
                        loadGoods(true, getSearchKeyword());
                    }
                    break;
            }
        }
    }

    /**
     * Message 0 is queued only by the back-to-top click and removed on touch and in onDestroy.
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (staggeredLayoutManager != null) {
                        int[] offsets = staggeredLayoutManager.findFirstVisibleItemPositions(null);
                        // Only the first column's position is checked; if it is not 0, an instant
                        // scroll finishes the job.
                        if (offsets != null && offsets.length > 0 && offsets[0] != 0) {
                            recyclerView.scrollToPosition(0);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scrollHandler != null) {
            // Drops the queued jump-to-top so it can't run against a destroyed view.
            scrollHandler.removeCallbacksAndMessages(null);
        }
        if (refreshView != null) {
            refreshView.resetRefreshAnimation();
        }
    }
}

/*
 * Searches the user's orders by keyword and shows the results in a paged RecyclerView. search
 * stores the trimmed keyword and calls refresh. refresh resets the paging, raises queryId and
 * calls requestOrders, which asks for page currentPage + 1 with queryId as the request extra. The
 * three callbacks drop any reply whose extra is not the current queryId. parseOrders turns a reply
 * into OrderBeanStock objects, appends them to the adapter and updates currentPage and pageCount.
 * Scrolling to the last item fetches the next page while pages remain, and the loading flag allows
 * only one request at a time.
 */
package com.valvato.wzhouhui.model.mine.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.widget.ActivityBinder;
import com.global.team.library.widget.ToastUtil;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelCart.bean.OrderBeanStockGoods;
import com.valvato.wzhouhui.modelPersonal.adapter.OrderListAdapter;
import com.valvato.wzhouhui.modelPersonal.bean.CancelInfo;
import com.valvato.wzhouhui.modelPersonal.bean.OrderBean;
import com.valvato.wzhouhui.modelPersonal.bean.OrderBeanStock;
import com.valvato.wzhouhui.support.config.AppConfig;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * description:订单搜索功能
 */
@NBSInstrumented
public class OrderSearchActivity extends BaseActivity implements View.OnClickListener, ResponseCallback,
        TraceFieldInterface {
    /**
     * The callbacks switch on the literal 1, not on this field, so changing the value here also
     * needs the case labels changed.
     */
    private final int requestCode = 1;
    private View leftLayout;
    private View searchButton;
    private EditText searchEdit;
    private RecyclerView orderList;
    private OrderListAdapter adapter;

    /**
     * Set by requestOrders and cleared by onFinish for the current queryId, or by refresh. While
     * it is true, new page requests are ignored.
     */
    private boolean loading;
    /**
     * Page number from the last accepted reply, and 0 before the first page. The next request asks
     * for currentPage + 1.
     */
    private int currentPage;
    /**
     * Total page count from the last accepted reply. Scroll paging stops once currentPage reaches
     * it.
     */
    private int pageCount;

    /**
     * Trimmed text from the last accepted search, sent with every page request, including scroll
     * and retry requests.
     */
    private String keyword;

    /**
     * Raised by refresh. Each request carries it as its extra, so the replies to a request that
     * refresh superseded are skipped.
     */
    private int queryId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_search;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        leftLayout = findViewById(R.id.left_layout);
        searchButton = findViewById(R.id.tv_search);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.setHint(R.string.input_keyword);
        orderList = (RecyclerView) findViewById(R.id.rv_orders);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        orderList.setLayoutManager(layoutManager);
        adapter = new OrderListAdapter(this);
        orderList.setAdapter(adapter);
        orderList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 判断滚动到底部
                if (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1
                        && currentPage < pageCount && !loading) {
                    // Runs only when the last adapter item is visible, more pages remain and no
                    // request is pending. For example, with currentPage 1 and pageCount 3, this
                    // asks for page 2 and shows the adapter's loading-more state without the
                    // full-screen loading view.
                    adapter.setLoadingMore(true);
                    requestOrders(false);
                }
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handle = false;
                // The keyboard's search action goes down the same path as the search button.
                // Returning true consumes only that action, and other editor actions pass through.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    handle = true;
                }
                return handle;
            }
        });
        ActivityBinder.with(this).bind(this);
        leftLayout.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    private void requestOrders(boolean showLoading) {
        if (loading) {
            return;
        }
        // Only refresh and retry pass true; scroll paging passes false and relies on the adapter's
        // loading-more state.
        if (showLoading) {
            ActivityBinder.with(this).showLoading();
        }
        loading = true;
        // Each call fetches the page after currentPage, with 10 orders per page. After refresh,
        // currentPage is 0, so pageNo is 1.
        HashMap<String, Object> params = new HashMap<>();
        // 当前页容量
        params.put("page_size", 10);
        // 当前页面
        params.put("pageNo", currentPage + 1);
        // 订单状态
        params.put("orderlist_Type", -1);
        // 搜索关键词
        params.put("keyword", keyword);
        // queryId travels as the extra and comes back as params in every callback, which is how
        // replies to a superseded search are recognised.
        ApiClient.request(requestCode, queryId, AppConfig.API_URL, "user.userOrder", params, this);
    }

    /**
     * 刷新列表
     */
    public void refresh() {
        // queryId is raised before loading is cleared, so a reply still on its way from the old
        // search fails the queryId check. Clearing loading lets requestOrders start at once
        // instead of returning early because of that older request.
        currentPage = 0;
        pageCount = 0;
        queryId++;
        loading = false;
        adapter.setLoadingMore(false);
        adapter.clearOrders();
        requestOrders(true);
    }

    /**
     * No retry button is shown here, because an empty result is not an error.
     */
    private void showNoOrders() {
        ActivityBinder.with(this).setStatusImage(R.drawable.no_order);
        ActivityBinder.with(this).setStatusText(context.getString(R.string.findnoorder));
        ActivityBinder.with(this).hideRetryButton();
        ActivityBinder.with(this).showStatus();
        AppUtils.hideKeyboard(this, searchEdit);
    }

    /**
     * Retry calls requestOrders with the same currentPage and queryId, so it fetches the same page
     * again rather than restarting the search.
     */
    private void showLoadError() {
        ActivityBinder.with(this).setStatusImage(R.drawable.wzhouhui_faild_icon);
        ActivityBinder.with(this).setStatusText(context.getString(R.string.nodatafound));
        ActivityBinder.with(this).showRetryButton();
        ActivityBinder.with(this).setRetryText(context.getString(R.string.load_refresh));
        ActivityBinder.with(this).setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                requestOrders(true);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        ActivityBinder.with(this).showStatus();
        AppUtils.hideKeyboard(this, searchEdit);
    }

    /**
     * onFailure shows this only when no orders are listed; with orders listed, a failure only
     * hides the loading-more state.
     */
    private void showNetworkError() {
        ActivityBinder.with(this).setStatusImage(R.drawable.wzhouhui_faild_icon);
        ActivityBinder.with(this).setStatusText(context.getString(R.string.tlib_network_error));
        ActivityBinder.with(this).showRetryButton();
        ActivityBinder.with(this).setRetryText(context.getString(R.string.load_refresh));
        ActivityBinder.with(this).setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                requestOrders(true);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        ActivityBinder.with(this).showStatus();
        AppUtils.hideKeyboard(this, searchEdit);
    }

    private boolean hasOrders() {
        // Counts as having orders only when the adapter reports more than one item, so one item
        // alone still gives the error and empty screens.
        return adapter != null && adapter.getItemCount() > 1;
    }

    private void search() {
        keyword = searchEdit.getText().toString().trim();
        // An empty keyword shows a toast and sends no request, so the current list stays.
        if (TextUtils.isEmpty(keyword)) {
            ToastUtil.show(this, R.string.input_keyword);
        } else {
            AppUtils.hideKeyboard(this, searchEdit);
            refresh();
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;

            case R.id.tv_search:
                search();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void parseOrders(String json) {
        OrderBean orderPage = null;
        try {
            JSONObject jsonObj = NBSJSONObjectInstrumentation.init(json);
            // A non-zero code returns from the method here. When orders are already listed, the
            // reply is ignored and the list stays; otherwise the error status is shown.
            int code = jsonObj.optInt("code");
            if (code != 0) {
                // 有订单，可以不显示错误
                if (hasOrders()) return;
                showLoadError();
                return;
            }
            // If data is absent, the optInt calls below throw. The catch then shows the load error
            // and leaves orderPage null.
            JSONObject result = jsonObj.optJSONObject("data");
            // This local shadows the field; the field is set later through this.pageCount, and
            // only when the reply has a non-zero page.
            int pageCount = result.optInt("page_count");
            int page = result.optInt("page");
            int totalCount = result.optInt("total_count");
            int pageSize = result.optInt("page_size");
            JSONArray jsonArray = result.optJSONArray("order_list");
            ArrayList<OrderBeanStock> list = new ArrayList<>();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject jsonItem = jsonArray.optJSONObject(i);
                    // Entries that are not JSON objects are skipped, so the list can be shorter
                    // than order_list.
                    if (jsonItem == null) continue;
                    // 解析商品
                    ArrayList<OrderBeanStockGoods> goodsList = new ArrayList<>();
                    JSONArray goods = jsonItem.optJSONArray("goods_list");
                    if (goods != null) {
                        for (int j = 0; j < goods.length(); ++j) {
                            JSONObject jsonGoods = goods.optJSONObject(j);
                            if (jsonGoods == null) continue;
                            OrderBeanStockGoods goodsItem = new OrderBeanStockGoods();
                            goodsItem.setGoods_id(jsonGoods.optString("goods_id"));
                            goodsItem.setGoods_name(jsonGoods.optString("goods_name"));
                            // A missing or non-numeric price becomes 0, as do the order amounts
                            // below.
                            goodsItem.setGoods_price(jsonGoods.optDouble("goods_price", 0));
                            goodsItem.setGoods_img(jsonGoods.optString("goods_img"));
                            goodsItem.setGoods_number(jsonGoods.optInt("goods_number"));
                            goodsItem.setApply_status_name(jsonGoods.optString("apply_status_name"));
                            goodsItem.setApply_status(jsonGoods.optInt("apply_status"));
                            // 解析商品标签
                            ArrayList<String> goodsTagList = new ArrayList<>();
                            JSONArray tagArray = jsonGoods.optJSONArray("tags");
                            // setTags is called only when the tag array is non-empty, so untagged
                            // goods keep the OrderBeanStockGoods default.
                            if (tagArray != null && tagArray.length() > 0) {
                                for (int k = 0; k < tagArray.length(); ++k) {
                                    JSONObject tagJson = tagArray.optJSONObject(k);
                                    if (tagJson == null) continue;
                                    String tag = tagJson.optString("name");
                                    // Tags with an empty name are dropped. If all of them are
                                    // empty, setTags still gets an empty list, unlike goods with
                                    // no tag array.
                                    if (!TextUtils.isEmpty(tag)) {
                                        goodsTagList.add(tag);
                                    }
                                }
                                goodsItem.setTags(goodsTagList);
                            }
                            goodsList.add(goodsItem);
                        }
                    }
                    OrderBeanStock order = new OrderBeanStock();
                    order.setStock_name(jsonItem.optString("stock_name"));
                    order.setProduct_num(jsonItem.optInt("product_num"));
                    order.setOrder_id(jsonItem.optString("order_id"));
                    order.setOrder_sn(jsonItem.optString("order_sn"));
                    order.setShipping_no(jsonItem.optString("shipping_no"));
                    order.setOrder_status(jsonItem.optInt("order_status"));
                    // Only the value 1 counts as true; a missing field or any other number gives
                    // false.
                    order.setStore_order(jsonItem.optInt("is_store_order") == 1);
                    order.setMulti_shipping(jsonItem.optInt("is_multi_shipping") == 1);
                    order.setStatus_name(jsonItem.optString("status_name"));
                    order.setYuan_goods_amount(jsonItem.optDouble("yuan_goods_amount", 0));
                    order.setOrder_amount(jsonItem.optDouble("order_amount", 0));
                    order.setShipping_fee(jsonItem.optDouble("shipping_fee", 0));
                    order.setLeft_time(jsonItem.optLong("left_time"));
                    // Every order gets a CancelInfo, so this code never sets a null one; without
                    // cancel_info its text and remark are simply not set.
                    CancelInfo cancelInfo = new CancelInfo();
                    JSONObject cancelJson = jsonItem.optJSONObject("cancel_info");
                    if (cancelJson != null) {
                        cancelInfo.setText(cancelJson.optString("text"));
                        cancelInfo.setRemark(cancelJson.optString("remark"));
                    }
                    order.setCancelInfo(cancelInfo);
                    order.setOrderBeanStockGoodses(goodsList);
                    list.add(order);
                }
            }
            orderPage = new OrderBean();
            orderPage.setPageCount(pageCount);
            orderPage.setPageNow(page);
            orderPage.setTotalCount(totalCount);
            orderPage.setPageSize(pageSize);
            orderPage.setOrderBeanStocks(list);
        } catch (Exception e) {
            e.printStackTrace();
            showLoadError();
        }
        if (orderPage == null) {
            showLoadError();
        } else {
            // A page of 0, for example a missing field, leaves the paging state as it was. A reply
            // with page 2 and page_count 5 sets currentPage to 2 and pageCount to 5, so the next
            // scroll asks for page 3.
            if (orderPage.getPageNow() != 0) {
                currentPage = orderPage.getPageNow();
                this.pageCount = orderPage.getPageCount();
            }

            // An empty page shows the no-orders status only when nothing is listed. An empty later
            // page leaves the list unchanged, although currentPage has already moved.
            if (orderPage.getOrderBeanStocks().size() == 0) {
                if (!hasOrders()) {
                    showNoOrders();
                }
            } else {
                // Switches from any status view back to the list before the new orders are
                // appended after the existing ones.
                ActivityBinder.with(this).showContent();
                adapter.addOrders(orderPage.getOrderBeanStocks());
            }
        }
    }

    @Override
    public void onSuccess(int requestCode, Object params, String json) {
        // Drops the reply when the activity is finishing or when params is not an Integer equal to
        // the current queryId, that is, when the reply belongs to an earlier search.
        if (isFinishing() || !Integer.valueOf(queryId).equals(params)) return;
        switch (requestCode) {
            case 1:
                // The loading-more state is cleared before parsing, whatever the reply contains.
                adapter.setLoadingMore(false);
                parseOrders(json);
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, Object params) {
        if (isFinishing() || !Integer.valueOf(queryId).equals(params)) return;
        switch (requestCode) {
            case 1:
                // 失败时，非首页时，取消加载动画
                if (hasOrders()) {
                    adapter.setLoadingMore(false);
                } else {
                    showNetworkError();
                }
                break;
        }
    }

    @Override
    public void onFinish(int requestCode, Object params) {
        if (isFinishing() || !Integer.valueOf(queryId).equals(params)) return;
        switch (requestCode) {
            case 1:
                // The queryId check keeps a superseded request from clearing the flag of the newer
                // one.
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
        // The lifecycle overrides report each activity event to the NBS agent, before or after
        // calling super.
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

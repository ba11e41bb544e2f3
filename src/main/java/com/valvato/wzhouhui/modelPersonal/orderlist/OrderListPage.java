/*
 * Loads one order list tab page by page from ApiConstants.userOrder and shows it in a
 * RecyclerView, switching to loading, empty or error states through PageStatusHelper. getView
 * inflates lazily, and initViews wires the adapter and a scroll listener. loadDelayed posts a
 * Handler message that calls requestPage, while the scroll listener calls requestPage directly for
 * later pages. onSuccess hands the JSON to parseOrders, which updates currentPage and totalPages
 * and appends to the adapter. onComplete clears the loading flag that keeps requests from
 * overlapping, and refresh resets all paging state.
 */
package com.valvato.wzhouhui.modelPersonal.orderlist;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.ApiConstants;
import com.valvato.wzhouhui.logic.util.ActivityStack;
import com.valvato.wzhouhui.logic.util.RequestHelper;
import com.valvato.wzhouhui.logic.widget.PageStatusHelper;
import com.valvato.wzhouhui.modelCart.bean.OrderBeanStockGoods;
import com.valvato.wzhouhui.modelPersonal.adapter.OrderListAdapter;
import com.valvato.wzhouhui.model.mine.activity.OrdersActivity;
import com.valvato.wzhouhui.modelPersonal.bean.CancelInfo;
import com.valvato.wzhouhui.modelPersonal.bean.OrderBean;
import com.valvato.wzhouhui.modelPersonal.bean.OrderBeanStock;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 管理单个订单列表页的内容（主要是加载和UI渲染）
 */
public class OrderListPage implements RequestHelper.ResponseListener{
    private OrdersActivity activity;
    /**
     * Tab index of this page: it indexes the orderTypes table in requestPage and is compared with
     * activity.getCurrentTab() in refresh.
     */
    private int orderType;
    private View rootView;
    private RecyclerView recyclerView;
    private OrderListAdapter adapter;
    /**
     * True from the moment requestPage sends a request until onComplete (or refresh) clears it, so
     * a second request cannot start meanwhile.
     */
    private boolean loading;
    /**
     * Last page number reported by the server, 0 before any page has loaded; the next request asks
     * for currentPage + 1.
     */
    private int currentPage;
    /**
     * Stays 0 until the first response arrives, so the scroll listener cannot load more before the
     * first page is in.
     */
    private int totalPages;

    /**
     * Request code passed to RequestHelper, so each callback acts only on responses to the order
     * list request.
     */
    private final int loadWhat = 1;

    /**
     * Any message triggers a load, but only loadDelayed posts one (what 0), which cancelLoad
     * removes again.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            requestPage();
        }
    };

    public OrderListPage(OrdersActivity activity, int orderType){
        this.activity = activity;
        this.orderType = orderType;
    }

    public View getView(){
        // Inflating only once keeps the adapter and scroll listener from being rebuilt on every
        // call; release nulls rootView, so the next call rebuilds them.
        if(rootView == null){
            rootView = LayoutInflater.from(activity).inflate(
                    R.layout.item_order_viewpager_orderlist, null);
            initViews();
        }

        return rootView;
    }

    private void initViews(){
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new OrderListAdapter(activity);
        recyclerView.setAdapter(adapter);


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = adapter.getItemCount();
                // 滑到最后一项时加载下一页
                if (lastVisibleItem == (totalItemCount - 1)){
                    if(currentPage < totalPages && !loading){
                        adapter.setLoadingMore(true);
                        requestPage();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Binds the no-data include so the loading, empty and error views used below all appear
        // inside this page.
        PageStatusHelper.getInstance(this).bindView(rootView.findViewById(R.id.include_nodatafound), null);
    }

    private boolean hasItems(){
        // A count of exactly one is treated as having no orders, so the loading, error and empty
        // views are chosen only when the count is at most one.
        return adapter != null && adapter.getItemCount() > 1;
    }

    /**
     * Always cancels a pending load first, so repeated calls leave at most one queued; if orders
     * are already shown, nothing is loaded.
     */
    public void loadDelayed(long delay){
        cancelLoad();
        if(!hasItems()){
            PageStatusHelper.getInstance(this).showLoading();
            handler.sendEmptyMessageDelayed(0, delay);
        }
    }

    public void cancelLoad(){
        handler.removeMessages(0);
    }

    public void release(){
        if(handler != null){
            // Passing null removes every pending message and callback, so no load fires after
            // release.
            handler.removeCallbacksAndMessages(null);
        }

        if(recyclerView != null){
            recyclerView.setAdapter(null);
        }

        rootView = null;
    }

    public void refresh(){
        // Drops any request still in flight for the activity, so a stale page cannot be appended
        // after the list is cleared.
        RequestHelper.cancelRequests2(activity);
        currentPage = 0;
        totalPages = 0;
        // Reset here because the cancelled request may never reach onComplete to clear the flag.
        loading = false;
        adapter.setLoadingMore(false);
        adapter.clearOrders();

        // Only the visible tab reloads at once; other tabs stay empty until loadDelayed is called
        // for them.
        if(activity.getCurrentTab() == orderType){
            loadDelayed(0);
        }
    }

    private void requestPage(){
        if(loading){
            return;
        }

        loading = true;

        // Maps tab index to the server's list type: tab 0 sends -1, tab 2 sends 1 and tab 4 sends
        // 4; an orderType outside 0 to 4 throws ArrayIndexOutOfBoundsException.
        int[] orderTypes = new int[]{
                -1
                , 0
                , 1
                , 3
                , 4
        };
        int orderType = orderTypes[this.orderType];

        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("page_size", 10);
        paramsMap.put("pageNo", currentPage + 1);
        paramsMap.put("orderlist_Type", orderType);

        RequestHelper.requestWithParams(loadWhat, ApiConstants.userOrder, paramsMap, this);
    }

    private void parseOrders(String orderDatas){
        OrderBean orderBean = null;
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(orderDatas);
            int code = jsonObject.optInt("code");
            // A nonzero code keeps an already filled list unchanged and shows the error view only
            // when nothing is listed.
            if (code != 0) {
                if(hasItems()) {
                    return;
                } else {
                    showErrorView();
                    return;
                }
            }
            JSONObject dataJSONObject = jsonObject.optJSONObject("data");
            // If "data" is missing, dataJSONObject is null and these calls throw, which the catch
            // below turns into the error view.
            int pageCount = dataJSONObject.optInt("page_count");
            int pageNow = dataJSONObject.optInt("page");
            int totalCount = dataJSONObject.optInt("total_count");
            int pageSize = dataJSONObject.optInt("page_size");
            JSONArray orderListJSONArray = dataJSONObject.optJSONArray("order_list");

            ArrayList<OrderBeanStock> orderBeanStocks = new ArrayList<>();
            OrderBeanStock orderBeanStock = null;
            if (orderListJSONArray != null) {
                for (int i = 0; i < orderListJSONArray.length(); i++) {
                    JSONObject object = orderListJSONArray.optJSONObject(i);
                    // Entries that are not JSON objects are skipped, so the page can hold fewer
                    // orders than the array length.
                    if(object == null){
                        continue;
                    }

                    ArrayList<OrderBeanStockGoods> goodsList = new ArrayList<>();
                    JSONArray goodsArray = object.optJSONArray("goods_list");
                    if (goodsArray != null) {
                        for(int j = 0; j < goodsArray.length(); j++) {
                            JSONObject goodsObject = goodsArray.optJSONObject(j);
                            if(goodsObject == null){
                                continue;
                            }

                            OrderBeanStockGoods stockGoods = new OrderBeanStockGoods();
                            stockGoods.setGoods_id(goodsObject.optString("goods_id"));
                            stockGoods.setGoods_name(goodsObject.optString("goods_name"));
                            stockGoods.setGoods_price(goodsObject.optDouble("goods_price"));
                            stockGoods.setGoods_img(goodsObject.optString("goods_img"));
                            stockGoods.setGoods_number(goodsObject.optInt("goods_number"));

                            stockGoods.setApply_status_name(goodsObject.optString("apply_status_name"));
                            stockGoods.setApply_status(goodsObject.optInt("apply_status"));

                            ArrayList<String> tags = new ArrayList<>();
                            JSONArray tagArray = goodsObject.optJSONArray("tags");
                            // Tags are set only when the array has entries; names that are empty
                            // are dropped.
                            if(tagArray != null && tagArray.length() > 0){
                                for (int tagIndex = 0; tagIndex < tagArray.length(); tagIndex ++){
                                    JSONObject tagObject = tagArray.optJSONObject(tagIndex);
                                    if(tagObject == null){
                                        continue;
                                    }
                                    String tagname = tagObject.optString("name");
                                    if(!TextUtils.isEmpty(tagname)){
                                        tags.add(tagname);
                                    }
                                }
                                stockGoods.setTags(tags);
                            }

                            goodsList.add(stockGoods);

                        }
                    }

                    orderBeanStock = new OrderBeanStock();
                    orderBeanStock.setStock_name(object.optString("stock_name"));
                    orderBeanStock.setProduct_num(object.optInt("product_num"));
                    orderBeanStock.setOrder_id(object.optString("order_id"));
                    orderBeanStock.setOrder_sn(object.optString("order_sn"));
                    orderBeanStock.setShipping_no(object.optString("shipping_no"));
                    orderBeanStock.setOrder_status(object.optInt("order_status"));
                    orderBeanStock.setStatus_name(object.optString("status_name"));
                    orderBeanStock.setYuan_goods_amount(object.optDouble("yuan_goods_amount"));
                    orderBeanStock.setOrder_amount(object.optDouble("order_amount"));
                    orderBeanStock.setShipping_fee(object.optDouble("shipping_fee"));
                    orderBeanStock.setLeft_time(object.optLong("left_time"));

                    // Every order gets a CancelInfo, left with default fields when "cancel_info"
                    // is absent.
                    CancelInfo cancelInfo  = new CancelInfo();
                    JSONObject cancelInfoObject = object.optJSONObject("cancel_info");
                    if(cancelInfoObject != null){
                        cancelInfo.setText(cancelInfoObject.optString("text"));
                        cancelInfo.setRemark(cancelInfoObject.optString("remark"));
                    }
                    orderBeanStock.setCancelInfo(cancelInfo);
                    orderBeanStock.setOrderBeanStockGoodses(goodsList);

                    orderBeanStocks.add(orderBeanStock);
                }
            }

            orderBean = new OrderBean();
            orderBean.setPageCount(pageCount);
            orderBean.setPageNow(pageNow);
            orderBean.setTotalCount(totalCount);
            orderBean.setPageSize(pageSize);
            orderBean.setOrderBeanStocks(orderBeanStocks);

        } catch (Exception e) {
            // On any exception orderBean stays null, so the check below returns before paging
            // state or the list is touched.
            e.printStackTrace();
            showErrorView();
        }

        if(orderBean == null){
            showErrorView();
            return;
        }

        // A page value of 0, which optInt also gives when "page" is absent, leaves currentPage and
        // totalPages unchanged, so the same page is asked for again next time.
        if(orderBean.getPageNow() != 0){
            currentPage = orderBean.getPageNow();
            totalPages = orderBean.getPageCount();
        }

        if(orderBean.getOrderBeanStocks().size() == 0){
            //空数据 or 最后一页没有数据
            //加载更多时发现没数据, 则直接显示前面最后一页数据
            if (!hasItems()){
                showEmptyView();
            }
        }else{
            // Hides any loading or error view before the new orders are appended after the ones
            // already shown.
            PageStatusHelper.getInstance(this).hideAll();
            adapter.addOrders(orderBean.getOrderBeanStocks());
        }
    }

    private void showEmptyView(){
        //没有数据显示
        PageStatusHelper.getInstance(this).setNoDataImage(R.drawable.no_order);
        PageStatusHelper.getInstance(this).setNoDataText(activity.getString(R.string.emptyorderyet));
        PageStatusHelper.getInstance(this).setRefreshButtonText(
                activity.getString(R.string.cart_empty_hint_btn));
        // The empty-state button closes this screen and the activity groups listed below through
        // ActivityStack, then selects tab 1 of the main activity if it is still open.
        PageStatusHelper.getInstance(this).setRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                activity.finish();
                ActivityStack.finishThemeHomeActivities();
                ActivityStack.finishGoodsListActivities();
                ActivityStack.finishCartActivities();
                ActivityStack.finishGoodsDetailsActivities();
                MainActivity mainActivity = ActivityStack.getMainActivity();
                if(mainActivity != null){
                    mainActivity.selectTab(1, false);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        PageStatusHelper.getInstance(this).showNoData();
    }

    private void  showErrorView(){
        //没有数据显示
        PageStatusHelper.getInstance(this).setNoDataImage(R.drawable.wzhouhui_faild_icon);
        PageStatusHelper.getInstance(this).setNoDataText(activity.getString(R.string.nodatafound));
        PageStatusHelper.getInstance(this).setRefreshButtonText(activity.getString(R.string.load_refresh));
        // Retry goes through loadDelayed(0), so it shows the loading view and requests again only
        // while the list has no orders.
        PageStatusHelper.getInstance(this).setRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                loadDelayed(0);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        PageStatusHelper.getInstance(this).showNoData();
    }


    @Override
    public void onSuccess(int what, Object tag, String response) {
        switch (what){
            case loadWhat:
                // The load-more indicator is turned off before parsing, so it is cleared even when
                // parseOrders returns early or shows an error.
                adapter.setLoadingMore(false);
                parseOrders(response);
                break;
        }
    }

    @Override
    public void onFailure2(int what, Object tag, String response) {
        switch (what){
            case loadWhat:
                // With orders already listed, a failed load-more only hides the indicator;
                // otherwise the error view offers a retry.
                if(hasItems()) {
                    adapter.setLoadingMore(false);
                }else{
                    showErrorView();
                }
                break;
        }
    }

    @Override
    public void onComplete(int what, Object tag) {
        switch (what){
            case loadWhat:
                // Clearing the flag here, not in onSuccess or onFailure2, lets the scroll listener
                // and loadDelayed start the next request.
                loading = false;
                break;
        }
    }
}

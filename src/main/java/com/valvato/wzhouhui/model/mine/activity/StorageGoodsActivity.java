/*
 * Shows the user's stored goods in a two-column staggered grid, fetched page by page from the
 * "user.collectList" API. Each resume clears the adapter and the paging counters, then requests
 * the first page. Scrolling to the last item requests the next page while pageNo is below
 * pageCount. Only one request runs at a time: requestCollectList sets the loading flag and
 * onHttpFinish clears it. On success the products are parsed and either replace or extend the
 * adapter list; an empty first result or a failed first load switches to a status view with an
 * action button.
 */
package com.valvato.wzhouhui.model.mine.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.ActivityBinder;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelPersonal.bean.BeanStorageGoods;
import com.valvato.wzhouhui.modelPersonal.adapter.StorageGoodsAdapter;
import com.valvato.wzhouhui.support.network.ActivityTracker;
import com.valvato.wzhouhui.support.network.ApiClient;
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

@NBSInstrumented
public class StorageGoodsActivity extends BaseActivity implements ResponseCallback, TraceFieldInterface {

    private CustomTitleBar titleBar;
    private RecyclerView recyclerView;
    private StorageGoodsAdapter goodsAdapter;
    /**
     * Last page number the server reported in a parsed response; 0 means no page has been loaded
     * yet, and the next request asks for pageNo + 1.
     */
    private int pageNo;
    /**
     * Total pages reported by the server; it stays 0 until the first response, which keeps
     * load-more off because pageNo < pageCount fails.
     */
    private int pageCount;
    /**
     * True while a collectList request is in flight; it blocks duplicate requests from repeated
     * scroll events and is cleared only in onHttpFinish.
     */
    private boolean loading;

    /*网络请求标举报*/
    private final int requestType = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_goods_storage;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        titleBar = (CustomTitleBar) findViewById(R.id.headview);
        titleBar.setTextCenter(R.string.storagegoods);
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // Two spans with orientation 1 (vertical); the scroll check below reads indexes 0 and 1 of
        // the per-span array, which relies on there being exactly two spans.
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, 1);
        recyclerView.setLayoutManager(layoutManager);
        goodsAdapter = new StorageGoodsAdapter(this);
        recyclerView.setAdapter(goodsAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Passing null lets the layout manager allocate the result array, one entry per
                // span.
                int[] lastVisibles = layoutManager.findLastVisibleItemPositions(null);
                int listLastIndex = layoutManager.getItemCount() - 1;
                // Loads more only when two things hold: the last visible position of either
                // column is the final adapter item, and the server reported more pages than have
                // been loaded.
                if (Math.max(lastVisibles[0], lastVisibles[1]) == listLastIndex && pageNo < pageCount) {
                    goodsAdapter.setEditMode(true);
                    // Example: 10 items are loaded (last index 9), pageNo is 1 and pageCount is 3.
                    // When the scroll state changes while either column shows index 9 as its last
                    // visible item, page 2 is requested without the full-screen loading indicator.
                    requestCollectList(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        //初始化view状态
        ActivityBinder binder = ActivityBinder.with(this);
        // Later steps call ActivityBinder.with(this) for the loading and status views, so the
        // binder is bound to this activity once here.
        binder.bind(this);
    }

    /**
     * Exposes the last loaded page number; it is 0 before any response and right after a resume.
     */
    public int getPageNo() {
        return pageNo;
    }

    public int getPageCount() {
        return pageCount;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume starts over: the list is emptied and both counters are zeroed, so the
        // response for page 1 replaces the list instead of appending to it.
        goodsAdapter.clearGoodsList();
        goodsAdapter.setEditMode(false);
        pageNo = 0;
        pageCount = 0;
        // Only this first-page request shows the loading indicator; load-more requests pass false.
        // If an earlier request is still pending, the loading guard skips this call.
        requestCollectList(true);
    }

    private void requestCollectList(boolean showLoading) {
        // Does nothing while another request is pending, including a first-page request from
        // onResume; the caller is not told that the call was skipped.
        if (!loading) {
            if (showLoading) {
                ActivityBinder.with(this).showLoading();
            }
            loading = true;
            HashMap<String, Object> params = new HashMap<>();
            // Asks for the page after the last one loaded, e.g. pageNo 0 requests page 1; the page
            // size is fixed at 10 and sent as a string.
            params.put("pageNo", pageNo + 1);
            params.put("page_size", "10");
            ApiClient.post(requestType, "user.collectList", params, this);
        }
    }

    private void parseCollectList(String result) {
        ArrayList<BeanStorageGoods> goodsList = new ArrayList<>();
        try {
            // Any parse error, including a missing "data" object that leaves jsonData null, lands
            // in the catch, and goodsList keeps only the items added before the error.
            JSONObject jsonObj = NBSJSONObjectInstrumentation.init(result);
            JSONObject jsonData = jsonObj.optJSONObject("data");
            // Missing keys keep the previous counters, so a response without paging fields does
            // not reset pagination.
            pageNo = jsonData.optInt("pageNo", pageNo);
            pageCount = jsonData.optInt("pageCount", pageCount);
            JSONArray jsonGoods = jsonData.optJSONArray("products");
            if (jsonGoods != null) {
                int size = jsonGoods.length();
                for (int i = 0; i < size; i++) {
                    JSONObject jItem = jsonGoods.optJSONObject(i);
                    // Elements that are not JSON objects come back null and are skipped, so one
                    // bad entry does not fail the whole page.
                    if (jItem != null) {
                        String goodsLogo = jItem.optString("goods_img");
                        int goodsNum = jItem.optInt("goods_num");
                        // Prices default to 0 when absent or not numeric, and string fields
                        // default to an empty string via optString.
                        double goodsPrice = jItem.optDouble("goods_price", 0f);
                        String goodsTitle = jItem.optString("goods_title");
                        String goodsId = jItem.optString("goodsId");
                        double marketPrice = jItem.optDouble("market_price", 0f);
                        int bindNum = jItem.optInt("bind_num");
                        String bindType = jItem.optString("bindtype");
                        double bindprice = jItem.optDouble("bindprice", 0f);
                        int appTag = jItem.optInt("app_tag");
                        int newGoods = jItem.optInt("new_goods");
                        String logo = jItem.optString("logo");
                        String is_on_sale = jItem.optString("is_on_sale");
                        BeanStorageGoods item = new BeanStorageGoods(goodsLogo, bindType, bindprice, goodsTitle, goodsPrice, marketPrice, goodsNum, goodsId, appTag, newGoods, logo, is_on_sale);
                        goodsList.add(item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The loading indicator is hidden here after parsing; onHttpFinish resets edit mode again
        // for every outcome.
        goodsAdapter.setEditMode(false);
        ActivityBinder.with(this).hideLoading();

        if (goodsList.size() == 0) {
            // The empty-state view appears only when nothing is shown at all; an empty later page
            // leaves the existing list untouched.
            if (goodsAdapter.getGoodsList() == null || goodsAdapter.getGoodsList().size() == 0) {
                //请求到的指责为空,并且适配器数据也为空
                ActivityBinder.with(this).setOnActionClickListener(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        // The tracker may have no main activity, in which case the tab switch is
                        // skipped, but this screen still closes.
                        MainActivity mainActivity = ActivityTracker.getMainActivity();
                        if (mainActivity != null) {
                            mainActivity.selectTab(1, false);
                        }
                        finish();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                ActivityBinder.with(this).setActionText(getString(R.string.seemorecn));
                ActivityBinder.with(this).setStatusImage(R.drawable.empty_favorite);
                ActivityBinder.with(this).setStatusText(getString(R.string.emptystorage));
                ActivityBinder.with(this).showStatusView();
            }
        } else {
            //刷新或者加载列表
            if (pageNo > 1) {
                // Uses the pageNo just parsed from the response: pages 2 and up are appended,
                // while page 1 replaces the list, for example after a resume.
                goodsAdapter.addGoodsList(goodsList);
            } else {
                goodsAdapter.setGoodsList(goodsList);
            }
        }
    }

    @Override
    public void onHttpSuccess(int requestType, Object tag, String result) {
        // Callbacks can arrive after the screen has started closing; they are ignored then, so no
        // views of a finishing activity are touched.
        if(context == null || isFinishing()){
            return ;
        }
        switch (requestType) {
            case 1:
                parseCollectList(result);
                break;
            default:
                break;
        }
    }

    @Override
    public void onHttpFail(int requestType, Object tag) {
        if(context == null || isFinishing()){
            return ;
        }
        switch (requestType) {
            case 1:
                // Only a failed first load, where no page has been parsed yet, shows the error
                // view. A failed load-more keeps the list, and since pageNo is unchanged the next
                // scroll to the end asks for the same page again.
                if (pageNo < 1) {
                    //首页数据加载失败,显示错误提示视图
                    ActivityBinder.with(this).showStatusView();
                    ActivityBinder.with(this).setOnActionClickListener(this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            // Retry asks for the same page again with the loading indicator,
                            // because pageNo was never advanced.
                            requestCollectList(true);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                    ActivityBinder.with(this).setActionText(getString(R.string.load_refresh));
                    ActivityBinder.with(this).setStatusImage(R.drawable.wzhouhui_faild_icon);
                    ActivityBinder.with(this).setStatusText(getString(R.string.tlib_network_error));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onHttpFinish(int requestType, Object tag) {
        if(context == null || isFinishing()){
            return ;
        }
        switch (requestType) {
            case 1:
                // Runs after both success and failure, so clearing loading here is what re-enables
                // paging and retry.
                loading = false;
                goodsAdapter.setEditMode(false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Starts the NBS trace for this activity after the base onCreate; the lifecycle overrides
        // below only forward events to the NBS engine and state monitor around the super calls.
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

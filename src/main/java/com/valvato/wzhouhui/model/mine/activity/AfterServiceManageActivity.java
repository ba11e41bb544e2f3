/*
 * Lists the user's after-sales applications page by page and pulls in the next page when the list
 * is scrolled to its last row. onResume clears the adapter and requests page one. Each response
 * arrives through onSuccess, goes to parseApplyList and is appended to the adapter. The shared
 * fields pageNo, totalPages and isLoading connect these steps: loadApplyList sets isLoading, the
 * response sets the two page counters, and onFinish clears isLoading so the scroll listener may
 * ask for the next page. All requests use tag 1, which the three callbacks match.
 */
package com.valvato.wzhouhui.model.mine.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.jiajixin.nuwa.Hack;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.ActivityBinder;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelPersonal.adapter.AfterAdapter;
import com.valvato.wzhouhui.modelPersonal.bean.AfterManagerItemDetailInfo;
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

/**
 * 售后管理
 */
@NBSInstrumented
public class AfterServiceManageActivity extends BaseActivity implements ResponseCallback, TraceFieldInterface {

    private final int fixedType = 1;

    private AfterAdapter adapter;
    private CustomTitleBar titleBar;
    private RecyclerView recyclerView;

    /**
     * Page number the server last reported, or 0 before any response; loadApplyList always asks
     * for this value plus one.
     */
    private int pageNo;     //当前页面

    /**
     * True from the moment a request is sent until onFinish for tag 1, so a repeated scroll event
     * cannot start a second page request.
     */
    private boolean isLoading;

    /**
     * Page count from the last successful response; it stays 0 until then, so no scroll-triggered
     * paging happens before the first load succeeds.
     */
    private int totalPages;



    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_after_service_manager;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        titleBar = (CustomTitleBar) findViewById(R.id.view_title);
        titleBar.setTextCenter(R.string.saled_manage);
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        adapter = new AfterAdapter(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_after_manager);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checked only when the scroll state changes, not on every scrolled pixel. With an
                // empty adapter the right side is -1, and LinearLayoutManager also returns -1 when
                // no row is visible, so the test can pass then too.
                if (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                    // 此时在最后一条
                    if (!isLoading) {
                        // Example: after page 1 of 3 has loaded, pageNo is 1 and totalPages is 3,
                        // so page 2 is requested; after page 3, pageNo equals totalPages and
                        // paging stops.
                        if (pageNo < totalPages) {
                            // Edit mode is switched on only for these scroll-triggered page loads
                            // and is switched off again in onFinish.
                            adapter.setEditMode(true);
                            loadApplyList(false);
                        }
                    }
                }
            }
        });
        ActivityBinder.bind(this).setRetryListener(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The retry reloads from the first page with the loading view but does not clear
                // the adapter, unlike onResume.
                pageNo = 0;
                loadApplyList(true);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Other code can read the paging position here; both getters return 0 until a response has
     * been parsed.
     */
    public int getPageNo() {
        return pageNo;
    }

    public int getTotalPages() {
        return totalPages;
    }

    @Override
    protected void onResume() {
        // The adapter is cleared on every resume, so returning to this screen always shows a fresh
        // first page and never appends duplicates.
        if (adapter != null) {
            adapter.clearItems();
        }
        pageNo = 0;
        loadApplyList(true);
        super.onResume();
    }

    //申请列表
    private void loadApplyList(boolean showDialog) {
        isLoading = true;
        if (showDialog) {
            ActivityBinder.bind(this).showLoading();
        }
        HashMap<String, Object> params = new HashMap<>();

        // The server's pages start at 1, hence the offset from pageNo, which starts at 0.
        params.put("page_no", pageNo + 1);
        ApiClient.request(1, "aftersales.applyList", params, this);
    }

    private void parseApplyList(String jsonStr) {
        // Staying null marks failure: a non-zero code, invalid JSON or a missing data object all
        // leave it null and lead to the error view below.
        ArrayList<AfterManagerItemDetailInfo> applyListItems = null;
        org.json.JSONObject json;
        try {
            json = NBSJSONObjectInstrumentation.init(jsonStr);
            if (json.optInt("code", -1) == 0) {//成功
                org.json.JSONObject jsonDate = json.optJSONObject("data");
                // Both counters are taken from the server, not incremented locally, so pageNo
                // follows whatever page the server says it returned.
                totalPages = jsonDate.optInt("total_page");
                pageNo = jsonDate.optInt("page_no");
                org.json.JSONArray applyListJson = jsonDate.optJSONArray("list");
                applyListItems = new ArrayList<>();
                // A missing list array produces an empty, non-null list, which is handled as "no
                // data" rather than as an error.
                if (null != applyListJson) {
                    for (int i = 0; i < applyListJson.length(); i++) {
                        AfterManagerItemDetailInfo afterSaleItem = new AfterManagerItemDetailInfo();
                        org.json.JSONObject orderJson = applyListJson.optJSONObject(i);
                        afterSaleItem.setOrder_sn(orderJson.optString("order_sn"));
                        afterSaleItem.setApply_sn(orderJson.optString("apply_sn"));
                        afterSaleItem.setGoods_id(orderJson.optString("goods_id"));
                        afterSaleItem.setGoods_image(orderJson.optString("goods_image"));
                        afterSaleItem.setGoods_title(orderJson.optString("goods_title"));
                        afterSaleItem.setSta(orderJson.optInt("sta", -1));
                        afterSaleItem.setSta_text(orderJson.optString("sta_text"));
                        afterSaleItem.setRefund_goods_number(orderJson.optInt("refund_goods_number"));
                        afterSaleItem.setRefund_amount(orderJson.optDouble("refund_amount", 0.00));
                        afterSaleItem.setApply_time(orderJson.optString("apply_time"));
                        applyListItems.add(afterSaleItem);
                    }
                }
            }
        } catch (Exception e) {
            // An exception partway through the loop leaves the items parsed so far in the list,
            // and they are still added below.
            e.printStackTrace();
        }
        if (null == applyListItems) {
            ActivityBinder.bind(this).showErrorView();
        } else if (applyListItems.size() == 0) {
            // The empty view is shown only when the first page is empty; an empty later page keeps
            // the rows already loaded.
            if (pageNo < 2) {
                ActivityBinder.bind(this).setEmptyText(getString(R.string.error_after_manager_nodata));
                ActivityBinder.bind(this).hideContent();
                ActivityBinder.bind(this).showEmptyView();
                ActivityBinder.bind(this).setEmptyImage(R.drawable.no_order);
            } else {
                ActivityBinder.bind(this).showContent();
            }
        } else {
            adapter.addItems(applyListItems);
            ActivityBinder.bind(this).showContent();
        }
    }

    @Override
    public void onSuccess(int requestTag, Object obj, String result) {
        switch (requestTag) {
            case 1:
                parseApplyList(result);
                break;
            default:
                break;
        }
    }


    @Override
    public void onError(int requestTag, Object obj) {
        switch (requestTag) {
            case 1:
                // Only the loading view is hidden here; isLoading is reset in onFinish, which is
                // reached for both success and error.
                ActivityBinder.bind(this).hideLoading();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFinish(int requestTag, Object obj) {
        switch (requestTag) {
            case 1:
                // For tag 1 control falls into the default branch, which only breaks.
                adapter.setEditMode(false);
                isLoading = false;
            default:
                break;
        }
    }

    // 引用热修复的 Hack 类
    static void _yong_ge_inject() {
        System.out.println(Hack.class);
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

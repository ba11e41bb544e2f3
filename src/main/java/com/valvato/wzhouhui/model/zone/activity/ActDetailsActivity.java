/*
 * Shows one activity's detail page: a full-width header above a two-column grid of images, filled
 * page by page from the server. readIntentExtras supplies actId and actName. initView binds the
 * views, sends the first refresh request and then installs the scroll listener. Each request goes
 * through requestData with either the refresh or the load-more code, and onSuccess routes the
 * reply to parseData. parseData writes into the shared actInfo bean and then either builds a new
 * adapter or notifies the existing one. The loading flag, pageNo and actInfo's page counters
 * together decide when the scroll listener may fetch another page.
 */
package com.valvato.wzhouhui.model.zone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cn.jiajixin.nuwa.Hack;

import com.bumptech.glide.Glide;
import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.utils.common.Logger;
import com.global.team.library.widget.CustomTitleBar;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelZone.bean.ActDetailsBean;
import com.valvato.wzhouhui.support.config.AppConfig;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情
 */
@NBSInstrumented
public class ActDetailsActivity extends BaseActivity implements View.OnClickListener, ResponseCallback , TraceFieldInterface {

    /**
     * Activity id from the intent, 0 when the extra is absent; it is sent as ba_id in every
     * request.
     */
    private int actId;
    private String actName;
    /**
     * Shared data bean: created by the first requestData call, filled by parseData and handed
     * whole to the adapter, so the header fields, image list and page counters all live here.
     */
    private com.valvato.wzhouhui.modelZone.bean.ActDetailsBean actInfo;

    private CustomTitleBar titleBar;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private com.valvato.wzhouhui.modelZone.adapter.ActDetailsAdapter adapter;

    /**
     * Request codes passed to ApiClient and echoed back in the callbacks, telling a refresh load
     * from a next-page load.
     */
    private final int refreshCode = 101;
    private final int loadMoreCode = 102;

    /**
     * True from requestData until onFinish, so the scroll listener won't start another request
     * while one is pending.
     */
    private boolean loading;
    /**
     * Page number sent to the server; the scroll listener advances it, and it is stepped back when
     * a load-more request fails or returns a non-zero code.
     */
    private int pageNo = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zone_act_details;
    }

    @Override
    protected void readIntentExtras() {
        Intent intent = getIntent();
        actId = intent.getIntExtra("actId", 0);
        actName = intent.getStringExtra("actName");
    }

    @Override
    protected void initView() {
        bindViews();
        loadData();
        setScrollListener();
    }


    private void setScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 停止滚动时恢复图片加载，滚动中暂停
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(recyclerView.getContext()).resumeRequests();
                } else {
                    Glide.with(recyclerView.getContext()).pauseRequests();
                }
                // The next page is requested only when the last adapter item is visible, no
                // request is pending and the last parsed curPage is below totalPages. For example,
                // with curPage 1 and totalPages 3, pageNo moves from 1 to 2 and page 2 is
                // requested.
                int visibleId = layoutManager.findLastVisibleItemPosition();

                if (visibleId == adapter.getItemCount() - 1) {
                    if (!loading && actInfo != null && actInfo.curPage < actInfo.totalPages) {
                        // pageNo advances only when images are already listed; the same condition
                        // guards the decrements in onFailure and onSuccess, so increment and
                        // rollback stay paired.
                        if (actInfo.picUrls != null && actInfo.picUrls.size() > 0)
                            pageNo++;
                        requestData(actId, false);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    //加载数据
    private void loadData() {
        requestData(actId, true);
    }

    //绑定组件
    private void bindViews() {
        titleBar = (CustomTitleBar) findViewById(R.id.headview);
        titleBar.setTextCenter(TextUtils.isEmpty(actName) ? getString(R.string.zonemodel) : actName);
        recyclerView = (RecyclerView) findViewById(R.id.act_details_rv_body);
        // The span lookup below gives position 0 both columns and every other position one, so the
        // header sits full width above images laid out two per row.
        layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 首项占满两列
                int spanSize;
                if (position == 0) {
                    spanSize = 2;
                } else {
                    spanSize = 1;
                }
                return spanSize;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * 网络请求
     */
    private void requestData(int actId, boolean isRefresh) {
        // Set before sending and cleared in onFinish.
        loading = true;
        // Gives parseData and the failure handlers a bean to work with even before the first
        // response arrives.
        if (actInfo == null) {
            actInfo = new com.valvato.wzhouhui.modelZone.bean.ActDetailsBean();
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("ba_id", actId);
        params.put("page", pageNo);
        // Refresh and load-more use different codes and endpoints; the code decides how onSuccess
        // parses the reply.
        ApiClient.request(isRefresh ? refreshCode : loadMoreCode, isRefresh ? AppConfig.ACT_DETAILS_REFRESH : AppConfig.ACT_DETAILS_LOAD_MORE, null, params, this);
    }

    @Override
    public void onFailure(int requestCode, Object extraData) {
        // Undoes the scroll listener's pageNo increment, so the next attempt asks for the same
        // page again.
        if (requestCode == loadMoreCode && actInfo.picUrls != null && actInfo.picUrls.size() > 0)
            pageNo--;
    }

    @Override
    public void onSuccess(int requestCode, Object extraData, String responseString) {
        // Drops the reply once the activity is finishing, so no views are touched after that.
        if (context == null || isFinishing()) {
            return;
        }
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(responseString);
            String code = json.optString("code");
            if ("0".equals(code)) {
                switch (requestCode) {
                    case refreshCode:
                        parseData(responseString, true);
                        break;
                    case loadMoreCode:
                        parseData(responseString, false);
                        break;
                }
            } else if (requestCode == loadMoreCode && actInfo.picUrls != null && actInfo.picUrls.size() > 0) {
                pageNo--;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFinish(int requestCode, Object extraData) {
        loading = false;
    }

    /**
     * On refresh, clears the image list and rewrites the header fields. On both paths, updates
     * curPage, totalPages and totalCount and appends each images entry as an ActDetailsPicBean
     * built from pid and image. is_end becomes true for any non-zero value.
     */
    private void parseData(String responseString, boolean isFresh) {
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(responseString);
            String code = json.optString("code");
            if ("0".equals(code)) {
                JSONObject dataObj = json.optJSONObject("data");
                if (isFresh) {
                    actInfo.picUrls.clear();
                    actInfo.headerBean.bg_img = dataObj.optString("bg_img");
                    actInfo.headerBean.end_time = dataObj.optString("end_time");
                    actInfo.headerBean.start_time = dataObj.optString("start_time");
                    actInfo.headerBean.isEnd = dataObj.optInt("is_end") != 0;
                    actInfo.headerBean.name = dataObj.optString("name");
                    actInfo.headerBean.description = dataObj.optString("description");
                }
                actInfo.curPage = dataObj.optInt("curPage");
                actInfo.totalPages = dataObj.optInt("totalPages");
                actInfo.headerBean.totalCount = dataObj.optInt("totalCount");
                JSONArray imgArray = dataObj.optJSONArray("images");
                if (imgArray != null) {
                    for (int i = 0; i < imgArray.length(); i++) {
                        JSONObject imgObj = imgArray.optJSONObject(i);
                        String img = imgObj.optString("image");
                        String id = imgObj.optString("pid");
                        actInfo.picUrls.add(actInfo.new ActDetailsPicBean(id, img));
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even when parsing threw: a refresh builds a new adapter over actInfo, while a
        // load-more only notifies the adapter created by an earlier refresh.
        if (isFresh) {
            initAdapter();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    //刷新适配器
    private void initAdapter() {
        Logger.debug("ActDetailsActivity", "1");
        // The adapter gets the whole actInfo bean and the column count 2, matching the grid layout
        // manager.
        adapter = new com.valvato.wzhouhui.modelZone.adapter.ActDetailsAdapter(this, actInfo, 2);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new com.valvato.wzhouhui.model.zone.adapter.decoration.SpaceItemDecoration(this, 5));
    }


    /**
     * Only left_layout finishes the activity; other ids fall through, still wrapped in the NBS
     * click enter and exit calls.
     */
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    static void _yong_ge_inject() {
        System.out.println(Hack.class);
    }

/**
 * The lifecycle overrides below report the class name to the NBS trace engine and application
 * state monitor alongside the normal super calls.
 */
@Override
protected void onCreate(Bundle savedInstanceState){super.onCreate(savedInstanceState);NBSTraceEngine.startTracing(getClass().getName());}
@Override
public void onPostCreate(Bundle savedInstanceState){
NBSEventTraceEngine.onPostCreateEvent(getClass().getName());
super.onPostCreate(savedInstanceState);
}
@Override
public void onPostResume(){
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

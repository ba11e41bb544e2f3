/*
 * Shows a paged ranking board, popularity or activity depending on the "type" extra, with the
 * current user's own standing in a header above the list. Each request asks for the page after
 * curPage. The parser for the board type reads that page's rows and the user's info, updates
 * curPage and totalPages, and hands the result to showUser, which fills the adapter and the
 * header. A shared loading flag lets only one request run at a time: loadData sets it and onFinish
 * clears it. Scrolling to the last row loads the next page until totalPages is reached.
 */
package com.valvato.wzhouhui.model.zone.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.utils.image.CustomDraweeView;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.ActivityBinder;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelZone.adapter.RecommendBangAdapter;
import com.valvato.wzhouhui.modelZone.bean.RecommendBang;
import com.valvato.wzhouhui.support.config.AppConfig;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.support.network.PageTracker;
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
public class RecommendBangActivity extends BaseActivity implements ResponseCallback, TraceFieldInterface {

    /**
     * Request code 1 used for every page request. It is separate from the board type held in type.
     */
    private final int defaultType = 1;
    /**
     * Read from the "type" extra, 0 when absent. A value of 1 selects the active board's URL and
     * parser; any other value uses the popularity ones.
     */
    private int type;
    /**
     * Last page number reported by the server, 0 before any page loads. The next request asks for
     * curPage + 1, and the value changes only when a response includes "userinfo".
     */
    private int curPage;
    private int totalPages;
    private CustomTitleBar titleBar;
    private TextView nicknameView, rankingView, descriptionView, pointsView, pointTipView;
    private CustomDraweeView iconView;
    private View rankingLong, rankingShort;
    private RecyclerView recyclerView;
    private RecommendBangAdapter adapter;
    /**
     * True from sending a request until onFinish, so loadData and the scroll trigger cannot start
     * a second request.
     */
    private boolean loading;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zone_recommend_bang;
    }

    @Override
    protected void initData() {
        // getIntExtra returns 0 when the extra is missing, so the popularity board is the default.
        type = getIntent().getIntExtra("type", 0);
    }

    @Override
    protected void initView() {
        String title = getIntent().getStringExtra("title");
        // With no "title" extra the app name is shown in the title bar.
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.app_name);
        }
        titleBar = (CustomTitleBar) findViewById(R.id.headview);
        titleBar.setTextCenter(title);
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        rankingShort = findViewById(R.id.ranking_short);
        rankingLong = findViewById(R.id.ranking_long);
        nicknameView = (TextView) findViewById(R.id.tv_nickname);
        pointsView = (TextView) findViewById(R.id.tv_points);
        rankingView = (TextView) findViewById(R.id.tv_ranking);
        descriptionView = (TextView) findViewById(R.id.tv_descriptipn);
        pointTipView = (TextView) findViewById(R.id.tv_pointtip);
        iconView = (CustomDraweeView) findViewById(R.id.iv_icon);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // Only types 0 and 1 set the points caption; any other type keeps the layout's text.
        if (getType() == 0) {
            pointTipView.setText(R.string.renqipoint);
        } else if (getType() == 1) {
            pointTipView.setText(R.string.huoyuepoint);
        }
        adapter = new RecommendBangAdapter(this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Loads the next page once the last item is visible
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                                             int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Runs on scroll-state changes, not on every scrolled pixel. With curPage 2 and
                // totalPages 3, reaching the last row requests page 3; after that curPage equals
                // totalPages and no request is made.
                if (!loading
                        && layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1 && curPage < totalPages) {
                    adapter.setLoading(true);
                    // false keeps the list visible instead of switching to the full-screen loading
                    // view.
                    loadData(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // A retry from the error view loads curPage + 1 again with the loading view; after a
        // first-page failure that is page 1.
        ActivityBinder.with(this).attach(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                loadData(true);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        loadData(true);
    }

    public int getCurPage() {
        return curPage;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public int getType() {
        return type;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Type 0 reports the popularity page name; any other type reports the active page name.
        PageTracker.onPageStart(this, getType() == 0 ? "五洲圈-推荐-人气榜" : "五洲圈-推荐-活跃榜");
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onPageEnd(this, getType() == 0 ? "五洲圈-推荐-人气榜" : "五洲圈-推荐-活跃榜");
    }

    private void loadData(boolean dialog) {
        // A call made while a request is running is dropped, not queued.
        if (!loading) {
            loading = true;
            if (dialog) {
                ActivityBinder.with(this).showLoading();
            }
            String url = AppConfig.POPULARITY_RANK_URL;
            if (getType() == 1) {
                url = AppConfig.ACTIVE_RANK_URL;
            }
            HashMap<String, Object> params = new HashMap<>();
            // Pages start at 1: with curPage 0 the first request sends page 1.
            params.put("page", curPage + 1);
            ApiClient.request(defaultType, url, null, params, this);
        }
    }

    /**
     * Reads data.Popularitylist, taking rows from "popularityinfo" and the user from "userinfo".
     * Without "userinfo" no rows are kept and the page counters stay the same, and showUser gets
     * null. Missing "data" or "Popularitylist" throws, and the catch leads to the same null
     * outcome.
     */
    private void parsePopularityList(String data) {
        RecommendBang info = null;
        try {
            JSONObject json_all = NBSJSONObjectInstrumentation.init(data);
            JSONObject json_data = json_all.optJSONObject("data");
            JSONObject json_popularitylist = json_data.optJSONObject("Popularitylist");
            JSONArray json_popularity = json_popularitylist.optJSONArray("popularityinfo");
            JSONObject json_info = json_popularitylist.optJSONObject("userinfo");
            if (json_info != null) {
                info = new RecommendBang();
                info.setExplain(json_info.optString("explain"));
                info.setNickname(json_info.optString("nickname"));
                info.setFraction(json_info.optInt("fraction"));
                info.setRank(json_info.optInt("rank"));
                info.setUid(json_info.optString("uid"));
                info.setAvatar(json_info.optString("avatar"));
                ArrayList<RecommendBang.Item> list = new ArrayList<>();
                info.setRankingList(list);
                if (json_popularity != null) {
                    for (int i = 0; i < json_popularity.length(); i++) {
                        JSONObject object = json_popularity.optJSONObject(i);
                        RecommendBang.Item item = info.new Item();
                        item.setAvatar(object.optString("avatar"));
                        item.setUid(object.optString("uid"));
                        item.setFraction(object.optInt("fraction"));
                        item.setNickname(object.optString("nickname"));
                        list.add(item);
                    }
                }
                // Missing counters read as 0 through optInt. For example,
                // "curPage":1,"totalPages":5 lets scrolling load pages 2 to 5.
                curPage = json_data.optInt("curPage");
                totalPages = json_data.optInt("totalPages");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        showUser(info);
    }

    /**
     * Same steps as parsePopularityList, but it reads data.Activelist and its "activeinfo" rows.
     */
    private void parseActiveList(String data) {
        RecommendBang info = null;
        try {
            JSONObject json_all = NBSJSONObjectInstrumentation.init(data);
            JSONObject json_data = json_all.optJSONObject("data");
            JSONObject json_active = json_data.optJSONObject("Activelist");
            JSONArray json_activeinfo = json_active.optJSONArray("activeinfo");
            JSONObject json_info = json_active.optJSONObject("userinfo");
            if (json_info != null) {
                info = new RecommendBang();
                info.setExplain(json_info.optString("explain"));
                info.setNickname(json_info.optString("nickname"));
                info.setFraction(json_info.optInt("fraction"));
                info.setRank(json_info.optInt("rank"));
                info.setUid(json_info.optString("uid"));
                info.setAvatar(json_info.optString("avatar"));
                ArrayList<RecommendBang.Item> list = new ArrayList<>();
                info.setRankingList(list);
                if (json_activeinfo != null) {
                    for (int i = 0; i < json_activeinfo.length(); i++) {
                        JSONObject object = json_activeinfo.optJSONObject(i);
                        RecommendBang.Item item = info.new Item();
                        item.setAvatar(object.optString("avatar"));
                        item.setUid(object.optString("uid"));
                        item.setFraction(object.optInt("fraction"));
                        item.setNickname(object.optString("nickname"));
                        list.add(item);
                    }
                }
                curPage = json_data.optInt("curPage");
                totalPages = json_data.optInt("totalPages");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        showUser(info);
    }

    /**
     * With null and nothing loaded yet (curPage 0), the empty view is shown. With null after
     * earlier pages, only the adapter's loading state is cleared and the rows already shown stay.
     */
    private void showUser(RecommendBang user) {
        if (user == null) {
            if (curPage == 0) {
                ActivityBinder.with(this).showEmpty();
            } else {
                adapter.setLoading(false);
            }
            return;
        } else {
            ActivityBinder.with(this).showContent();
            adapter.setLoading(false);
        }
        // Each page's rows are passed to addBangItems as they arrive.
        adapter.addBangItems(user.getRankingList());
        // The header is filled only while curPage is below 2, so it comes from the first page (or
        // from a response with curPage 0 or missing). Later pages leave it unchanged.
        if (curPage < 2) {
            nicknameView.setText(user.getNickname());
            pointsView.setText(String.valueOf(user.getFraction()));
            // Ranks above 1000 show rankingShort with no number set. Rank 1500 shows rankingShort;
            // rank 37 writes "37" into rankingView and shows rankingLong.
            if (user.getRank() > 1000) {
                rankingShort.setVisibility(View.VISIBLE);
                rankingLong.setVisibility(View.GONE);
            } else {
                rankingView.setText(String.valueOf(user.getRank()));
                rankingShort.setVisibility(View.GONE);
                rankingLong.setVisibility(View.VISIBLE);
            }
            descriptionView.setText(user.getExplain());
            iconView.setImage(user.getAvatar());
        }
    }

    @Override
    public void onSuccess(int reqCode, Object o, String res) {
        // No response is parsed once the activity is finishing, so views on a closing screen are
        // left alone.
        if (!isFinishing()) {
            switch (reqCode) {
                case defaultType:
                    if (getType() == 1) {
                        parseActiveList(res);
                    } else {
                        parsePopularityList(res);
                    }
                    break;
            }
        }
    }

    @Override
    public void onFailure(int reqCode, Object o) {
        if (!isFinishing()) {
            switch (reqCode) {
                case defaultType:
                    // After a later page fails, the list stays and only the adapter's loading
                    // state is cleared. A failure while curPage is 0 shows the error view, which
                    // offers a retry.
                    if (curPage > 0) {
                        adapter.setLoading(false);
                    } else {
                        ActivityBinder.with(this).showError();
                    }
                    break;
            }
        }
    }

    @Override
    public void onFinish(int reqCode, Object o) {
        if (!isFinishing()) {
            switch (reqCode) {
                case defaultType:
                    // This is the only place loading is reset, so no further page can load until
                    // onFinish has run for the current request.
                    loading = false;
                    break;
            }
        }
    }

    /**
     * Prints the Hack class object; no code in this class calls it.
     */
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

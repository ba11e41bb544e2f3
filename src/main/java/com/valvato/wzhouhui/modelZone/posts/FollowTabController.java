/*
 * Builds and drives the followed-posts tab: it inflates the layout, wires a RecyclerView with a
 * RecommendAdapter, swipe-to-refresh, paging on scroll and a back-to-top button. Loads are
 * requested through the fragment's ZoneFeedPresenter with this object as the
 * ZoneFeedPresenter.PostListView, whose methods below switch the visible pane and refresh the
 * adapter. The FollowedPostList passed in is read on refresh and on scroll for its items, current
 * page and total pages. The page and loading fields hold the paging state: they are set when a
 * request starts and cleared by loadCompleted or setState(0). If the fragment has no activity at
 * construction, nothing is inflated and every view field stays null.
 */
package com.valvato.wzhouhui.modelZone.posts;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valvato.wzhouhui.AppContext;
import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.storage.AppPreferences;
import com.valvato.wzhouhui.logic.util.ActivityStack;
import com.valvato.wzhouhui.logic.util.DebugLog;
import com.valvato.wzhouhui.logic.util.DisplayUtils;
import com.valvato.wzhouhui.logic.widget.PageStatusHelper;
import com.valvato.wzhouhui.modelHome.bean.BeanServInfo;
import com.valvato.wzhouhui.activity.LoginActivity;
import com.valvato.wzhouhui.activity.RegisterActivity;
import com.valvato.wzhouhui.modelZone.adapter.RecommendAdapter;
import com.valvato.wzhouhui.modelZone.adapter.holder.DividerItemDecoration;
import com.valvato.wzhouhui.modelZone.bean.FollowedPostList;
import com.valvato.wzhouhui.modelZone.fragment.ZoneFragment;
import com.valvato.wzhouhui.modelZone.view.ZoneFeedPresenter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * Description: 关注页面控制器
 */
public class FollowTabController implements View.OnClickListener, ZoneFeedPresenter.PostListView {
    /**
     * Last page shown. Paging requests page + 1, every reload resets it to 1, and refreshCompleted
     * overwrites it with the list's current page.
     */
    public int page = 1;
    private View rootView, loginView, backToTopView, emptyView;
    private Button refreshButton, viewMoreButton;
    private View registerButton;
    private View loginButton;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private RecommendAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Stops overlapping swipe-refresh and next-page requests. It is set when one of them starts
     * and cleared only by loadCompleted or setState(0).
     */
    private boolean loading;
    private ZoneFragment fragment;
    private ZoneFeedPresenter presenter;
    /**
     * Never reassigned here, so each refresh or scroll reads the current contents of the same
     * object.
     */
    private FollowedPostList postList;
    /**
     * Message 0 is posted 1.5 s after a back-to-top tap. If the smooth scroll has not reached the
     * top by then, it jumps there. The no-argument Handler binds to the looper of the thread that
     * creates this controller.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (layoutManager != null && layoutManager.findFirstVisibleItemPosition() != 0) {
                        recyclerView.scrollToPosition(0);
                    }
                    break;
            }
        }
    };

    public FollowTabController(ZoneFragment fragment, FollowedPostList postList) {
        this.fragment = fragment;
        this.presenter = fragment.dataLoader;
        this.postList = postList;
        // Without an activity there is no layout to inflate, so getView and getRootView return
        // null.
        if (fragment.getActivity() != null) {
            rootView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.frg_zone_follow, null);
            initViews();
        }

    }

    public View getView() {
        return rootView;
    }

    /**
     * Returns true only when server info, its tab icon info and a non-empty redirect URL all
     * exist. A null anywhere gives false.
     */
    private boolean isTabRedirectAvailable() {
        BeanServInfo info = AppContext.getInstance().getBeanServInfo();
        if (info != null && info.getTabIconInfo() != null) {
            return !TextUtils.isEmpty(info.getTabIconInfo().getRedirectUrl());
        }
        return false;
    }

    private void initViews() {
        // Retry from the no-data pane: it hides back-to-top and reloads page 1 with the flag true,
        // like the refresh button.
        PageStatusHelper.getInstance(this).bindView(rootView.findViewById(R.id.include_nodatafound), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                backToTopView.setVisibility(View.GONE);
                page = 1;
                presenter.loadFollowedPosts(page, true, FollowTabController.this);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        refreshButton = (Button) rootView.findViewById(R.id.click_to_refresh_button);
        backToTopView = rootView.findViewById(R.id.v_back2page1);
        backToTopView.setVisibility(View.GONE);
        // With no tab redirect, the back-to-top button gets 20 dp right and bottom margins.
        // Otherwise the layout's own margins stay.
        if (!isTabRedirectAvailable()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backToTopView.getLayoutParams();
            int margin = DisplayUtils.dipToPx(AppContext.getInstance(), 20.0F);
            params.setMargins(0, 0, margin, margin);
        }
        loginView = rootView.findViewById(R.id.login);
        registerButton = rootView.findViewById(R.id.btn_register);
        loginButton = rootView.findViewById(R.id.btn_login);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.home_goods_listView);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch cancels a pending jump-to-top, so a drag the user starts during the
                // 1.5 s wait is not overridden.
                handler.removeMessages(0);
                DebugLog.logValue("handlerRemoveMessages0");
                return false;
            }
        });
        emptyView = rootView.findViewById(R.id.empty_data_layout);
        emptyView.setVisibility(View.GONE);
        viewMoreButton = (Button) rootView.findViewById(R.id.chakangengduo);
        viewMoreButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        backToTopView.setOnClickListener(this);
        layoutManager = new LinearLayoutManager(fragment.getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(fragment.getActivity(), 10));
        adapter = new RecommendAdapter(fragment.getActivity());
        adapter.setClickListener(presenter);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Until the list has a hot-post list, scrolling neither pages nor updates
                // back-to-top visibility.
                if (postList == null || postList.getHotPostList() == null) return;
                // 获取最后一个可见的ItemPosition
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // The bottom is reached when the last visible index equals itemCount - 1. Example:
                // with total pages "3" and page 2, reaching the bottom sets loading, shows footer
                // state 1 and requests page 3. At page 3 nothing more is requested. A non-numeric
                // total throws NumberFormatException from parseInt.
                if (lastVisibleItem == adapter.getItemCount() - 1) {
                    if (!loading && page < Integer.parseInt(postList.getTotalPages())) {
                        loading = true;
                        adapter.setFooterState(1);
                        presenter.loadFollowedPosts(page + 1, false, FollowTabController.this);
                    }
                }
                // Back-to-top appears once the last visible index is 4 or more. It is re-evaluated
                // only when the scroll state changes.
                if (lastVisibleItem > 3) {
                    backToTopView.setVisibility(View.VISIBLE);
                } else {
                    backToTopView.setVisibility(View.GONE);
                }
            }

        });
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.home_goods_main);
        refreshLayout.setColorSchemeResources(R.color.colorAccent);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Ignored while a request runs. Otherwise it empties the adapter, resets the
                // presenter's followedState and the page, and requests page 1 with the flag false.
                // The spinner is stopped by refreshCompleted or loadCompleted.
                if (!loading) {
                    backToTopView.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(true);
                    adapter.clearItems();
                    loading = true;
                    presenter.followedState = 0;
                    page = 1;
                    presenter.loadFollowedPosts(page, false, FollowTabController.this);
                }

            }
        });
        // A uid of "0" maps to state 1 (login needed). Any other uid starts in state 3 (loading).
        if ("0".equals(AppPreferences.getUid())) {
            setState(1);
        } else {
            setState(3);
        }

    }

    public View getRootView() {
        return rootView;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.btn_login:
                Intent intent = new Intent(fragment.getActivity(), LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                fragment.getActivity().startActivity(intent);
                break;
            case R.id.btn_register:
                Intent mIntent = new Intent(fragment.getActivity(), RegisterActivity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                fragment.getActivity().startActivity(mIntent);
                break;
            case R.id.chakangengduo:
                MainActivity mainActivity = ActivityStack.getMainActivity();
                if (mainActivity != null && !mainActivity.isFinishing()) {
                    ZoneFragment frg = mainActivity.getZoneFragment();
                    if (frg != null) frg.selectPage(0);
                }
                break;
            case R.id.click_to_refresh_button:
                PageStatusHelper.getInstance(this).showLoading();
                page = 1;
                presenter.loadFollowedPosts(page, true, FollowTabController.this);
                break;
            case R.id.v_back2page1:
                if (recyclerView != null && recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0) {
                    backToTopView.setVisibility(View.GONE);
                    recyclerView.smoothScrollToPosition(0);
                    handler.sendEmptyMessageDelayed(0, 1500L);
                }
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 0: 无网络, 1: 需要登录, 2: 无关注数据, 3: 加载中, 4: 正常显示
     */
    @Override
    public void setState(int state) {
        // Returns early once the activity is gone. Otherwise it hides every pane first so that at
        // most one shows, and a value outside 0–4 leaves all of them hidden.
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) return;
        loginView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        PageStatusHelper.getInstance(this).hideAll();
        switch (state) {
            case 3:
                PageStatusHelper.getInstance(this).showLoading();
                break;
            case 4:
                refreshLayout.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                break;
            case 0:
                PageStatusHelper.getInstance(this).showNoData();
                // Clearing loading here lets a later swipe or scroll retry after a failure.
                loading = false;
                Toast.makeText(fragment.getActivity(), "无网络!", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                loginView.setVisibility(View.VISIBLE);
                break;
            case 2:
                emptyView.setVisibility(View.VISIBLE);
                break;
        }
    }


    @Override
    public void refreshCompleted() {
        // Replaces the adapter's items with the list's hot posts and takes the page number from
        // the list's current-page string.
        adapter.setItems(postList.getHotPostList());
        page = Integer.parseInt(postList.getCurPage());
        adapter.notifyDataSetChanged();
        if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
    }

    @Override
    public void notifyDataChanged() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void notifyItemChanged(int position) {
        if (adapter != null) {
            // Timestamps logged before and after the item refresh.
            DebugLog.logObject("点赞时间统计",(Object) ("6--"+System.currentTimeMillis()));
            adapter.notifyItemChanged(position);
            DebugLog.logObject("点赞时间统计",(Object) ("7--"+System.currentTimeMillis()));
        }
    }

    @Override
    public void loadCompleted() {
        loading = false;
        // Footer state 2 after every finished load, against state 1 while the next page loads.
        adapter.setFooterState(2);
        if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
    }

    @Override
    public void loadFailed() {
        setState(0);
    }

}

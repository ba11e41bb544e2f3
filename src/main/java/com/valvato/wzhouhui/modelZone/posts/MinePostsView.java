/*
 * Builds and runs the signed-in user's own post list inside the zone fragment. It inflates a
 * layout and wires a RecyclerView, swipe refresh, a back-to-top button, login and register buttons
 * and a page-status panel. It asks the fragment's shared ZoneFeedPresenter for pages. The
 * presenter answers through the PostListView callbacks: setState picks the one visible panel,
 * refreshCompleted copies data from minePostList into the adapter and takes the page number from
 * it, and loadCompleted clears the loading flag. The loading flag and page counter are shared by
 * the scroll listener, the refresh listener and those callbacks, and scroll and swipe requests
 * both wait on that flag.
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
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.storage.AppPreferences;
import com.valvato.wzhouhui.logic.util.DebugLog;
import com.valvato.wzhouhui.logic.util.DisplayUtils;
import com.valvato.wzhouhui.logic.widget.PageStatusHelper;
import com.valvato.wzhouhui.modelHome.bean.BeanServInfo;
import com.valvato.wzhouhui.activity.LoginActivity;
import com.valvato.wzhouhui.activity.RegisterActivity;
import com.valvato.wzhouhui.modelZone.adapter.ZoneRecommendAdapter;
import com.valvato.wzhouhui.modelZone.adapter.holder.DividerItemDecoration;
import com.valvato.wzhouhui.modelZone.bean.MinePostList;
import com.valvato.wzhouhui.modelZone.fragment.ZoneFragment;
import com.valvato.wzhouhui.support.widget.imgselector.MultiImageSelectorActivity;
import com.valvato.wzhouhui.modelZone.view.ZoneFeedPresenter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class MinePostsView implements View.OnClickListener, ZoneFeedPresenter.PostListView {

    private ZoneFragment zoneFragment;
    /**
     * Taken from the fragment, so every list view built on the same fragment talks to one
     * presenter; it is also set as the adapter's listener.
     */
    private final ZoneFeedPresenter presenter;
    private View rootView;
    /**
     * Only read here: the adapter's rows, the current page and the total page count all come from
     * this object, and this class never writes it.
     */
    private MinePostList minePostList;

    private View loginPrompt;
    private View registerButton;
    private View loginButton;

    private View emptyDataLayout;
    private LinearLayoutManager layoutManager;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private Button retryButton;
    private Button moreButton;
    private View backToTopButton;

    /**
     * Starts true, so scroll paging and swipe refresh are blocked until loadCompleted or
     * setState(0) clears it.
     */
    private boolean loading = true;
    /**
     * Last page loaded, counted from 1; refreshCompleted overwrites it from the server's current
     * page.
     */
    private int page = 1;

    public ZoneRecommendAdapter postAdapter;

    public MinePostsView(ZoneFragment zoneFragment, MinePostList minePostList) {
        this.zoneFragment = zoneFragment;
        presenter = this.zoneFragment.dataLoader;
        this.minePostList = minePostList;
        // With no activity, rootView stays null and no views are built, so getView returns null.
        if (this.zoneFragment.getActivity() == null){
            return;
        }
        rootView = LayoutInflater.from(this.zoneFragment.getActivity()).inflate(R.layout.frg_zone_mine, null);
        initViews();
    }

    public View getView(){
        return rootView;
    }

    private boolean hasTabIconRedirect() {
        BeanServInfo beanServInfo = AppContext.getInstance().getBeanServInfo();
        return beanServInfo != null && beanServInfo.getTabIconInfo() != null
                && !TextUtils.isEmpty(beanServInfo.getTabIconInfo().getRedirectUrl());
    }

    private void initViews() {

        // Tapping the page-status panel reloads from page 1 and resets mineState, as a swipe
        // refresh does, but passes true as the second argument and does not check or set loading.
        PageStatusHelper.getInstance(this).bindView(
                rootView.findViewById(R.id.include_nodatafound),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        backToTopButton.setVisibility(View.GONE);
                        page = 1;
                        presenter.mineState = 0;
                        presenter.loadMinePosts(page,true,MinePostsView.this);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });

        emptyDataLayout = rootView.findViewById(R.id.empty_data_layout);
        backToTopButton = rootView.findViewById(R.id.v_back2page1);
        backToTopButton.setVisibility(View.GONE);

        // Only when the server info has no tab icon redirect URL does the back-to-top button get
        // 20dp right and bottom margins; otherwise the layout's own margins stay.
        if (!hasTabIconRedirect()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backToTopButton.getLayoutParams();
            int margin = DisplayUtils.dipToPx(AppContext.getInstance(), 20.0F);
            params.setMargins(0, 0, margin, margin);
        }

        loginPrompt = rootView.findViewById(R.id.login);
        registerButton = rootView.findViewById(R.id.btn_register);
        loginButton = rootView.findViewById(R.id.btn_login);

        retryButton = (Button) rootView.findViewById(R.id.click_to_refresh_button);
        moreButton = (Button) rootView.findViewById(R.id.chakangengduo);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.home_goods_listView);

        // Any touch on the list cancels a pending delayed jump to the top, so a user's drag is not
        // overridden; returning false lets the RecyclerView still handle the touch.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handler.removeMessages(0);
                DebugLog.logValue("handlerRemoveMessages0");
                return false;
            }
        });

        retryButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        backToTopButton.setOnClickListener(this);


        layoutManager = new LinearLayoutManager(zoneFragment.getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(zoneFragment.getActivity(), 10));
        postAdapter = new ZoneRecommendAdapter(zoneFragment.getActivity(), minePostList.getHotPostList());
        postAdapter.setListener(presenter);
        recyclerView.setAdapter(postAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (minePostList == null || minePostList.getHotPostList() == null) {
                    return;
                }
                int lastItem = layoutManager.findLastVisibleItemPosition();
                // The next page is requested only when the last adapter position is visible, no
                // request is in flight and more pages exist. For example, with total pages "3" and
                // page 2, reaching the bottom asks for page 3; at page 3 nothing is sent.
                // Integer.parseInt throws if the total-pages text is not a number.
                if (lastItem == postAdapter.getItemCount() - 1 && !loading &&
                        page < Integer.parseInt(minePostList.getTotalPages())) {
                    loading = true;
                    postAdapter.setDisplayMode(1);
                    presenter.loadMinePosts(page + 1, false, MinePostsView.this);
                }

                // The check runs only when the scroll state changes; the button shows once a
                // position past 3 (the fifth row or later) is the last one visible.
                if (lastItem > 3) {
                    backToTopButton.setVisibility(View.VISIBLE);
                } else {
                    backToTopButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });


        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.home_goods_main);
        refreshLayout.setColorSchemeResources(R.color.colorAccent);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull while a request is in flight is ignored. Otherwise the adapter is emptied
                // first, so the list stays blank until refreshCompleted supplies page 1 again.
                if (!loading) {
                    backToTopButton.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(true);
                    postAdapter.clearList();
                    loading = true;
                    page = 1;
                    presenter.mineState = 0;
                    presenter.loadMinePosts(page, false, MinePostsView.this);
                }
            }
        });

        // A stored uid of "0" gives state 1 (the login prompt); any other uid gives the loading
        // spinner.
        if ("0".equals(AppPreferences.getUid())) {
            setState(1);
        } else {
            setState(3);
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.click_to_refresh_button:
                PageStatusHelper.getInstance(this).showLoading();
                page = 1;
                presenter.loadMinePosts(page, true, this);
                break;
            // The button with id chakangengduo opens the multi-image selector screen.
            case R.id.chakangengduo:
                Intent i = new Intent(zoneFragment.getActivity(), MultiImageSelectorActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                zoneFragment.getActivity().startActivity(i);
                break;
            case R.id.btn_register:
                Intent intent = new Intent(zoneFragment.getActivity(), RegisterActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                zoneFragment.getActivity().startActivity(intent);
                break;
            case R.id.btn_login:
                Intent intent1 = new Intent(zoneFragment.getActivity(), LoginActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                zoneFragment.getActivity().startActivity(intent1);
                break;
            case R.id.v_back2page1:
                // Only when the list has items: it hides the button, starts a smooth scroll, and
                // 1500 ms later the handler jumps straight to position 0 if the smooth scroll has
                // not arrived. A touch in between cancels that jump.
                if (recyclerView != null && recyclerView.getAdapter() != null
                        && recyclerView.getAdapter().getItemCount() > 0) {
                    backToTopButton.setVisibility(View.GONE);
                    recyclerView.smoothScrollToPosition(0);
                    handler.sendEmptyMessageDelayed(0, 1500L);
                }
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 0 无网络，1 未登录，2 无数据，3 加载中，4 显示列表
     */
    @Override
    public void setState(int state) {
        // After the activity is gone or finishing, every state change, including the loading reset
        // in state 0, is skipped.
        if(zoneFragment.getActivity() == null || zoneFragment.getActivity().isFinishing()){
            return;
        }
        // All panels are hidden before the switch, so each known state shows exactly one panel and
        // an unknown state leaves all of them hidden.
        loginPrompt.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        emptyDataLayout.setVisibility(View.GONE);

        PageStatusHelper.getInstance(this).hideAll();
        switch (state) {
            case 3:
                PageStatusHelper.getInstance(this).showLoading();
                break;
            case 4:
                refreshLayout.setVisibility(View.VISIBLE);
                postAdapter.notifyDataSetChanged();
                break;
            case 1:
                loginPrompt.setVisibility(View.VISIBLE);
                break;
            case 2:
                emptyDataLayout.setVisibility(View.VISIBLE);
                break;
            // Besides the no-data panel and the toast, this clears loading so scrolling or swiping
            // can retry.
            case 0:
                PageStatusHelper.getInstance(this).showNoData();
                loading = false;
                Toast.makeText(zoneFragment.getActivity(),"无网络!",Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }


    /**
     * Bound to the looper of the thread that builds this view. Only message 0 is used: the delayed
     * fallback jump to the top.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // This is skipped when the first visible row is already position 0, so no
                    // extra scroll is made.
                    if (layoutManager != null && layoutManager.findFirstVisibleItemPosition() != 0) {
                        recyclerView.scrollToPosition(0);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 列表数据加载完成
     */
    @Override
    public void refreshCompleted() {
        // The list is handed to the adapter again, then page follows the server. For example, a
        // current page of "2" sets page to 2, so the next scroll to the bottom asks for 3. The
        // loading flag is left for loadCompleted to clear.
        postAdapter.setRecommendList(minePostList.getHotPostList());
        page = Integer.parseInt(minePostList.getCurPage());
        postAdapter.notifyDataSetChanged();
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void notifyDataChanged() {
        if (postAdapter != null) {
            postAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyItemChanged(int position) {
        if (postAdapter != null) {
            // Logs timestamps under the like-timing tag just before and just after the single-row
            // redraw.
            DebugLog.logObject("点赞时间统计","6--" + System.currentTimeMillis());
            postAdapter.notifyItemChanged(position);
            DebugLog.logObject("点赞时间统计","7--" + System.currentTimeMillis());
        }
    }

    @Override
    public void loadCompleted() {
        loading = false;
        // Display mode 2 is set after every load, while mode 1 is set just before a next-page
        // request.
        postAdapter.setDisplayMode(2);
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void loadFailed() {
        // A failure takes the same path as no network: the no-data panel, the toast and a cleared
        // loading flag.
        setState(0);
    }
}

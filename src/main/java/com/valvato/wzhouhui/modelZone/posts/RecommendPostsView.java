/*
 * Shows the recommended post feed in the zone fragment, built the same way as the own-posts list:
 * a RecyclerView, swipe refresh, a page-status panel and a back-to-top button with a delayed
 * fallback jump. Its adapter is built on the presenter's feedItems list, so rows come from that
 * shared list, and refreshCompleted only updates the page number and redraws. Paging reads the
 * current and total page counts from recommendList. The loading flag and page counter gate scroll
 * and swipe requests, and loadCompleted resets the flag. There is no login branch, and setup
 * always ends in the loading state.
 */
package com.valvato.wzhouhui.modelZone.posts;

import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valvato.wzhouhui.AppContext;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.DebugLog;
import com.valvato.wzhouhui.logic.util.DisplayUtils;
import com.valvato.wzhouhui.logic.widget.PageStatusHelper;
import com.valvato.wzhouhui.modelHome.bean.BeanServInfo;
import com.valvato.wzhouhui.modelZone.adapter.ZoneRecommendAdapter2;
import com.valvato.wzhouhui.modelZone.adapter.holder.DividerItemDecoration;
import com.valvato.wzhouhui.modelZone.bean.RecommendPostList;
import com.valvato.wzhouhui.modelZone.fragment.ZoneFragment;
import com.valvato.wzhouhui.modelZone.view.ZoneFeedPresenter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class RecommendPostsView implements View.OnClickListener, ZoneFeedPresenter.PostListView {

    private ZoneFragment zoneFragment;
    private ZoneFeedPresenter presenter;
    private View rootView;

    /**
     * Public, and only read here for the current and total page text and as a null check before
     * paging.
     */
    public RecommendPostList recommendList;

    private View emptyLayout;
    private LinearLayoutManager layoutManager;

    private RecyclerView recyclerView;
    private ZoneRecommendAdapter2 recommendAdapter;
    private SwipeRefreshLayout refreshLayout;
    private View backToTopButton;

    /**
     * Left at false and 0 by default, so scroll paging is allowed before any load finishes. With
     * page 0 and at least one total page, reaching the bottom requests page 0 + 1 = 1.
     */
    private boolean loading;
    private int page;

    public RecommendPostsView(ZoneFragment zoneFragment, RecommendPostList recommendList) {
        this.zoneFragment = zoneFragment;
        presenter = this.zoneFragment.dataLoader;
        this.recommendList = recommendList;
        // With no activity, no views are built and getView returns null.
        if (this.zoneFragment.getActivity() == null){
            return;
        }
        rootView = LayoutInflater.from(this.zoneFragment.getActivity()).inflate(R.layout.frg_zone_recommend, null);
        initViews();
    }

    private boolean hasTabIconRedirect() {
        BeanServInfo beanServInfo = AppContext.getInstance().getBeanServInfo();
        return beanServInfo != null && beanServInfo.getTabIconInfo() != null
                && !TextUtils.isEmpty(beanServInfo.getTabIconInfo().getRedirectUrl());
    }

    private void initViews() {

        // Tapping the page-status panel reloads page 1 with true as the second argument; unlike a
        // swipe refresh it neither resets recommendState nor touches loading.
        PageStatusHelper.getInstance(this).bindView(
                rootView.findViewById(R.id.include_nodatafound),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        backToTopButton.setVisibility(View.GONE);
                        page = 1;
                        presenter.loadRecommendPosts(page,true,RecommendPostsView.this);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.home_goods_listView);
        // Touching the list cancels a pending fallback jump to the top; returning false keeps
        // normal scrolling.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handler.removeMessages(0);
                DebugLog.logValue("handlerRemoveMessages0");
                return false;
            }
        });
        // This is the same include_nodatafound view bound to PageStatusHelper above, so state 2
        // makes that panel visible.
        emptyLayout = rootView.findViewById(R.id.include_nodatafound);
        backToTopButton = rootView.findViewById(R.id.v_back2page1);
        backToTopButton.setVisibility(View.GONE);

        // The back-to-top button gets 20dp right and bottom margins only when no tab icon redirect
        // URL is set.
        if (!hasTabIconRedirect()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backToTopButton.getLayoutParams();
            int margin = DisplayUtils.dipToPx(AppContext.getInstance(), 20.0F);
            params.setMargins(0, 0, margin, margin);
        }

        backToTopButton.setOnClickListener(this);
        layoutManager = new LinearLayoutManager(zoneFragment.getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(zoneFragment.getActivity(), 10));
        // The adapter reads the presenter's feedItems directly, so whatever the presenter puts in
        // that list appears on the next notifyDataSetChanged.
        recommendAdapter = new ZoneRecommendAdapter2(zoneFragment.getActivity(), presenter.feedItems);
        recommendAdapter.setListener(presenter);
        recyclerView.setAdapter(recommendAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (recommendList == null || recommendList.getHotPostList() == null) {
                    return;
                }
                int lastItem = layoutManager.findLastVisibleItemPosition();
                // Same paging rule as the own-posts list. For example, with total pages "5" and
                // page 4, reaching the bottom asks for 5; follow state 1 is set before the request
                // and 2 after it in loadCompleted.
                if (lastItem == recommendAdapter.getItemCount() - 1 && !loading &&
                        page < Integer.parseInt(recommendList.getTotalPages())) {
                    loading = true;
                    recommendAdapter.setFollowState(1);
                    presenter.loadRecommendPosts(page + 1, false, RecommendPostsView.this);
                }

                // Checked only on scroll-state changes; the button shows once the last visible
                // position is past 3.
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
                // Ignored while a request is in flight; otherwise it clears the adapter, resets
                // recommendState and asks for page 1.
                if (!loading) {
                    backToTopButton.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(true);
                    recommendAdapter.clear();
                    loading = true;
                    page = 1;
                    presenter.recommendState = 0;
                    presenter.loadRecommendPosts(page, false, RecommendPostsView.this);
                }
            }
        });
        // Unlike the own-posts list, setup does not check the uid and always shows the loading
        // spinner.
        setState(3);
    }

    public View getView(){
        return rootView;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.v_back2page1:
                // Jumps to the top only when the list has items, with a 1500 ms fallback jump that
                // any touch cancels.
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
     * 0 无网络，2 无数据，3 加载中，4 显示列表
     */
    @Override
    public void setState(int state) {
        // When the activity is missing or finishing, the call changes nothing, not even the
        // loading flag.
        if(zoneFragment.getActivity() == null || zoneFragment.getActivity().isFinishing()){
            return;
        }
        // Both panels and the page-status views are hidden first, so only the chosen state's view
        // remains.
        refreshLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);

        PageStatusHelper.getInstance(this).hideAll();
        switch (state) {
            case 3:
                PageStatusHelper.getInstance(this).showLoading();
                break;
            case 4:
                refreshLayout.setVisibility(View.VISIBLE);
                recommendAdapter.notifyDataSetChanged();
                break;
            case 2:
                emptyLayout.setVisibility(View.VISIBLE);
                break;
            // Clears loading so the user can retry by scrolling or swiping, and shows a toast.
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
     * Handles only message 0: it jumps to position 0 when the smooth scroll has not reached the
     * top.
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
        // Only the page number and a redraw are needed here, since the adapter already shares the
        // presenter's list. The swipe spinner is stopped in loadCompleted, not here.
        page = Integer.parseInt(recommendList.getCurPage());
        recommendAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyDataChanged() {
        if (recommendAdapter != null) {
            recommendAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyItemChanged(int position) {
        if (recommendAdapter != null) {
            recommendAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void loadCompleted() {
        loading = false;
        recommendAdapter.setFollowState(2);
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void loadFailed() {
        // Shows the page-status no-data panel only: the list's visibility, the toast and the
        // loading flag are left as they are, unlike setState(0).
        PageStatusHelper.getInstance(this).showNoData();
    }

}

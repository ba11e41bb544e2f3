/*
 * Wraps an inflated SwipeRefreshLayout and RecyclerView and adds paged loading. When a scroll
 * state change finds the last adapter item visible and currentPage is below maxPage, it sets
 * isLoadingMore, shows the adapter's loading state and asks the listener for page currentPage + 1.
 * loadMoreComplete clears that flag and advances the page only on success, and a pull-to-refresh
 * resets the page to 1. Scroll callbacks are passed on to an optional outer listener, and
 * scrolledY sums every vertical scroll delta.
 */
package com.global.team.library.widget.recyclerview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.global.team.library.R;

public class CustomRecyclerView extends RelativeLayout {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LoadMoreAdapter adapter;
    /**
     * 列表已滚动的距离
     */
    private int scrolledY;
    /**
     * Starts at 0, so no more loading is triggered until setMaxPage raises it above currentPage.
     */
    private int maxPage;
    /**
     * 是否正在加载更多
     */
    private boolean isLoadingMore;
    /**
     * 是否滚动中
     */
    private boolean isScrolling;
    private OnLoadMoreListener loadMoreListener;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.OnScrollListener scrollListener;

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private final int scrollOffset = 0;
    /**
     * 当前加载页码
     */
    private int currentPage = 1;

    private void initView() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        //addView
        View parent = LayoutInflater.from(getContext()).inflate(R.layout.tlib_recyclerview, null);
        refreshLayout = (SwipeRefreshLayout) parent.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) parent.findViewById(R.id.recyclerView);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        // Pull-to-refresh stays disabled until setOnRefreshListener is called.
        refreshLayout.setEnabled(false);
        setRefresherColors(Color.BLACK);
        setRefresherBackgroundColor(R.color.tlib_white);
        setLayoutManager(new LinearLayoutManager(getContext()));
        addView(parent);
        // This internal listener takes the RecyclerView's single listener slot; outside code is
        // reached through scrollListener instead.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                isScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
                if (null != loadMoreListener) {
                    // Starts at Integer.MAX_VALUE, which never matches an item index, so a layout
                    // manager not checked below never triggers loading.
                    int lastVisiblePosition = Integer.MAX_VALUE;
                    if (getLayoutManager() instanceof LinearLayoutManager) {
                        lastVisiblePosition = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
                    } else if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
                        // The largest last visible position across all spans is checked.
                        int[] lastPositions = ((StaggeredGridLayoutManager) getLayoutManager()).findLastVisibleItemPositions(null);
                        lastVisiblePosition = lastPositions[0];
                        for (int position : lastPositions) {
                            lastVisiblePosition = Math.max(lastVisiblePosition, position);
                        }
                    } else if(getLayoutManager() instanceof GridLayoutManager) {
                        lastVisiblePosition = ((GridLayoutManager)getLayoutManager()).findLastVisibleItemPosition();
                    }
                    // For example, with 20 items, last visible position 19, currentPage 1 and
                    // maxPage 3, the listener is asked for page 2. The adapter must already be set
                    // here.
                    if (lastVisiblePosition == (adapter.getItemCount() - 1)) {
                        if (currentPage < maxPage) {
                            // Blocks repeat requests while a load is pending; only
                            // loadMoreComplete clears the flag.
                            if (isLoadingMore) {
                                return;
                            }
                            isLoadingMore = true;
                            adapter.setLoadingMore(true);
                            loadMoreListener.onLoadMore(currentPage + 1);
                        }
                    }
                }
                if (null != scrollListener) {
                    scrollListener.onScrollStateChanged(recyclerView, newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A running sum of dy since creation; nothing in this class resets it.
                scrolledY += dy;
                if (null != scrollListener) {
                    scrollListener.onScrolled(recyclerView, dx, dy);
                }
            }
        });
    }

    public void setRefresherColors(@ColorInt int... colors) {
        refreshLayout.setColorSchemeColors(colors);
    }

    public void setRefresherBackgroundColor(@ColorRes int colorResId) {
        refreshLayout.setProgressBackgroundColorSchemeResource(colorResId);
    }

    public void setOnRefreshListener(final SwipeRefreshLayout.OnRefreshListener listener) {
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts paging, so the next load-more asks for page 2 again.
                currentPage = 1;
                listener.onRefresh();
            }
        });
    }

    /**
     * Created with the looper of the thread that builds the view, so the spinner is hidden on that
     * thread whichever thread calls refreshComplete.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    refreshLayout.setRefreshing(false);
                    break;
            }
        }
    };

    /**
     * Hides the refresh spinner once the caller has finished reloading.
     */
    public void refreshComplete() {
        refreshHandler.sendEmptyMessage(0);
    }

    /**
     * Sets the number of pages that can be loaded.
     */
    public void setMaxPage(int maxPage) {
        this.maxPage = maxPage;
    }

    /**
     * Ends the current load more; the page is advanced only when the load succeeded.
     */
    public void loadMoreComplete(boolean success) {
        if (success) {
            // On failure the page stays the same, so the next trigger asks for the same page
            // again.
            currentPage++;
        }
        isLoadingMore = false;
        if (null != adapter) {
            adapter.setLoadingMore(false);
        }
    }

    /**
     * Both this and setAdapter enable loading on the adapter when the other is present, so the two
     * can be called in either order.
     */
    public void setOnLoaderMoreListener(final OnLoadMoreListener listener) {
        loadMoreListener = listener;
        if (null != adapter) {
            adapter.setLoadMoreEnabled(true);
        }
    }

    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        layoutManager = manager;
        recyclerView.setLayoutManager(manager);
    }

    public void setAdapter(LoadMoreAdapter loadMoreAdapter) {
        adapter = loadMoreAdapter;
        if (null != loadMoreListener) {
            adapter.setLoadMoreEnabled(true);
        }
        recyclerView.setAdapter(loadMoreAdapter);
    }

    public void setOnScrollListener(RecyclerView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    public int getScrolledY() {
        return scrolledY;
    }
}

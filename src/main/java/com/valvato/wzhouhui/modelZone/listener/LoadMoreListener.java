/*
 * Turns RecyclerView scroll steps into up and down callbacks and load-more requests; a subclass
 * supplies all three callbacks.
 */
package com.valvato.wzhouhui.modelZone.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Scroll listener of the zone and message lists: tells which way the list moves, and asks for the
 * next page once the last item has come into view while scrolling on.
 */
public abstract class LoadMoreListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy > 0) {
            onScrollDown();
        } else if (dy < 0) {
            onScrollUp();
        }
        // This fires on every downward scroll step while the last item is visible, so onLoadMore
        // can be called several times in a row.
        if (dy > 0 && isLastItemVisible(recyclerView)) {
            onLoadMore();
        }
    }

    private boolean isLastItemVisible(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            int last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
            // With an empty list, count − 1 is −1 and no visible position is also −1, so the check
            // is true.
            return last >= manager.getItemCount() - 1;
        }
        // For layout managers other than LinearLayoutManager, true when the list cannot scroll any
        // further down.
        return !recyclerView.canScrollVertically(1);
    }

    public abstract void onScrollUp();

    public abstract void onScrollDown();

    public abstract void onLoadMore();
}

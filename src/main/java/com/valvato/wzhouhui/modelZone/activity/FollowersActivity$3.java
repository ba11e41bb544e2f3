package com.valvato.wzhouhui.modelZone.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Paging listener. It keeps the layout manager so the last visible position can be compared with
 * the adapter's last index on each scroll-state change.
 */
class FollowersActivity$3 extends RecyclerView.OnScrollListener {
    final /* synthetic */ FollowersActivity this$0;
    final /* synthetic */ LinearLayoutManager val$layoutManager;

    FollowersActivity$3(FollowersActivity activity, LinearLayoutManager layoutManager) {
        this.this$0 = activity;
        this.val$layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);
    }

    @Override
    public void onScrollStateChanged(RecyclerView view, int newState) {
        super.onScrollStateChanged(view, newState);
        // Load the next page once the last item is visible and more pages remain
        if (this.val$layoutManager.findLastVisibleItemPosition() == this.this$0.adapter.getItemCount() - 1 && this.this$0.pageInfo != null && this.this$0.pageInfo.curPage < this.this$0.pageInfo.totalPages) {
            // Runs on every state change while the end is visible, so the same page may be
            // requested more than once.
            FollowersActivity.loadData(this.this$0, false);
        }

    }
}

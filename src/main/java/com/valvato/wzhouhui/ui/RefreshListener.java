/*
 * Pull-to-refresh callback for the results grid. It runs the search again with the current trimmed
 * text of the activity's search field.
 */
package com.valvato.wzhouhui.ui;

import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Pulling the search results loads their next page.
 */
class RefreshListener implements PullToRefreshBase.OnRefreshListener<GridView> {
    private final ClassifyActivity activity;

    RefreshListener(ClassifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(PullToRefreshBase<GridView> refreshView) {
        // Unlike the keyboard search, this call does not skip an empty text.
        ClassifyActivity.searchProducts(activity, activity.searchEdit.getText().toString().trim());
    }
}

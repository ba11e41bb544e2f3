/*
 * Wraps the support library's SwipeRefreshLayout with its own listener type, a switch that keeps
 * the spinner from showing, and a release method. The owner calls setRefreshing(false) once the
 * reload is done; while showDrawn is false, every setRefreshing call turns the spinner off.
 */
package com.solnedex.pullToRefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-down-to-refresh container around one scrolling child (the home tab's list). Pulling the
 * child down past the edge tells the listener; the indicator shows until setRefreshing(false).
 */
public class PullToRefreshView extends SwipeRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /** Whether the refresh indicator is drawn while refreshing. */
    private boolean showDrawn = true;

    public PullToRefreshView(Context context) {
        super(context);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        // This class's listener is adapted to the library's listener type, and null clears it.
        super.setOnRefreshListener(listener == null ? null : new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }

    public void setShowDrawan(boolean show) {
        showDrawn = show;
        // Turning drawing off also hides a spinner already showing.
        if (!show) {
            super.setRefreshing(false);
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing && showDrawn);
    }

    /** Drops the listener and stops the indicator, so nothing is told after the page goes. */
    public void release() {
        // The cast picks the library's setter, since with a bare null the call would be ambiguous
        // with this class's overload.
        super.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) null);
        super.setRefreshing(false);
    }
}

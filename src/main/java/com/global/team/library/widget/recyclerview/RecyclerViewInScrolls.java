/*
 * Works out with its parent which of them handles a touch. On down, when scrollEnabled is set, it
 * asks the parent not to intercept; on move, it lets the parent intercept again for mostly
 * horizontal drags or for downward pulls while scrolledY is 0. scrolledY sums dy from an internal
 * scroll listener and can be overwritten through setScrolledY. scrollEnabled starts false, so
 * until setScrollEnable(true) the parent is never blocked.
 */
package com.global.team.library.widget.recyclerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class RecyclerViewInScrolls extends RecyclerView {
    private float downRawX, downRawY;
    private int scrolledY;
    private boolean scrollEnabled = false;

    public RecyclerViewInScrolls(Context context) {
        super(context);
        addScrollTracker();
    }

    public RecyclerViewInScrolls(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        addScrollTracker();
    }

    public RecyclerViewInScrolls(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addScrollTracker();
    }

    private void addScrollTracker() {
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrolledY += dy;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // getAction is not masked, so only the plain down and move codes match; multi-pointer
        // events fall through unchanged.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //通知父布局不拦截点击事件
                if (this.scrollEnabled) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                //横向滑动，或列表在顶部时下拉，允许父布局拦截事件
                float moveRawX = event.getRawX();
                float moveRawY = event.getRawY();
                float diffX = moveRawX - this.downRawX;
                float diffY = moveRawY - this.downRawY;
                // For example, a move of 30 px sideways and 10 px down releases the parent, as
                // does any downward move while scrolledY is 0.
                if (Math.abs(diffX) > Math.abs(diffY) || (getScrolledY() == 0 && diffY > 0))
                    getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public int getScrolledY() {
        return scrolledY;
    }

    /**
     * Replaces the running sum that the move check compares with 0.
     */
    public void setScrolledY(int scrolledY) {
        this.scrolledY = scrolledY;
    }

    public void setScrollEnable(boolean flag) {
        this.scrollEnabled = flag;
    }
}

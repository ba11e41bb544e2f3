/*
 * A ListView that, when placed inside another scrolling parent, decides per gesture whether it or
 * the parent handles vertical drags. setInScroller turns this on, and setScrollEnable lets the
 * list claim the gesture on touch down. getScrollerY supplies the scroll offset used to hand drags
 * back to the parent once the list is at its top.
 */
package com.global.team.library.widget.sortablelist;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class ListViewInScroller extends ListView {
    private float lastRawY;
    private boolean inScroller;
    private boolean scrollEnable;

    public ListViewInScroller(Context context) {
        super(context);
        init();
    }

    public ListViewInScroller(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ListViewInScroller(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    /**
     * Estimates the scroll offset assuming every row is as tall as the first visible one: first
     * visible position 3, row height 50 and top -20 give 3*50+20 = 170; an empty list gives 0.
     */
    public int getScrollerY() {
        int y = 0;
        View c = getChildAt(0);
        if (c != null) {
            int pos = getFirstVisiblePosition();
            int top = c.getTop();
            y = -top + pos * c.getHeight();
        }
        return y;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (inScroller) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    if (scrollEnable) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    lastRawY = ev.getRawY();
                }
                break;

                case MotionEvent.ACTION_MOVE: {
                    float moveY = ev.getRawY() - lastRawY;
                    // At the top of the list a downward drag is released to the parent, so the
                    // parent scrolls instead.
                    if (getScrollerY() == 0 && moveY > 0) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setScrollEnable(boolean scrollEnable) {
        this.scrollEnable = scrollEnable;
    }

    public void setInScroller(boolean inScroller) {
        this.inScroller = inScroller;
    }
}

/*
 * Vertical scrolling can be switched off at run time with setScrollEnabled. When it is off,
 * canScrollVertically reports false, while horizontal scrolling keeps the LinearLayoutManager
 * behaviour.
 */
package com.global.team.library.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

/**
 * 可以开启或关闭滚动效果的LinearLayoutManager类
 */
public class ControllableLinearLayoutManager extends LinearLayoutManager {
    private boolean scrollEnabled = true;

    public ControllableLinearLayoutManager(Context context) {
        super(context);
    }

    public ControllableLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public ControllableLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setScrollEnabled(boolean flag) {
        this.scrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        // Both the flag and the orientation check must allow it, so a horizontal manager never
        // scrolls vertically.
        return scrollEnabled && super.canScrollVertically();
    }
}

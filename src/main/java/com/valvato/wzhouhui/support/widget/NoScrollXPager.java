/*
 * A ViewPager whose swipe handling can be switched off at runtime. When the flag is false, both
 * touch entry points return false without calling the base pager. Swipes then do nothing, while
 * page changes made in code still work.
 */
package com.valvato.wzhouhui.support.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关闭手势滑动的 ViewPager：setCanScroll(false) 后只能用代码切换页面
 */
public class NoScrollXPager extends ViewPager {

    private boolean canScroll = true;

    public NoScrollXPager(Context context) {
        super(context);
    }

    public NoScrollXPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scrolling is disabled the pager neither intercepts nor consumes touches, so its
        // children still receive them.
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }
}

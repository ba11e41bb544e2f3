/*
 * Lets ancestors take a touch gesture that is mostly vertical and keeps horizontal ones for the
 * pager, deciding afresh on every move from the distance to the down point.
 */
package com.valvato.wzhouhui.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BaseViewPager extends ViewPager {

    float downX = 0.0f;
    float moveX = 0.0f;

    float downY = 0.0f;
    float moveY = 0.0f;

    public BaseViewPager(Context context) {
        super(context);
    }

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
        }
        // E.g. down at (0,0) and a move to (4,20): 20 > 5 vertically and 4 < 10 horizontally, so
        // parents may intercept; a move to (15,20) keeps them out.
        if (e.getAction() == MotionEvent.ACTION_MOVE) {
            moveX = e.getX();
            moveY = e.getY();
            // 值可根据实际情况调整
            if (Math.abs(downY - moveY) > 5 && Math.abs(moveX - downX) < 10) {
                getParent().requestDisallowInterceptTouchEvent(false);
            } else {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.dispatchTouchEvent(e);
    }

}

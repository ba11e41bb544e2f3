/*
 * Wraps the support ViewPager so that an IllegalArgumentException or
 * ArrayIndexOutOfBoundsException thrown while it decides whether to intercept a touch is caught
 * and handled as not intercepting.
 */
package com.valvato.wzhouhui.suppot;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Starts false so that a caught exception falls through to returning false, which leaves
        // the event to the child views.
        boolean intercept = false;
        try {
            intercept = super.onInterceptTouchEvent(ev);
        }
        catch(IllegalArgumentException e){
        	// swallowed; the event is not intercepted
        }catch(ArrayIndexOutOfBoundsException e){
        	// swallowed; the event is not intercepted
        }
        return intercept;
    }
}

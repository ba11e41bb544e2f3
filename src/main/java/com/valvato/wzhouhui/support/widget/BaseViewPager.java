/*
 * Touch coordinates from each ACTION_DOWN are kept in fields and compared on every ACTION_MOVE
 * inside dispatchTouchEvent, before the event reaches ViewPager's own handling.
 */
package com.valvato.wzhouhui.support.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 
 * 纵向滑动时允许父容器拦截触摸事件，其余情况禁止父容器拦截的ViewPager
 */
public class BaseViewPager extends ViewPager {
	
	float downX=0;
	float moveX=0;
	float downY=0;
	float moveY=0;

	public BaseViewPager(Context context) {
		super(context);
	}

	public BaseViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction()==MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY= event.getY();
		}
		if (event.getAction()==MotionEvent.ACTION_MOVE) {
			moveX = event.getX();
			moveY= event.getY();
			// Example: a down at (100,100) and a move to (104,120) give dy 20 > 5 and dx 4 < 10,
			// so the parent may intercept. A horizontal drift of 10 px or more keeps interception
			// blocked.
			if(Math.abs(downY-moveY)>5 && Math.abs(moveX-downX)<10){
				 getParent().requestDisallowInterceptTouchEvent(false);
			}else {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return super.dispatchTouchEvent(event);

	}
}

/*
 * Pager that decides, on each move event, whether its parent may intercept the touch stream.
 * Mostly vertical drags can reach an enclosing scrolling parent, while other drags stay with the
 * pager.
 */
package com.valvato.wzhouhui.logic.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BaseViewPager extends ViewPager {

	float downX = 0;
	float moveX = 0;
	float downY = 0 ;
	float moveY  = 0 ;
	public BaseViewPager(Context context) {
		super(context);
	}
	public BaseViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			//按下时初始化手指所在点的坐标
			downX = ev.getX();
			downY = ev.getY();
		}
		if(ev.getAction() == MotionEvent.ACTION_MOVE){
			//在这里，根据新点坐标和按下时坐标比较,并根据它们的差值来判断是否处理滑动事件
			moveX = ev.getX();
			moveY = ev.getY();
			// E.g. down at (100,100) and move to (104,120): dy 20 > 5 and dx 4 < 10, so the parent
			// may intercept; a move to (130,120) keeps the gesture in the pager.
			if(Math.abs(downY-moveY)>5&&Math.abs(moveX-downX)<10){
				getParent().requestDisallowInterceptTouchEvent(false);
			}else{
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}

/*
 * A ViewPager whose touch interception catches two exception types thrown by the parent
 * implementation and logs them.
 */
package com.valvato.wzhouhui.logic.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.valvato.wzhouhui.logic.util.DebugLog;

public class HackyViewPager extends ViewPager
{

	public HackyViewPager(Context context)
	{
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// Stays false when either exception is caught, so the pager does not take the event and it
		// goes on to the children.
		boolean result = false;

		try
		{
			/*
			* ViewPager.onInterceptTouchEvent 可能抛出
			* IllegalArgumentException 或 ArrayIndexOutOfBoundsException，
			* 捕获后记录日志并不拦截事件
			*/
			result = super.onInterceptTouchEvent(event);

		} catch (IllegalArgumentException e)
		{
			DebugLog.logObject("HackyViewPager", (Object) "hacky viewpager error1");

		} catch (ArrayIndexOutOfBoundsException e)
		{
			DebugLog.logObject("HackyViewPager", (Object) "hacky viewpager error2");
		}

		return result;
	}
}

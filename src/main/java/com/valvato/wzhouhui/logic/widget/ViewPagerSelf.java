/*
 * ViewPager whose scrollTo calls are dropped while setScanScroll(false) is in effect, so its
 * content offset stays frozen until scrolling is enabled again; it starts enabled.
 */
package com.valvato.wzhouhui.logic.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ViewPagerSelf extends ViewPager{
	private boolean scanScroll = true;

	public ViewPagerSelf(Context context) {
		super(context);
	}
	
	public ViewPagerSelf(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setScanScroll(boolean isCan) {
		this.scanScroll = isCan;
	}
	
	// Scrolling is ignored while disabled
	@Override
	public void scrollTo(int x, int y) {
		if(scanScroll) {
			super.scrollTo(x, y);
		}
	}
}

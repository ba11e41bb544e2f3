/*
 * ViewPager whose scrollTo can be switched off: after disableScroll every scrollTo call is
 * ignored, so the pager stays at its offset, and nothing in the class turns scrolling back on.
 */
package com.valvato.wzhouhui.ui.guide;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ViewPagerSelf extends ViewPager {
	
	private boolean scrollEnabled = true;

	public ViewPagerSelf(Context context) {
		super(context);
	}

	public ViewPagerSelf(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public final void disableScroll() {
		scrollEnabled = false;
	}

	@Override
	public void scrollTo(int x, int y) {
		if(scrollEnabled) {
			super.scrollTo(x, y);
		}
	}
}

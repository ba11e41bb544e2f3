/*
 * Keeps a tab strip in step with a ViewPager. Once a swipe settles to idle, it reads the pager's
 * current item and passes it to the adapter's selectTab. The tab therefore changes once, after
 * scrolling ends.
 */
package com.valvato.wzhouhui.modelHome;

import android.support.v4.view.ViewPager;

import com.valvato.wzhouhui.modelHome.adapter.HomeTabPagerAdapter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class BannerPageChangeListener implements ViewPager.OnPageChangeListener {
	
	private ViewPager viewPager;
	private int selectedPosition;
	private HomeTabPagerAdapter pageListener;
	
	public BannerPageChangeListener(ViewPager viewPager,
			HomeTabPagerAdapter pageListener) {
		super();
		this.viewPager = viewPager;
		this.pageListener = pageListener;
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		switch (arg0) {
		case 0:// SCROLL_STATE_IDLE
			int currentItem = viewPager.getCurrentItem();
			pageListener.selectTab(currentItem);
			this.selectedPosition = currentItem;
			break;
		case 1://手指按住viewpager
			break;
		case 2://手指抬起viewpager
			break;
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Only reports the position to the tracing engine as an enter/exit pair; no tab or field
		// changes here.
		NBSEventTraceEngine.onPageSelectedEnter(position, this);
		NBSEventTraceEngine.onPageSelectedExit(position);
	}
}

/*
 * Supplies a ViewPager with exactly two pages, built from page objects that are created lazily and
 * then kept. A page removed by destroyItem is therefore reused, with its view, when it comes back,
 * and start is called on it each time it is instantiated.
 */
package com.valvato.wzhouhui.modelCategory.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.valvato.wzhouhui.modelCategory.BrandPageView;
import com.valvato.wzhouhui.modelCategory.CategoryPageView;

public class CategoryPagerAdapter extends PagerAdapter{

	private CategoryPageView brandTab;
	private BrandPageView categoryTab;
	public Context context;

	public CategoryPagerAdapter(Context context){
		this.context = context;
	}
	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so a page matches only when the
		// two are the same object.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = null;
		if(position == 0){
			if(brandTab == null){
				brandTab = new CategoryPageView(context);
			}
			view = brandTab.getView();
			brandTab.start();
		}else if(position == 1){
			if(categoryTab == null){
				categoryTab = new BrandPageView(context);
			}
			view = categoryTab.getView();
			categoryTab.start();
		}
		container.addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = null;
		if (position == 0) {
			view = brandTab.getView();
		} else if (position == 1) {
			view = categoryTab.getView();
		}
		container.removeView(view);
	}
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager rebuild both pages on every notifyDataSetChanged.
		return POSITION_NONE;
	}
}

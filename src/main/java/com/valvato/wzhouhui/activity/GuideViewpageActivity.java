/*
 * Shows a three-page intro pager with a row of three indicator dots beneath it. onCreate inflates
 * the dots, then initIndicators maps each child to an ImageView and marks dot 0 current by
 * disabling it. The pager's adapter serves three prebuilt fragments, and each page selection calls
 * selectIndicator, which swaps which dot is disabled and updates currentIndex.
 */
package com.valvato.wzhouhui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.fragment.GuideFirstFragment;
import com.valvato.wzhouhui.fragment.GuideSecondFragment;
import com.valvato.wzhouhui.fragment.GuideThirdFragment;
import com.valvato.wzhouhui.logic.widget.ViewPagerSelf;

import java.util.ArrayList;

public class GuideViewpageActivity extends BaseFragmentActivity {
	private ViewPagerSelf viewPager;
	ArrayList<Fragment> pages;
	int initialIndex=0;
	private ImageView[] indicatorViews;
	/**
	 * Index of the dot currently shown as disabled, matching the selected page.
	 */
	private int currentIndex; // 0为第一个
	private LinearLayout indicatorLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, as the framework requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.guide_pager);
		this.viewPager = (ViewPagerSelf) this.findViewById(R.id.viewpagerself);
		indicatorLayout=(LinearLayout) findViewById(R.id.indictor);
		// The count of three must match both the three pages and the three-slot indicator array.
		for (int i = 0; i < 3; i++) {// 给指示器设置指示点
			View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.guide_board_role, null);
			indicatorLayout.addView(view);
		}
		// Runs after the dots are added because it reads them back by child index and casts each
		// to ImageView.
		this.initIndicators(indicatorLayout); // 设置指示点
		
		pages=new ArrayList<Fragment>();
		pages.add(new GuideFirstFragment());
		pages.add(new GuideSecondFragment());
		pages.add(new GuideThirdFragment());
		
		FragmentManager fm = getSupportFragmentManager();
		// The adapter returns the prebuilt fragment at each position instead of creating a new
		// one.
		viewPager.setAdapter(new FragmentStatePagerAdapter(fm) {

			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public Fragment getItem(int position) {
				return pages.get(position);
			}
		});
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				selectIndicator(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	private Handler pageHandler = new Handler() {

	};
	
	/**
	 * A disabled dot marks the current page; all dots start enabled and then dot 0 is disabled.
	 */
	private void initIndicators(LinearLayout indicatorLayout) {
		indicatorViews = new ImageView[3];
		for (int i = 0; i < 3; i++) {
			indicatorViews[i] = (ImageView) indicatorLayout.getChildAt(i);
			indicatorViews[i].setEnabled(true);
		}
		this.currentIndex = 0;
		indicatorViews[this.currentIndex].setEnabled(false);

	}
	
	/**
	 * 选择当前的指示点
	 */
	private void selectIndicator(int index) {
		// Reselecting the current page returns early with the dot states unchanged.
		if (index<0||index>3||this.currentIndex==index) {
			return;
		}
		
		// E.g. from page 0 to 1, dot 1 is disabled, dot 0 re-enabled and currentIndex becomes 1.
		indicatorViews[index].setEnabled(false);
		indicatorViews[this.currentIndex].setEnabled(true);
		this.currentIndex = index;
	}



}

/*
 * Runs a four-page guide in a ViewPagerSelf with a row of three indicator images; the indicator
 * for the current position is disabled and the others enabled. selectIndicator moves that disabled
 * state, and the adapter and page listener are both given this activity.
 */
package com.valvato.wzhouhui.ui.guide;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valvato.wzhouhui.R;

import java.util.ArrayList;

public class GuideViewpageActivity extends FragmentActivity {

	ArrayList<Fragment> pages;
	ViewPagerSelf pager;
	LinearLayout indicatorLayout;
	ImageView indicators[];
	int currentPage;
	int selected = 0;
	Handler handler = new GuideHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_pager);
		pager = (ViewPagerSelf) findViewById(R.id.viewpagerself);
		indicatorLayout = (LinearLayout) findViewById(R.id.indictor);

		// Each inflated guide_board_role root is later cast to ImageView, so that layout's root
		// must be an ImageView.
		int indiNumber = 3;
		for (int i = 0; i < indiNumber; i++) {
			indicatorLayout.addView(LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.guide_board_role, null));
		}

		indicators = new ImageView[indiNumber];
		for (int j = 0; j < indiNumber; j++) {
			indicators[j] = (ImageView) indicatorLayout.getChildAt(j);
			indicators[j].setEnabled(true);
		}
		currentPage = 0; // 记录当前选中位置
		// A disabled indicator marks the selected position; page 0 starts selected.
		indicators[currentPage].setEnabled(false);

		pages = new ArrayList<Fragment>();
		pages.add(new GuidePageOne()); // 0
		pages.add(new GuidePageTwo()); // 1
		pages.add(new GuidePageThree()); // 2
		pages.add(new GuidePageFour()); // 3

		FragmentManager fragmentManager = getSupportFragmentManager();

		GuidePagerAdapter adapter = new GuidePagerAdapter(this,
				fragmentManager);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new GuidePageListener(this));

	}

	// Marks the indicator at the given position as the selected one
	static void selectIndicator(GuideViewpageActivity activity, int position) {
		// Positions outside 0..2 and the already current position change nothing, so with four
		// pages, selecting page 3 leaves the indicator for the previous page marked.
		if (position >= 0 && position < activity.indicators.length
				&& activity.currentPage != position) {
			activity.indicators[position].setEnabled(false);
			activity.indicators[activity.currentPage].setEnabled(true);
			activity.currentPage = position;
		}
	}
}

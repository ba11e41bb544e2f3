/*
 * Shows a swipeable pager of images from the "image_urls" string array extra, with one
 * ImageFragments page per URL and a text indicator below it. It starts at the "image_index" extra,
 * or at the position saved under "STATE_POSITION" when the activity is recreated. On save it
 * writes the pager's current position back under that key. The indicator is formatted from
 * viewpager_indicator with a 1-based page number and the page count, and is refreshed on each
 * selected page.
 */
package com.valvato.wzhouhui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.fragment.ImageFragments;
import com.valvato.wzhouhui.logic.widget.HackyViewPager;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class ImagePagerActivity extends BaseFragmentActivity {

	private int currentIndex;
	private HackyViewPager pager;
	private TextView indicator;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		currentIndex = getIntent().getIntExtra("image_index", 0);
		String[] imgs = getIntent().getStringArrayExtra("image_urls");
		pager = (HackyViewPager) findViewById(R.id.pager);
		ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(),imgs);
		pager.setAdapter(pagerAdapter);
		indicator = (TextView) findViewById(R.id.indicator);
		
		// Initially shows page 1 with the adapter's count, which is 0 when the URL extra is
		// absent.
		CharSequence text = getString(R.string.viewpager_indicator, 1, pager.getAdapter().getCount());
        indicator.setText(text);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				CharSequence text = getString(R.string.viewpager_indicator, position + 1, pager.getAdapter().getCount());
	            indicator.setText(text);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});

		// A saved position overrides the intent index, so recreation returns to the page last
		// viewed.
		if (savedInstanceState != null) {
			currentIndex = savedInstanceState.getInt("STATE_POSITION");
		}
		pager.setCurrentItem(currentIndex);
	}
	
	/**
	 * FragmentStatePagerAdapter destroys off-screen page fragments and keeps only their saved
	 * state, which limits memory when there are many images.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public String[] imageUrls;
		public ImagePagerAdapter(FragmentManager fm, String[] imageUrls) {
			super(fm);
			this.imageUrls = imageUrls;
		}

		@Override
		public int getCount() {
			// A missing URL array gives zero pages, so getItem is never called.
			return imageUrls == null ? 0 : imageUrls.length;
		}

		@Override
		public Fragment getItem(int position) {
			return ImageFragments.newInstance(imageUrls[position]);
		}

	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Uses the same key that onCreate reads back.
		outState.putInt("STATE_POSITION", pager.getCurrentItem());
	}

	/**
	 * Performs the same indicator update as the anonymous listener, reading the activity's pager
	 * and indicator fields, wrapped in trace calls.
	 */
	static class IndicatorPageListener
	        implements ViewPager.OnPageChangeListener
	{
	  final ImagePagerActivity activity;

	  IndicatorPageListener(ImagePagerActivity activity) {
	    this.activity = activity;
	  }

	  @Override
	  public void onPageScrollStateChanged(int state) {}

	  @Override
	  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	  @Override
	  public void onPageSelected(int position)
	  {
	    NBSEventTraceEngine.onPageSelectedEnter(position, this);
	    // Adding 1 makes the first page read as 1 of the count, not 0.
	    String str = activity.getString(R.string.viewpager_indicator, new Object[] { Integer.valueOf(position + 1), Integer.valueOf(activity.pager.getAdapter().getCount()) });
	    activity.indicator.setText(str);
	    NBSEventTraceEngine.onPageSelectedExit(position);
	  }
	}
}

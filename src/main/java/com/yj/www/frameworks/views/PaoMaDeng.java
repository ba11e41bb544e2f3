/*
 * A banner carousel: setPaomadeng takes a list of image addresses, builds one indicator dot per
 * address, and sets a pager adapter that loads each address into a page through the shared image
 * loader. It then starts a loop that advances one page every 3 seconds. Selecting a page relights
 * the matching dot and reports the position and count to the listener. The address list is shared
 * by the adapter and the auto-scroll loop. isCycled, atEnd and autoScrolling decide whether the
 * loop wraps, stops or is started again.
 */
package com.yj.www.frameworks.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.yj.www.frameworks.R;
import com.yj.www.frameworks.app.ImageLoaderHolder;
import com.yj.www.frameworks.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 图片轮播控件，带指示点
 */
public class PaoMaDeng extends RelativeLayout {

	private static Logger logger = new Logger(PaoMaDeng.class);
	
	/**
	 * Copy of the addresses from the last setPaomadeng; the adapter holds the same list, and the
	 * scroll loop reads its size.
	 */
	private List<String> titles;
	
	/**
	 * Indicator dots in page order, so a pager position indexes directly into this list.
	 */
	private List<View> itemViews;

	private ViewPager viewPager;
	
	private LinearLayout indicatorLayout;
	
	private PaoMaDeng.OnItemChangedListener itemChangedListener;
	
	/**
	 * True makes the loop jump from the last page back to the first; false ends the loop at the
	 * last page.
	 */
	private boolean isCycled = true;
	
	/**
	 * atEnd is set once a non-cycling loop reaches the last page; autoScrolling is true while a
	 * step is scheduled, so repeated setPaomadeng calls do not start a second loop.
	 */
	private boolean atEnd = false;
	private boolean autoScrolling = false;
	
	public PaoMaDeng(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.lib_common_views_paomadeng, this);
		this.viewPager = (ViewPager) this.findViewById(R.id.lib_common_views_paomadeng_container);
		this.indicatorLayout = (LinearLayout) this.findViewById(R.id.lib_common_views_paomadeng_bottom);
	}
			
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	public void setIsCycled(boolean isCycled) {
		this.isCycled = isCycled;
	}

	public void setOnCurrentItemChangedListener(OnItemChangedListener listener) {
		this.itemChangedListener = listener;
	}
	/**
	 * 设置图片地址数据
	 * @param titles
	 */
	public void setPaomadeng(String[] titles) {
		// A null array throws here, inside Arrays.asList.
		this.titles = new ArrayList(Arrays.asList(titles));
		// Removes the previous dots so that repeated calls do not pile up indicators.
		if (this.itemViews != null) {
			for (View oldIndicator : this.itemViews) {
				this.indicatorLayout.removeView(oldIndicator);
			}
		}
		this.itemViews = new ArrayList<View>();

		for (int i = 0, t = titles.length; i < t; i++) {
			ImageView indicatorImg = new ImageView(getContext());
			indicatorImg.setBackgroundResource(R.drawable.lib_common_views_paomadeng);
			// The pager starts at item 0, so the first dot is lit here rather than by a page
			// callback.
			if (i == 0) {
				indicatorImg.setBackgroundResource(R.drawable.lib_common_views_paomadeng1);
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// These sizes and margins are raw pixels, not density-scaled units.
			params.width = 10;
			params.height = 10;
			params.setMargins(5, 0, 5, 0);
			indicatorImg.setLayoutParams(params);

			this.indicatorLayout.addView(indicatorImg);
			this.itemViews.add(indicatorImg);
		}

		// An empty address or a failed load shows the error drawable; RGB_565 uses 2 bytes per
		// pixel; new images fade in over 300 ms.
		DisplayImageOptions displayOption = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.lib_common_img_error)
				.showImageOnFail(R.drawable.lib_common_img_error)
				.resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();

		BannerAdapter bannerAdapter = new BannerAdapter(this.getContext(), this.titles, displayOption);
		this.viewPager.setAdapter(bannerAdapter);
		this.viewPager.setCurrentItem(0);
		// Set after moving to item 0; the first dot was already lit in the loop above.
		this.viewPager.setOnPageChangeListener(new PageChangeListener());
		// Starts the loop only when no step is scheduled.
		if (!this.autoScrolling) {
			startAutoScroll();
		}
	}
	
	/**
	 * Keeps the image and spinner of one inflated page so that the asynchronous load callbacks can
	 * reach them.
	 */
	private static class ItemHolder {
		ImageView image;
		ProgressBar loading;
		
		public ItemHolder(View view) {
			this.image = (ImageView) view.findViewById(R.id.lib_common_views_paomadeng_item_img_iv);
			this.loading = (ProgressBar) view.findViewById(R.id.lib_common_views_paomadeng_item_loading_pb);
		}
	}
	
	/**
	 * 广告条适配器
	 *
	 */
	private class BannerAdapter extends PagerAdapter {

		private LayoutInflater inflater;
		
		private Context context;
		
		private DisplayImageOptions displayOptions;
		
		private List<String> items;
			
		public BannerAdapter(Context context, List<String> items, DisplayImageOptions displayOption) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.items = items;
			this.displayOptions = displayOption;
		}

		public Context getContext2() {
			return context;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
							
			// Inflated without attaching, then added by hand below, as PagerAdapter expects
			// instantiateItem to add its own view.
			View itemView = inflater.inflate(R.layout.lib_common_views_paomadeng_item, container, false);
			final ItemHolder holder = new ItemHolder(itemView);
			String item = items.get(position);
			
			// The callbacks only toggle this page's spinner: it is shown on start and hidden on
			// complete, failure or cancel.
			ImageLoaderHolder.getImageLoader(getContext2()).displayImage(item, holder.image, displayOptions,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							logger.debug("onLoadingStarted...");
							holder.loading.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							logger.debug("onLoadingFailed...");
							holder.loading.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							logger.debug("onLoadingComplete...");
							holder.loading.setVisibility(View.GONE);
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							logger.debug("onLoadingCancelled...");
							holder.loading.setVisibility(View.GONE);
						}
					}
			);
							
			container.addView(itemView, 0);
			
			return itemView;
		}

		/**
		 * The key object returned by instantiateItem is the page view itself, which is why
		 * removeView and isViewFromObject can use it directly.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * One page per address with no extra wrap pages, so cycling is a jump from the last page
		 * back to page 0.
		 */
		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}


	}
	
	/**
	 * Page改拨拉
	 *
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		/**
		 * Clears every dot, then lights the one at position; position must stay within itemViews,
		 * which has the same length as the adapter's list.
		 */
		@Override
		public void onPageSelected(int position) {
			NBSEventTraceEngine.onPageSelectedEnter(position, this);
			if (PaoMaDeng.this.itemChangedListener != null) {
				PaoMaDeng.this.itemChangedListener.onItemChanged(position, PaoMaDeng.this.itemViews.size());
			}
			
			// 取消所有指示灯亮起
			for (View indicatorImg : PaoMaDeng.this.itemViews) {
				indicatorImg.setBackgroundResource(R.drawable.lib_common_views_paomadeng);
			}
			PaoMaDeng.this.itemViews.get(position).setBackgroundResource(R.drawable.lib_common_views_paomadeng1);
			NBSEventTraceEngine.onPageSelectedExit(position);
		}
		

	}
	
	/**
	 * 每隔3秒自动切换到下一个item
	 */
	private void startAutoScroll() {
		logger.debug("arroundItem");
		this.autoScrolling = true;
		// Each run schedules the next one after 3000 ms, so one chain of posted steps drives the
		// whole loop.
		this.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Example with 3 pages: on page 0 or 1 it moves forward by one; on page 2 it goes
				// to 0 when cycling, and otherwise sets atEnd, clears autoScrolling and returns
				// without scheduling again.
				if (PaoMaDeng.this.isCycled == true || PaoMaDeng.this.atEnd == false) {
					// 是否循环
					int position = PaoMaDeng.this.viewPager.getCurrentItem();
					// With an empty list, size minus 1 is -1, so any position takes this branch.
					if (position < 0 || position >= PaoMaDeng.this.titles.size() - 1 ) {
						if (PaoMaDeng.this.isCycled == true) {
							position = 0;
						} else {
							PaoMaDeng.this.atEnd = true;
							PaoMaDeng.this.autoScrolling = false;
							return;
						}
					} else {
						position++;
						PaoMaDeng.this.atEnd = false;
					}		
					
					PaoMaDeng.this.viewPager.setCurrentItem(position);
					
					startAutoScroll();
				}
				
			}
		}, 3000);
	}
	

	public static interface OnItemChangedListener {
		void onItemChanged(int position, int size);
	}
}

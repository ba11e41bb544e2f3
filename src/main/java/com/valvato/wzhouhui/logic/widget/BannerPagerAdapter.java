/*
 * Shows a fixed list of prebuilt banner page views in a ViewPager and loads each page's image from
 * the "head_img" field of the advert at the same position. When an image first arrives, the image
 * view is rescaled to the image's aspect ratio and the outer container is grown to screen width at
 * that ratio. Positions that grew the container are recorded so later instantiations skip
 * reloading them. Tapping a page opens a full-screen image pager over imageUrls at that index.
 * Because getItemPosition returns POSITION_NONE, notifyDataSetChanged makes the pager rebuild
 * every page.
 */
package com.valvato.wzhouhui.logic.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.CommonUtils;
import com.valvato.wzhouhui.activity.ImagePagerActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class BannerPagerAdapter extends PagerAdapter {
	private List<View> pageViews;
	/**
	 * Outer layout that is stretched to fit the loaded banner; when null, only the image view
	 * itself is resized.
	 */
	private LinearLayout container;
	private Activity activity;
	/**
	 * 280dp converted to pixels once, then passed as the target width to applyHeightRatio for
	 * every page.
	 */
	private int targetWidth;
	JSONArray adverts;
	String[] imageUrls;

	/**
	 * Positions whose final image set the container size; instantiateItem does not request these
	 * again.
	 */
	private ArrayList<Integer> loadedPositions;

	public BannerPagerAdapter(Activity activity, LinearLayout container, List<View> pageViews, JSONArray adverts, String[] imageUrls) {
		this.activity = activity;
		this.container = container;
		this.pageViews = pageViews;
		this.adverts = adverts;
		this.imageUrls = imageUrls;

		this.targetWidth = CommonUtils.dipToPx(activity, 280.0F);
		loadedPositions = new ArrayList<>();
	}

	@Override
	public int getCount() {
		// The count comes from pageViews, so adverts must have an entry for each page or that
		// page's setup fails inside the try below.
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so identity comparison is
		// enough.
		return (view == object);
	}

	@Override
	public void destroyItem(View pager, int position, Object object) {
		((ViewPager) pager).removeView(pageViews.get(position));
	}

	private void openImagePager(int position, String[] imageUrls) {
		Intent intent = new Intent(activity, ImagePagerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("image_urls", imageUrls);
		intent.putExtra("image_index", position);
		activity.startActivity(intent);
	}

	@Override
	public Object instantiateItem(View pager, final int position) {
		((ViewPager) pager).addView(pageViews.get(position), 0);
		final View imageLayout = pageViews.get(position);

		try {
			final String pageUrl = this.adverts.optJSONObject(position).optString("head_img");
			final DraweeView ivImage = (DraweeView) imageLayout.findViewById(R.id.ivAdvertise);

			// Only positions not yet recorded start a load; a recorded page keeps whatever image
			// its view already holds.
			if (!loadedPositions.contains(position)) {
				ivImage.loadImageWithListener(pageUrl, new BaseControllerListener() {
					@Override
					public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
						applyFinalImage(id, (ImageInfo) imageInfo, animatable);
					}

					@Override
					public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
						applyIntermediateImage(id, (ImageInfo) imageInfo);
					}

					@Override
					public void onFailure(String id, Throwable throwable) {
					}

					public void applyIntermediateImage(String id, @Nullable ImageInfo imageInfo) {
					}

					public void applyFinalImage(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
						// Without image info there are no dimensions to scale from, so nothing is
						// resized.
						if (imageInfo == null) {
							return;
						}
						try {
							ivImage.applyHeightRatio(imageInfo.getWidth(), imageInfo.getHeight(), targetWidth);

							if (container != null) {
								ViewGroup.LayoutParams lp = container.getLayoutParams();
								int width = CommonUtils.getScreenWidth(activity);
								// Multiplying before dividing by a Double keeps the ratio
								// fractional; e.g. screen 1080 px, image 750x300: 1080*300/750.0 =
								// 432.
								int height = (int) (width * imageInfo.getHeight() / Double.valueOf(imageInfo.getWidth()));
								// The container only grows. If it is already taller, nothing
								// changes and the position is not recorded, so it is loaded again
								// next time.
								if (lp.height <= height) {
									lp.width = width;
									lp.height = height;
									container.setLayoutParams(lp);

									loadedPositions.add(position);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

			// The listener is set on every instantiation and captures this position as the start
			// index.
			ivImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					openImagePager(position, imageUrls);
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		} catch (Exception e) {
			// Any failure, such as a missing advert entry or image view, is only logged; the page
			// is still returned.
			e.printStackTrace();
		}
		return imageLayout;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}

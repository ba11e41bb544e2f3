/*
 * Backs a ViewPager of banner images taken from a RecommendHead; each page loads its image through
 * DraweeView and opens the banner's link on tap. The constructor pads the banner list in place,
 * with a copy of the last banner in front and one of the first at the end, and all counts and
 * lookups use that padded list. Page views are inflated and bound once per position and kept in
 * viewCache, so returning to a page reuses its view. When an image finishes loading, the pager's
 * height grows to fit it at full screen width.
 */
package com.valvato.wzhouhui.modelZone.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.AnalyticsHelper;
import com.valvato.wzhouhui.logic.util.CommonUtils;
import com.valvato.wzhouhui.logic.util.DebugLog;
import com.valvato.wzhouhui.logic.widget.DraweeView;
import com.valvato.wzhouhui.modelZone.bean.RecommendHead;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.HashMap;

public class RecommendBannerAdapter extends PagerAdapter {

    private RecommendHead banners;
    private ViewPager viewPager;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Keyed by page position; entries are never removed, so each position is bound only once for
     * the adapter's life.
     */
    private HashMap<Integer, View> viewCache = new HashMap<>();

    public RecommendBannerAdapter(Context context, RecommendHead recommendHead, ViewPager viewPager) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        banners = recommendHead;
        this.viewPager = viewPager;
        int bannerSize = getBannerCount();
        // The list counts as already padded when element 0 equals element size-2 under
        // Banner.equals. For example [A, B, C] becomes [C, A, B, C, A]; building again on that
        // list finds C at 0 and at 3, so it is not padded twice. A single banner is never padded.
        boolean bannerFixed = bannerSize > 2 && recommendHead.getBanners().get(0).equals(recommendHead.getBanners().get(bannerSize - 2));
        if (bannerSize > 1 && !bannerFixed) {
            RecommendHead.Banner firstBanner = recommendHead.getBanners().get(0);
            RecommendHead.Banner lastBanner = recommendHead.getBanners().get(bannerSize - 1);
            recommendHead.getBanners().add(0, lastBanner);
            recommendHead.getBanners().add(firstBanner);
        }
    }

    @Override
    public int getCount() {
        // Includes the two padded entries, so three banners give five pages.
        return getBannerCount();
    }

    public int getBannerCount() {
        return banners != null && banners.getBanners() != null ? banners.getBanners().size() : 0;
    }

    public RecommendHead.Banner getBanner(int position) {
        return banners.getBanners().get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A cached view is added back without binding again; only a newly inflated view gets its
        // banner bound.
        View view = viewCache.get(position);
        if (view == null) {
            view = inflater.inflate(R.layout.item_zone_recommend_tab_banner, container, false);
            viewCache.put(position, view);
            bindBanner(view, getBanner(position));
        }
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view from the container but keeps it cached for reuse.
        View view = viewCache.get(position);
        if (view != null) {
            container.removeView(view);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed when notifyDataSetChanged is
        // called.
        return POSITION_NONE;
    }

    private void bindBanner(View layout, final RecommendHead.Banner banner) {
        final DraweeView iconView = (DraweeView) layout.findViewById(R.id.iv_icon);
        BaseControllerListener listener = new BaseControllerListener() {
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
                if (imageInfo != null) {
                    int width = imageInfo.getWidth();
                    int height = imageInfo.getHeight();
                    int screenWidth = CommonUtils.getCachedScreenWidth(context);
                    iconView.applyHeightRatio(width, height, screenWidth);

                    // The height the image needs at full screen width; the division is done in
                    // double before truncating. For example a 750 by 300 image on a 1080 pixel
                    // wide screen needs 432.
                    int newHeight = (int) (screenWidth * height / Double.valueOf(width));
                    ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
                    // The pager only grows, so it ends as tall as the tallest banner loaded so
                    // far; a shorter image leaves the height as it is.
                    if (lp.height < newHeight) {
                        lp.width = screenWidth;
                        lp.height = newHeight;
                        viewPager.setLayoutParams(lp);
                        DebugLog.logValue("setBannersetBanner:" + width + ", " + height + ", " + lp.width + ", " + lp.height);
                    }

                    iconView.setRatioFromDimensions(lp.width,lp.height);
                }
            }


        };
        iconView.loadImageWithListener(banner.getIconUrl(), listener);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                //数据统计
                AnalyticsHelper.trackEvent(context, "五洲圈（社区）", "推荐-banner");
                // Records the tap first, then opens the banner's action type, title and value
                // through CommonUtils.openLink.
                CommonUtils.openLink(context,banner.getActionType(), banner.getActionTitle(), banner.getActionValue());
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }


}

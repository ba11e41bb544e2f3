/*
 * Feeds the banner ViewPager and prepares its item list for looped paging. The constructor pads
 * the list through data.getItems() by adding the last item at the front and the first item at the
 * end. Each page is inflated and bound once per position and kept in a map; later calls re-add the
 * stored view, and destroying a page only detaches it. When a page's image finishes loading, its
 * size is used to grow the shared ViewPager to the image's aspect ratio at screen width, and the
 * image is then fitted to the pager's bounds.
 */
package com.valvato.wzhouhui.modelHome.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.AnalyticsHelper;
import com.valvato.wzhouhui.logic.util.CommonUtils;
import com.valvato.wzhouhui.logic.util.DebugLog;
import com.valvato.wzhouhui.logic.widget.DraweeView;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadBanner;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.HashMap;

/**
 * Tab页面-head-Banner适配器
 */
public class BannerPagerAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    private Context context;
    private BeanHeadBanner data;
    private HashMap<Integer, View> views = new HashMap<>();
    private ViewPager viewPager;

    public BannerPagerAdapter(Context context, BeanHeadBanner data, ViewPager viewPager) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.viewPager = viewPager;

        //无限轮播: 多于1张时首尾各补一张; 首张与倒数第2张相同时视为已补过
        int bannerCount = getBannerCount();
        // Detects a list that was already padded. [A,B,C] becomes [C,A,B,C,A]; index 0 (C) then
        // equals index size-2 (C). The check only runs with more than two items and relies on the
        // item type's equals.
        boolean dataWasDithered = bannerCount > 2 && data.getItems().get(0).equals(data.getItems().get(bannerCount - 2));
        // A single banner is left as is; with two items, [A,B] becomes [B,A,B,A].
        if (bannerCount > 1 && !dataWasDithered) {
            BeanHeadBanner.Item firstData = data.getItems().get(0);
            BeanHeadBanner.Item lastData = data.getItems().get(bannerCount - 1);
            data.getItems().add(0, lastData);
            data.getItems().add(firstData);
        }
    }

    @Override public int getCount() {
       // Counts the padded list, so the pager sees the two extra edge pages as well.
       return getBannerCount();
    }


    public int getBannerCount() {
        return data != null && data.getItems() != null ?
                data.getItems().size() :
                0;
    }


    public BeanHeadBanner.Item getItemAt(int position) {
        return data.getItems().get(position);
    }

    @Override public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override public Object instantiateItem(ViewGroup container, int position) {
        // Views are cached by position and never evicted, so each position is inflated and its
        // image requested only once.
        View pageView = views.get(position);
        if(pageView == null){
            pageView = inflater.inflate(R.layout.item_home_tab_banner, container, false);
            views.put(position, pageView);
            bindBanner(pageView, getItemAt(position), position);
        }
        // Index 0 places the page below the container's existing children.
        container.addView(pageView, 0);
        return pageView;
    }

    @Override public void destroyItem(ViewGroup container, int position, Object object) {
        // The view stays in the cache after removal, so re-adding it later does not reload its
        // image.
        View pageView = views.get(position);
        if(pageView != null){
            container.removeView(pageView);
        }
    }

    @Override public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged; the cache then
        // hands back the same views.
        return POSITION_NONE;
    }


    private void bindBanner(View view, final BeanHeadBanner.Item item, final int position) {
        final DraweeView icon = (DraweeView) view.findViewById(R.id.iv_icon);
        BaseControllerListener controllerListener = new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
                applyFinalImage(id, (ImageInfo) imageInfo, animatable);
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
                applyIntermediateImage(id, (ImageInfo) imageInfo);
            }

            public void applyFinalImage(final String id,
                                        @Nullable final ImageInfo imageInfo,
                                        @Nullable Animatable animatable) {
                // With no image info nothing is resized, and the pager keeps its current size.
                if (imageInfo != null) {
                    int w = imageInfo.getWidth();
                    int h = imageInfo.getHeight();
                    int screenWidth = CommonUtils.getCachedScreenWidth(context);
                    icon.applyHeightRatio(w, h, screenWidth);

                    //按图片比例加高viewpager
                    int parentWidth = screenWidth;
                    // Height at screen width that keeps the image's aspect ratio: a 750x300 image
                    // on a 1080 px screen gives 1080*300/750.0 = 432. The Double divisor keeps the
                    // division from being integer division.
                    int height = (int) (parentWidth * h / Double.valueOf(w));
                    ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
                    // The pager only grows: a shorter image leaves the height set by a taller one,
                    // so pages share the tallest height seen so far.
                    if (layoutParams.height < height) {
                        layoutParams.width = parentWidth;
                        layoutParams.height = height;
                        viewPager.setLayoutParams(layoutParams);
                        DebugLog.logValue("setBannersetBanner:" + w + ", " + h + ", " + layoutParams.width
                                + ", " + layoutParams.height);
                    }
                    //按viewpager尺寸约束图片比例
                    icon.setRatioFromDimensions(layoutParams.width, layoutParams.height);
                }
            }

            public void applyIntermediateImage(final String id, @Nullable final ImageInfo imageInfo) {
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                // If the load fails, the item's other URL is loaded instead, stretched to fill the
                // view.
                icon.setScaleType(ImageView.ScaleType.FIT_XY);
                icon.setImage(item.getOriUrl());
            }
        };
        icon.loadImageWithListener(item.getIconUrl(), controllerListener);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Positions count the padded list, so with padding the first original banner
                // (position 1) is logged as B2.
                AnalyticsHelper.trackHomeEvent("banner模块", "B" + (position + 1));
                CommonUtils.openLink(context, item.getActionType(), item.getActionTitle(), item.getActionValue());
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }
}

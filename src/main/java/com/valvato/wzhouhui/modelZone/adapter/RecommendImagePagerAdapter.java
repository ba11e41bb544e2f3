/*
 * Pages through the pictures of one RecommendData in a ViewPager; each page is a DraweeView that
 * opens the post's details when tapped. setRecommendData copies the picture URLs and, when there
 * is more than one, pads the list with the last picture in front and the first at the end.
 * Inflated page views are kept per position in viewCache and bound again each time the pager
 * instantiates them. Because getItemPosition returns POSITION_NONE, every page is rebuilt after a
 * data change.
 */
package com.valvato.wzhouhui.modelZone.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.AnalyticsHelper;
import com.valvato.wzhouhui.logic.util.DisplayUtils;
import com.valvato.wzhouhui.logic.widget.DraweeView;
import com.valvato.wzhouhui.model.zone.activity.BbsPostDetailsActivity;
import com.valvato.wzhouhui.modelZone.bean.RecommendData;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.HashMap;

public class RecommendImagePagerAdapter extends PagerAdapter {
    private LayoutInflater inflater;
    private ArrayList<String> images;
    private RecommendData recommendData;
    /**
     * Maps a page position to its inflated view. Entries stay after destroyItem takes the view out
     * of the container, so a position that comes back reuses its view.
     */
    private HashMap<Integer,View> viewCache = new HashMap<>();
    private Context context;


    public RecommendImagePagerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setRecommendData(RecommendData recommendData) {
        if (images == null) {
            images = new ArrayList<String>();
        } else {
            images.clear();
        }
        for(String image : recommendData.getPictures())
            images.add(image);
        this.recommendData = recommendData;
        // 判断图片中是否有重复的，如果有，则无需添加第一张和最后一张
        int size = getImageCount();
        boolean isSecondSameAsFirst = false;
        if (size > 2) {
            String firstUrl = images.get(0);
            String secondToLastUrl = images.get(size - 2);
            isSecondSameAsFirst = firstUrl.equals(secondToLastUrl);
        }

        // Two pictures [A,B] skip the duplicate check and become [B,A,B,A]. A single picture is
        // left unpadded.
        if (size > 1 && !isSecondSameAsFirst) {
            String frontUrl = images.get(0);
            String endUrl = images.get(size - 1);
            images.add(0, endUrl);
            images.add(frontUrl);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return getImageCount();
    }

    public int getImageCount() {
        return images != null ? images.size() : 0;
    }

    /**
     * Indexes the padded list, so after padding, position 0 holds the last original picture.
     */
    public String getPicture(int pos) {
        return images.get(pos);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Views are cached per position and inflated only once. Each time a view is added it is
        // bound to the current picture, so it follows the latest setRecommendData.
        View view = viewCache.get(position);
        if(view==null) {
            view = inflater.inflate(R.layout.item_zone_recommend_image, container, false);
            viewCache.put(position,view);
        }
        bindImageView(view, getPicture(position));
        container.addView(view,0);
        // The view itself is the page key, matching the identity check in isViewFromObject.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the cached view for the position rather than the passed object; both are the
        // same view, and the cache entry is kept for reuse.
        View view = viewCache.get(position);
        if (view != null) {
            container.removeView(view);
        }

    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and re-instantiate every page on
        // notifyDataSetChanged, so new pictures replace the old ones.
        return POSITION_NONE;
    }

    private void bindImageView(View view, String imageUrl) {
        final DraweeView imageView = (DraweeView) view.findViewById(R.id.iv_icon);
        // Every page opens the same post, the pid of recommendData. That field is read at tap
        // time, so a later setRecommendData also changes where existing pages lead.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                AnalyticsHelper.trackEvent(context, "\u4e94\u6d32\u5708\uff08\u793e\u533a\uff09", "\u5e16\u5b50\u8be6\u60c5");
                Intent jumpIntent = new Intent(context, BbsPostDetailsActivity.class);
                jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                jumpIntent.putExtra("pid", recommendData.getPid());
                context.startActivity(jumpIntent);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        imageView.loadImageWithListener(imageUrl, new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable anim) {
                onImageReady(id, (ImageInfo) imageInfo, anim);
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
                onImageIntermediate(id, (ImageInfo) imageInfo);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {

            }

            public void onImageReady(String id, @Nullable ImageInfo imageInfo,
                                     @Nullable Animatable anim) {
                // Once the final image is known, its pixel width and height are passed with the
                // cached screen width to applyHeightRatio. Nothing happens when no image info
                // arrives, and failures and intermediate images are ignored.
                if (imageInfo != null) {
                    int width = imageInfo.getWidth();
                    int height = imageInfo.getHeight();
                    int containerWidth = DisplayUtils.getCachedScreenWidth(context);
                    imageView.applyHeightRatio(width, height, containerWidth);
                }
            }

            public void onImageIntermediate(String id,
                                            @Nullable ImageInfo imageInfo) {

            }
        });
    }
}

/*
 * Pages through images given as path strings, loading each into a DraweeView. setImages copies the
 * list and, for two or more images, puts a copy of the last image in front and of the first at the
 * end; getCount reports this padded size. Page views are cached by position and reused by
 * instantiateItem, while getItemPosition returning POSITION_NONE makes notifyDataSetChanged
 * rebuild every page.
 */
package com.valvato.wzhouhui.modelZone.photo.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.DisplayUtils;
import com.valvato.wzhouhui.logic.widget.DraweeView;

import java.util.ArrayList;
import java.util.HashMap;

public class PhotoPagerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<String> paths;
    private LayoutInflater inflater;
    private HashMap<Integer, View> viewCache;

    public PhotoPagerAdapter(Context activity) {
        this.context = activity;
        inflater = LayoutInflater.from(context);
        viewCache = new HashMap<>();
    }

    public void setImages(ArrayList<String> urls) {
        paths = new ArrayList<>();
        for (String s : urls) {
            paths.add(s);
        }

        int pages = getRealCount();
        boolean pinGalleryd = false;
        // A list whose first entry equals its second-to-last is treated as already padded: [A,B,C]
        // becomes [C,A,B,C,A], and passing that back finds C at index 0 and 3, so it is left
        // unchanged.
        if (pages > 2) {
            if (paths.get(0).equals(paths.get(pages - 2))) {
                pinGalleryd = true;
            }
        }
        // A single image gets no padding; [A,B] becomes [B,A,B,A].
        if (pages > 1 && !pinGalleryd) {
            String firstP = paths.get(0);
            String lastP = paths.get(pages - 1);
            paths.add(0, lastP);
            paths.add(firstP);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return getRealCount();
    }

    public int getRealCount() {
        return paths != null ? paths.size() : 0;
    }

    @Override
    public boolean isViewFromObject(android.view.View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // Views stay in viewCache after destroyItem, so revisiting a position reuses its view; the
        // map holds at most one view per position.
        View itemView = viewCache.get(position);
        if (itemView == null) {
            itemView = inflater.inflate(R.layout.item_zone_imgviewer, null);
            viewCache.put(position, itemView);
        }

        final DraweeView draweeView = (DraweeView) itemView.findViewById(R.id.iv_icon);
        container.addView(itemView, 0);

        // loadImageWithListener is called on every instantiation, whether the view came from the
        // cache or not.
        draweeView.loadImageWithListener(paths.get(position), new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable anim) {
                handleFinalImage(id, (ImageInfo) imageInfo, anim);
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
                handleIntermediateImage(id, (ImageInfo) imageInfo);
            }

            // Failures and intermediate images leave the view as it is.
            @Override
            public void onFailure(String id, Throwable throwable) {
            }

            public void handleFinalImage(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                if (imageInfo != null) {
                    int bmpWidth = imageInfo.getWidth();
                    int bmpHeight = imageInfo.getHeight();

                    // Only the final image's decoded size, with the cached screen width, is passed
                    // to applyHeightRatio.
                    int screenWidth = DisplayUtils.getCachedScreenWidth(context);
                    draweeView.applyHeightRatio(bmpWidth, bmpHeight, screenWidth);
                }
            }

            public void handleIntermediateImage(String id, @Nullable ImageInfo imageInfo) {
            }
        });

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays cached for the next instantiateItem at this position.
        View view = viewCache.get(position);
        if (view != null) {
            container.removeView(view);
        }
    }
}

/*
 * Builds one ImageView per page from a private list of file paths, decoding each picture with the
 * screen width as its size. When there is more than one picture, the pager sees one extra page at
 * each end, and pathAt maps every page back to its picture. getCount and pathAt rely on the same
 * layout, so they must change together.
 */
package com.valvato.wzhouhui.support.widget.imgselector.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvato.wzhouhui.logic.util.BitmapUtils;

import java.util.ArrayList;

/**
 * Pages of local pictures for the preview. With two pictures or more the pager loops: the first page
 * shows the last picture and the last page the first, so there are two pages more than pictures.
 */
public class ImagePagerAdapter extends PagerAdapter {

    private final Context context;
    private ArrayList<String> imagePaths = new ArrayList<String>();

    public ImagePagerAdapter(Context context) {
        this.context = context;
    }

    public void setImagePaths(ArrayList<String> paths) {
        // The caller's list is copied, so later changes to it show up only after another
        // setImagePaths call. Null gives no pages.
        imagePaths = paths == null ? new ArrayList<String>() : new ArrayList<String>(paths);
        notifyDataSetChanged();
    }

    /** Number of pages, the two loop pages included. */
    public int getTotalCount() {
        int size = imagePaths.size();
        // For example, 3 pictures give 5 pages. One picture gives 1 page and none gives 0, with no
        // loop pages.
        return size > 1 ? size + 2 : size;
    }

    @Override
    public int getCount() {
        return getTotalCount();
    }

    /** The picture a page shows. */
    private String pathAt(int position) {
        int size = imagePaths.size();
        if (size > 1) {
            // With 3 pictures, page 0 shows picture 2.
            if (position == 0) {
                return imagePaths.get(size - 1);
            } else if (position == size + 1) {
                return imagePaths.get(0);
            }
            return imagePaths.get(position - 1);
        }
        // With a single picture, the page index and the picture index are the same.
        return imagePaths.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The screen width in pixels is passed to the decoder as the target size.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        imageView.setImageBitmap(BitmapUtils.decodeBitmap(pathAt(position), width));
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page reports as changed, so notifyDataSetChanged rebuilds all pages after new
        // paths are set.
        return POSITION_NONE;
    }
}

/*
 * Maps pager pages onto a list of LoopPagerItem and builds one CustomDraweeView per page, showing
 * the item's image. toDataIndex translates pages to data indexes. Clicks report the data index and
 * the item to the pager's PagerClickListener, which is read at click time.
 */
package com.global.team.library.widget.loopviewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.global.team.library.utils.image.CustomDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of CustomLoopViewPager. With two or more items the last item stands again before the
 * first and the first again after the last, so that the pager can loop: n items give n + 2 pages.
 */
public class LoopPagerAdapter extends PagerAdapter {
    private final CustomLoopViewPager loopViewPager;
    private final List<LoopPagerItem> items = new ArrayList<LoopPagerItem>();

    public LoopPagerAdapter(CustomLoopViewPager loopViewPager) {
        this.loopViewPager = loopViewPager;
    }

    public void setItems(List<? extends LoopPagerItem> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override public int getCount() {
        int size = items.size();
        // Zero or one item gives that many pages, with no extra copies.
        return size > 1 ? size + 2 : size;
    }

    /**
     * The index in the data of the item a page shows.
     */
    private int toDataIndex(int page) {
        int size = items.size();
        if (size <= 1) {
            return page;
        }
        // Example with 3 items and 5 pages: page 0 shows item 2, pages 1 to 3 show items 0 to 2,
        // and page 4 shows item 0.
        if (page == 0) {
            return size - 1;
        }
        if (page == size + 1) {
            return 0;
        }
        return page - 1;
    }

    @Override public Object instantiateItem(ViewGroup container, int position) {
        // The data index, not the page position, is captured, so both copies of an item report the
        // same index.
        final int index = toDataIndex(position);
        final LoopPagerItem item = items.get(index);
        CustomDraweeView imageView = new CustomDraweeView(container.getContext());
        imageView.setImage(item.getImageUrl());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                PagerClickListener listener = loopViewPager.getPagerClickListener();
                if (listener != null) {
                    listener.onPagerClick(index, item);
                }
            }
        });
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * POSITION_NONE makes the pager destroy and rebuild every page after notifyDataSetChanged, so
     * setItems replaces pages built from the old list.
     */
    @Override public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

/*
 * Supplies three fixed feed pages to a ViewPager, each built on demand by PostListViewCreator from
 * the post list that ZoneFeedPresenter holds for that page. Page index p maps to feed number p +
 * 1, so position 0 shows feed 1 and position 2 shows feed 3. Pages are rebuilt rather than kept:
 * destroyItem removes the view, and getItemPosition forces re-instantiation after each data
 * change.
 */
package com.valvato.wzhouhui.modelZone.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.valvato.wzhouhui.modelZone.fragment.ZoneFragment;
import com.valvato.wzhouhui.modelZone.view.PostListViewCreator;
import com.valvato.wzhouhui.modelZone.view.ZoneFeedPresenter;

public class ZonePagerAdapter extends PagerAdapter {

    private ZoneFragment pageFactory;
    private PostListViewCreator recommendSource;
    private ZoneFeedPresenter zoneSource;

    public ZonePagerAdapter(ZoneFragment pageFactory, PostListViewCreator recommendSource, ZoneFeedPresenter zoneSource) {
        this.pageFactory = pageFactory;
        this.recommendSource = recommendSource;
        this.zoneSource = zoneSource;
    }

    @Override
    public int getCount() {
        // Without a view creator there are no pages, so instantiateItem is never called. Otherwise
        // the count is fixed at 3.
        return recommendSource == null ? 0 : 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        switch (position) {
            case 0:
                view = recommendSource.createView(1, zoneSource.getPostList(1));
                break;
            case 1:
                view = recommendSource.createView(2, zoneSource.getPostList(2));
                break;
            case 2:
                view = recommendSource.createView(3, zoneSource.getPostList(3));
                break;
        }
        // Positions outside 0 to 2 would leave view null; getCount keeps positions within that
        // range.
        container.addView(view);
        return view;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object != null) {
            container.removeView((View) object);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is recreated on notifyDataSetChanged, rebuilding its view from the
        // presenter's current list.
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }
}

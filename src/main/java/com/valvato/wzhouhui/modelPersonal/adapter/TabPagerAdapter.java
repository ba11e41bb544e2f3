/*
 * Shows a fixed list of prebuilt views as ViewPager pages, with titles taken from a parallel
 * array. getPageTitle indexes the titles array by page position, so it needs at least as many
 * titles as pages. Each page view is its own key object, so isViewFromObject can compare by
 * identity.
 */
package com.valvato.wzhouhui.modelPersonal.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class TabPagerAdapter extends PagerAdapter {
    private ArrayList<View> pages;
    private String[] titles;

    public TabPagerAdapter(ArrayList<View> pages, String[] titles) {
        this.pages = pages;
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view only; it stays in the list and is added again by instantiateItem.
        container.removeView(pages.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position));
        // The view itself is returned as the page key, which is what the identity check in
        // isViewFromObject matches.
        return pages.get(position);
    }
}

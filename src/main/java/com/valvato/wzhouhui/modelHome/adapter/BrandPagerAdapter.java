/*
 * Splits the brand list into pages of eight and shows each page as a grid inside a ViewPager.
 * getPageItems copies the slice for one page index. instantiateItem inflates each page once,
 * caches it by position, and gives its grid a BrandGridAdapter with that slice and the page index,
 * which the grid uses to number analytics events across pages. getRowCount reports how many rows
 * of four the first page fills.
 */
package com.valvato.wzhouhui.modelHome.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadBrand1;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Tab页面-head- 全部品牌适配器-(ViewPager -Gridview 二级列表)
 */
public class BrandPagerAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    private Context context;
    private BeanHeadBrand1 data;
    private HashMap<Integer, View> views = new HashMap<>();
    private int pageSize = 8;

    public BrandPagerAdapter(Context context, BeanHeadBrand1 data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override public int getCount() {
        int count = 0;
        if (data != null && data.getItems() != null) {
            int total = data.getItems().size();
            // Ceiling division: 17 items give 2 + 1 = 3 pages, 16 give 2, and 0 give 0.
            count = total % pageSize == 0 ? total / pageSize : total / pageSize + 1;
        }
        return count;
    }


    public int getRowCount() {
        // Based on page 0, which is always the fullest page: 8 items give 2 rows, 5 give 2, 3 give
        // 1, and none give 0.
        ArrayList<BeanHeadBrand1.Item> item0 = getPageItems(0);
        int count = 0;
        int total = item0.size();
        int row = 4;//行
        count = total % row == 0 ? total / row : total / row + 1;
        return count;
    }

    public ArrayList<BeanHeadBrand1.Item> getPageItems(int page) {
        ArrayList<BeanHeadBrand1.Item> items = new ArrayList<>();
        if(data != null) {
            ArrayList<BeanHeadBrand1.Item> dataItems = data.getItems();
            int start = pageSize * page;
            int maxSize = pageSize;
            int end = start + maxSize;
            // The loop stops at the list's end, so the last page may be short: with 17 items, page
            // 2 holds only index 16.
            for (int i = start; i < end; i++) {
                if (i >= dataItems.size()) break;
                items.add(dataItems.get(i));
            }
        }
        return items;
    }

    @Override public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override public Object instantiateItem(ViewGroup container, int position) {
        // Pages are cached by position, so each grid and its adapter are built only once.
        View pageView = views.get(position);
        if(pageView == null){
            pageView = inflater.inflate(R.layout.item_home_tab_brand_viewpager, container, false);
            views.put(position, pageView);
            bindPage(pageView, getPageItems(position), position);
        }
        container.addView(pageView,0);
        return pageView;
    }

    @Override public void destroyItem(ViewGroup container, int position, Object object) {
        // The view stays cached after it is detached, so re-adding it later keeps its grid intact.
        View pageView = views.get(position);
        if(pageView != null){
            container.removeView(pageView);
        }
    }

    @Override public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    private void bindPage(View view, ArrayList<BeanHeadBrand1.Item> items, final int index) {
        GridView gridview = (GridView) view.findViewById(R.id.gridview);
        gridview.setAdapter(new BrandGridAdapter(context, items, index));
    }
}

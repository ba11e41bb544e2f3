/*
 * Drives five order-status tabs in a ViewPager, each page being an OrderListPage that is created
 * on first use and cached by position. instantiateItem builds a page the first time, starts its
 * load at once and attaches its view. destroyItem only detaches the view, so a cached page comes
 * back with its content. selectPage cancels loads on every other cached page and schedules a
 * delayed load on the chosen one. destroyAll releases and forgets all pages, and resumeAll
 * refreshes those still cached.
 */
package com.valvato.wzhouhui.modelPersonal.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.mine.activity.OrdersActivity;
import com.valvato.wzhouhui.modelPersonal.orderlist.OrderListPage;

import java.util.ArrayList;
import java.util.HashMap;

public class OrdersPagerAdapter extends PagerAdapter {
    /**
     * Entries stay here after destroyItem; only destroyAll empties the map.
     */
    private HashMap<Integer, OrderListPage> pages = new HashMap<>();
    private OrdersActivity activity;
    private ArrayList<String> titles;

    public OrdersPagerAdapter(OrdersActivity activity) {
        this.activity = activity;
        titles = new ArrayList<>();
        titles.add(activity.getString(R.string.all));
        titles.add(activity.getString(R.string.waiting_payed));
        titles.add(activity.getString(R.string.waiting_sended));
        titles.add(activity.getString(R.string.waiting_received));
        titles.add(activity.getString(R.string.waiting_comment));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void selectPage(int position) {
        pauseOthers(position);
        OrderListPage orderListPage = pages.get(position);
        // Selection schedules the load with a delay of 800, while a newly created page loads with
        // 0; a position with no cached page yet is skipped.
        if (orderListPage != null) orderListPage.loadDelayed(800);
    }

    private void pauseOthers(int position) {
        for (Integer key : pages.keySet()) {
            // The Integer key is unboxed for this comparison, so it matches by value.
            if (key == position) continue;

            OrderListPage orderListPage = pages.get(key);
            if (orderListPage != null) {
                orderListPage.cancelLoad();
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        boolean isNewPage = false;
        OrderListPage page = pages.get(position);
        if (page == null) {
            page = new OrderListPage(activity, position);
            pages.put(position, page);
            isNewPage = true;
        }
        View view = page.getView();
        // Only a newly created page loads here; a cached page brought back keeps its existing
        // content.
        if (isNewPage) page.loadDelayed(0);
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        OrderListPage page = pages.get(position);
        // Only the view is detached; the page object stays cached for its next instantiateItem.
        if (page != null) container.removeView(page.getView());
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every item as changed on notifyDataSetChanged and
        // rebuild it through instantiateItem, which reuses the cached page.
        return POSITION_NONE;
    }

    public void destroyAll() {
        // Walks positions 0 to getCount() - 1, releasing each page found there before the map is
        // cleared.
        for (int i = 0; i < getCount(); i++) {
            OrderListPage page = pages.get(i);
            if (page != null) page.release();
        }
        pages.clear();
    }

    public void resumeAll() {
        for (int i = 0; i < getCount(); i++) {
            OrderListPage page = pages.get(i);
            if (page != null) page.refresh();
        }
    }
}

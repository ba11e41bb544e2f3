/*
 * Supplies one pager page per home tab. Each page is the view of a HomeTabController, created
 * lazily for its position and kept in tabPages until clearTabs. Selecting a tab cancels pending
 * loads on every other controller and schedules a load on the selected one after 800 ms; the first
 * tab instead schedules its load as soon as its page is instantiated. Destroying a page only
 * detaches its view and evicts image caches, so the controller is reused when the tab returns.
 */
package com.valvato.wzhouhui.modelHome.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.logic.util.CommonUtils;
import com.valvato.wzhouhui.modelHome.HomeTabController;
import com.valvato.wzhouhui.modelHome.tab.HomeTabFragment;
import com.valvato.wzhouhui.modelHome.bean.BeanHomeTab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class HomeTabPagerAdapter extends PagerAdapter {


    private HomeTabFragment parentFragment;
    private MainActivity activity;
    private ArrayList<BeanHomeTab> tabs;
    private HashMap<Integer, HomeTabController> tabPages = new HashMap<>();

    public HomeTabPagerAdapter(HomeTabFragment fragment, MainActivity activity, ArrayList<BeanHomeTab> tabs) {
        this.parentFragment = fragment;
        this.activity = activity;
        this.tabs = tabs;
    }

    public HashMap<Integer, HomeTabController> getTabPages() {
        return tabPages;
    }

    public boolean isTabLoaded(int position) {
        HomeTabController controller = tabPages.get(position);
        // A tab whose controller was never created reports false.
        return controller != null ? controller.canGoBack() : false;
    }

    public void pauseTab(int position) {
        // Positions with no controller are ignored.
        HomeTabController controller = tabPages.get(Integer.valueOf(position));
        if (controller != null) {
            controller.goBack();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getTabName();
    }

    @Override
    public int getCount() {
        return tabs == null ? 0 : tabs.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void selectTab(int position) {
        // Other tabs are cancelled before the selected tab is scheduled, so only the selected tab
        // keeps a pending load.
        pauseOtherTabs(position);
        HomeTabController controller = tabPages.get(Integer.valueOf(position));
        if (controller != null) {
            controller.scheduleLoad(800, false);
        }
    }

    private void pauseOtherTabs(int position) {
        Set<Integer> keys = tabPages.keySet();
        // The map is only read during this loop, so iterating its live key set does not change it.
        for (Integer key : keys) {
            if (key.intValue() != position) {
                HomeTabController controller = tabPages.get(key.intValue());
                if (controller != null) {
                    controller.cancelLoad();
                }
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        HomeTabController controller = tabPages.get(position);
        if (controller == null) {
            controller = new HomeTabController(parentFragment, activity, position, tabs.get(position));
            tabPages.put(Integer.valueOf(position), controller);
        }
        View pageView = controller.getView();

        // Only the first tab loads on creation; the others wait for selectTab.
        if (position == 0) {
            controller.scheduleLoad(0, false);
        }

        container.addView(pageView, 0);//设置该View放到最下层
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        HomeTabController controller = tabPages.get(position);
        if (controller != null) {
            container.removeView(controller.getView());
            // Image caches are evicted on every page removal, including pages that are re-added
            // later.
            CommonUtils.evictImageCaches();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager rebuild pages on notifyDataSetChanged; the controllers in tabPages are
        // reused for those positions.
        return POSITION_NONE;
    }

    /**
     * 释放资源
     */
    public void clearTabs() {
        // Each controller is released before the map is cleared, and new controllers are created
        // only when pages are instantiated again.
        for (int i = 0; i < getCount(); i++) {
            HomeTabController controller = tabPages.get(i);
            if (controller != null) {
                controller.release();
            }
        }
        tabPages.clear();
    }
}

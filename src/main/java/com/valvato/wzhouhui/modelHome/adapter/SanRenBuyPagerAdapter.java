/*
 * Supplies the two pages of a ViewPager: a group-buy goods list at position 0 and the user's own
 * group buys at position 1. Each page's controller is built and inflated on first use, then kept
 * in a field. Later instantiations re-add the same view and ask the controller to reload.
 * destroyItem only detaches the view, so controllers and their state survive paging away.
 */
package com.valvato.wzhouhui.modelHome.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.DebugLog;
import com.valvato.wzhouhui.modelHome.PageChosenListener;
import com.valvato.wzhouhui.modelHome.adapter.page.GroupBuyJoinController;
import com.valvato.wzhouhui.modelHome.adapter.page.MyGroupBuyController;

public class SanRenBuyPagerAdapter extends PagerAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Both controllers stay null until their page is first instantiated, and they are never
     * cleared afterwards.
     */
    private GroupBuyJoinController listPage;
    private MyGroupBuyController minePage;
    /**
     * Handed to the "mine" page controller only, which reports page-choice events through it.
     */
    private PageChosenListener listener;


    public SanRenBuyPagerAdapter(Activity activity, PageChosenListener listener) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Page count is fixed; only positions 0 and 1 are handled below.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        DebugLog.logValue("sanrenbuypagerposition:" + position);
        View view = null;
        if (position == 0) { //团购列表页=0
            // Inflation and controller creation happen only once. After that the cached
            // controller's view is reused.
            if (listPage == null) {
                view = inflater.inflate(R.layout.item_home_sanrenbuy_list, container, false);
                listPage = new GroupBuyJoinController(activity, view);
            }
            view = listPage.getView();
            // Runs every time page 0 is instantiated, not just the first time, so returning to the
            // page reloads the goods list.
            listPage.loadGoodsList();
        } else if (position == 1) { //我的团购页=1
            if (minePage == null) {
                view = inflater.inflate(R.layout.item_home_sanrenbuy_mine, container, false);
                minePage = new MyGroupBuyController(activity, view, listener);
            }
            view = minePage.getRootView();
            // Runs every time page 1 is instantiated, so the mine page can refresh when it comes
            // back into view.
            minePage.refreshIfEmpty();
        }
        // Inserted at index 0 of the container. The view itself is returned as the page key, which
        // isViewFromObject compares by identity.
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Finds the view through the cached controller rather than the passed object. Nothing is
        // removed if that page was never created.
        View view = null;
        if (position == 0) {
            if (listPage != null) {
                view = listPage.getView();
            }
        } else if (position == 1) {
            if (minePage != null) {
                view = minePage.getRootView();
            }
        }
        if (view != null) {
            container.removeView(view);
        }
    }

    /**
     * Returns null until position 1 has been instantiated at least once.
     */
    public MyGroupBuyController getMinePage() {
        return minePage;
    }

    @Override
    public int getItemPosition(Object object) {
        // Tells the ViewPager to treat every page as changed, so notifyDataSetChanged destroys and
        // re-instantiates both pages, triggering their reloads.
        return POSITION_NONE;
    }
}

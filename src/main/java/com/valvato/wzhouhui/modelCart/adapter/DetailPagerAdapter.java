/*
 * Feeds a ViewPager with exactly two pages: position 0 is the description page's view and position
 * 1 the review page's view, and both page objects come from the caller. The view itself is
 * returned as the page key, which is why isViewFromObject compares by identity and why destroyItem
 * can remove the key directly.
 */
package com.valvato.wzhouhui.modelCart.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.valvato.wzhouhui.modelCart.goodsdetail2.GoodsDescriptionView;
import com.valvato.wzhouhui.modelCart.goodsdetail2.GoodsDetailPageView;

/**
 * 商品详情页面ViewPager的adapter
 */

public class DetailPagerAdapter extends PagerAdapter {

    private GoodsDescriptionView descriptionPage;

    private GoodsDetailPageView reviewPage;

    /**
     * With this constructor both page fields stay null, and nothing in this class sets them
     * afterwards.
     */
    public DetailPagerAdapter() {
    }

    public DetailPagerAdapter(GoodsDescriptionView descriptionPage, GoodsDetailPageView reviewPage) {
        this.descriptionPage = descriptionPage;
        this.reviewPage = reviewPage;
    }

    @Override
    public int getCount() {
        return 2;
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
                // Each page object supplies its view through getView, so the same view is added
                // again whenever the pager re-instantiates that position.
                view = descriptionPage == null ? null : descriptionPage.getView();
                break;
            case 1:
                view = reviewPage == null ? null : reviewPage.getView();
                break;
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Position is ignored; the view passed back as the key is the one removed.
        if (object != null) {
            container.removeView((View) object);
        }
    }
}

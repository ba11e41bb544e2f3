/*
 * Shows brands in a paged grid with a row of line markers under it. bindData builds a new pager
 * from the bean and sizes its height from the adapter's row count. It then adds one marker per
 * page and registers a listener that gives the selected page's marker the accent color and the
 * others the line color. The listener finds markers by child index, so marker i must stay at
 * position i in the dots layout.
 */
package com.valvato.wzhouhui.modelHome.head;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.DisplayUtils;
import com.valvato.wzhouhui.modelHome.adapter.BrandPagerAdapter;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadBrand1;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.Serializable;

public class BrandOneHolder extends RecyclerView.ViewHolder {
    private RelativeLayout container;
    private ViewPager pager;

    public BrandOneHolder(View itemView) {
        super(itemView);
        container = (RelativeLayout)itemView;
    }

    public void bindData(final Context context, Serializable data){
        LayoutInflater inflater = LayoutInflater.from(context);
        container.removeAllViews();

        // data must be a BeanHeadBrand1; another type throws ClassCastException.
        BeanHeadBrand1 beanHeadBrand1 = (BeanHeadBrand1)data;
        View view = inflater.inflate(R.layout.item_home_head_brand1, null);
        container.addView(view);
        pager = (ViewPager) view.findViewById(R.id.viewpager);
        final LinearLayout dots = (LinearLayout)view.findViewById(R.id.layout_dots);
        BrandPagerAdapter adapter = new BrandPagerAdapter(context, beanHeadBrand1);
        pager.setAdapter(adapter);

        // 重新设置高度
        int rowCount = adapter.getRowCount();
        ViewGroup.LayoutParams layoutParams = pager.getLayoutParams();
        // Each row gets 92 dp, so a row count of 2 sets the pager to 184 dp in pixels.
        layoutParams.height = rowCount * DisplayUtils.dipToPx(context, 92.0F);
        pager.setLayoutParams(layoutParams);

        // 添加小点
        int total = adapter.getCount();
        // One marker per page. Marker 0 starts in the accent color to match the pager's initial
        // page 0.
        for (int i = 0; i < total; i++) {
            View tagLine = inflater.inflate(R.layout.item_other_viewpager_tag_line, pager, false);
            View lineV = tagLine.findViewById(R.id.v_line);
            if (i == 0) {
                lineV.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
            } else {
                lineV.setBackgroundColor(context.getResources().getColor(R.color.background_line));
            }
            dots.addView(tagLine);
        }

        // Listener
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                NBSEventTraceEngine.onPageSelectedEnter(position, this);
                int totalDot = dots.getChildCount();
                for (int i = 0; i < totalDot; i++) {
                    View tagLine = dots.getChildAt(i);
                    View lineV = tagLine.findViewById(R.id.v_line);
                    // position indexes the markers directly because there is exactly one marker
                    // per page.
                    if (i == position) {
                        lineV.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
                    } else {
                        lineV.setBackgroundColor(context.getResources().getColor(R.color.background_line));
                    }
                }
                NBSEventTraceEngine.onPageSelectedExit(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }
}

/*
 * Binds one page of brand tiles into a grid from a slice of items plus the page's index. Each cell
 * holds an icon and a "see more" panel and shows only one of them. Placeholder items show the
 * panel, and a click asks the main activity from the activity stack to open its category screen.
 * Real items show the icon, and a click opens the brand zone screen with the brand's id and name.
 * Cells are recycled through a holder tag, so visibility and the click listener are set again on
 * every call.
 */
package com.valvato.wzhouhui.modelHome.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.ActivityStack;
import com.valvato.wzhouhui.logic.util.AnalyticsHelper;
import com.valvato.wzhouhui.logic.widget.DraweeView;
import com.valvato.wzhouhui.model.category.activity.BrandZoneActivity;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadBrand1;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

/**
 * Gridview-全部品牌-适配器
 */
public class BrandGridAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<BeanHeadBrand1.Item> brands;
    private Context context;
    private int page;

    public BrandGridAdapter(Context context, ArrayList<BeanHeadBrand1.Item> brands, int page) {
        this.context = context;
        this.brands = brands;
        this.page = page;
        this.inflater = LayoutInflater.from(context);
    }

    @Override public int getCount() {
        // A null list gives an empty grid.
        return brands == null ? 0 : brands.size();
    }


    @Override public Object getItem(int position) {
        return getItemAt(position);
    }

    public BeanHeadBrand1.Item getItemAt(int position) {
        return brands.get(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            //这里就需要创建一个布局了
            convertView = inflater.inflate(R.layout.item_home_tab_brand_gridview, parent, false);
            holder.icon = (DraweeView) convertView.findViewById(R.id.iv_icon);
            holder.seeMore = (LinearLayout) convertView.findViewById(R.id.layout_seemore);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final BeanHeadBrand1.Item item = getItemAt(position);
        if (item.isEmptyItem()) {//空项显示"查看更多",点击交给MainActivity处理
            // Both visibilities are set in each branch because a recycled cell may last have shown
            // the other state.
            holder.icon.setVisibility(View.GONE);
            holder.seeMore.setVisibility(View.VISIBLE);
            convertView.setOnClickListener(new View.OnClickListener() {
              @Override public void onClick(View v) {
                  NBSEventTraceEngine.onClickEventEnter(v, this);
                  MainActivity mainActivity = ActivityStack.getMainActivity();
                  // With no main activity on the stack, the click does nothing.
                  if (mainActivity != null) {
                      mainActivity.openCategory();
                  }
                  NBSEventTraceEngine.onClickEventExit();
              }
            });
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.seeMore.setVisibility(View.GONE);
            // An image is requested only when a URL is present; otherwise the icon view is left
            // unchanged.
            if (!TextUtils.isEmpty(item.getIconUrl())){
                holder.icon.setImage(item.getIconUrl());
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // The number runs across pages at eight tiles per page: page 1, position 2 is
                    // logged as P11 (1*8 + 3).
                    AnalyticsHelper.trackHomeEvent("品牌列表模块", "P" + (page *8 +(position + 1)));
                    Intent i = new Intent(context, BrandZoneActivity.class);
                    i.putExtra("brandId", item.getBrandId());
                    i.putExtra("brandName", item.getBrandName());
                    context.startActivity(i);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        return convertView;
    }


    /**
     * Caches the two child views found at inflation so recycled cells skip findViewById.
     */
    private class ViewHolder {
        private DraweeView icon;
        private LinearLayout seeMore;
    }
}

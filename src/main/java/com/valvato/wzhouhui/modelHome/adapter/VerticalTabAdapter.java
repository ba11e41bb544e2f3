/*
 * Backs the grid of image tiles in each section of HeadProgrammeAdapter, which creates one
 * instance per bind from the section's vertical list and row index. getView inflates a tile or
 * reuses one, keeping a VerticalViewHolder in its tag. The holder only loads the item's image at
 * the cached screen width, and no click handling is attached to the tiles.
 */
package com.valvato.wzhouhui.modelHome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.DisplayUtils;
import com.valvato.wzhouhui.logic.widget.DraweeView;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadPrograme1Item;

import java.util.ArrayList;

/**
 * 首页中置码位 - 竖向条目的适配器
 */
public class VerticalTabAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private int programmeIndex;
    private ArrayList<BeanHeadPrograme1Item.ItemVertical> verticalItems;

    public VerticalTabAdapter(Context context, ArrayList<BeanHeadPrograme1Item.ItemVertical> verticals, int index) {
        super();
        this.context = context;
        this.verticalItems = verticals;
        this.programmeIndex = index;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list shows no tiles. getVerticalItem itself has no null or range check, so it
        // relies on the grid asking only for positions below this count.
        return null != verticalItems ? verticalItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getVerticalItem(position);
    }

    public BeanHeadPrograme1Item.ItemVertical getVerticalItem(int index) {
        return verticalItems.get(index);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions and shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VerticalViewHolder holder;
        // Views are looked up only for a new tile; recycled tiles reuse the holder from the tag.
        if (null == convertView) {
            holder = new VerticalViewHolder();
            convertView = inflater.inflate(R.layout.item_home_tab_programe1_listview, parent, false);
            holder.iconView = (DraweeView) convertView.findViewById(R.id.iv_icon);
            convertView.setTag(holder);
        } else {
            holder = (VerticalViewHolder) convertView.getTag();
        }

        //绑定数据
        holder.bind(getVerticalItem(position));

        return convertView;
    }


    private class VerticalViewHolder {
        private DraweeView iconView;

        private void bind(final BeanHeadPrograme1Item.ItemVertical item) {
            String iconUrl = item.getIconUrl();
            int screenWidth = DisplayUtils.getCachedScreenWidth(context);
            // Each tile requests its image at the full cached screen width, the same width used
            // for the section logo.
            iconView.loadPathWithWidth(iconUrl, screenWidth);
        }
    }

}

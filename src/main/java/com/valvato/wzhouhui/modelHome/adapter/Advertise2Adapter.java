/*
 * Turns the items of the second ad-slot bean into cells that show an icon with the item's action
 * title as a caption. Cells are recycled through a holder stored as the view's tag, which keeps
 * both the image view and the text view. bind fills both and sets a click that logs a 1-based
 * analytics label and hands the item's action fields to the shared link handler.
 */
package com.valvato.wzhouhui.modelHome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.AnalyticsHelper;
import com.valvato.wzhouhui.logic.util.CommonUtils;
import com.valvato.wzhouhui.logic.widget.DraweeView;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadAdvertise2;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 广告位2  adapter
 */

public class Advertise2Adapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private BeanHeadAdvertise2 data;

    public Advertise2Adapter(Context context, BeanHeadAdvertise2 data) {
        this.context = context;
        this.data = data;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null bean or a null item list yields zero cells instead of failing.
        return data != null && data.getItems() != null ? data.getItems().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public BeanHeadAdvertise2.Item getItemAt(int position) {
        return data.getItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh view is inflated and tagged, so recycled views always carry a holder with
        // both views already found.
        if (convertView == null) {
            holder = new ViewHolder();
            //这里就需要创建一个布局了
            convertView = inflater.inflate(R.layout.item_home_tab_adver2, parent, false);
            holder.icon = (DraweeView) convertView.findViewById(R.id.iv_icon);
            holder.title = (TextView) convertView.findViewById(R.id.tv_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Runs for every call, so a recycled cell gets the current item's image, caption and click
        // target.
        holder.bind(convertView, getItemAt(position), position);
        return convertView;
    }





    private class ViewHolder {
        private DraweeView icon;
        private TextView title;

        private void bind(View view, final BeanHeadAdvertise2.Item item, final int position) {
            String url = item.getIconUrl();
            // Unlike the first ad slot, no target width is passed here, so the image loads with
            // the view's default sizing.
            icon.setImage(url);
            title.setText(item.getActionTitle());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Position 0 is logged as AD1, and both ad slots log under the same module
                    // name.
                    AnalyticsHelper.trackHomeEvent("广告位模块", "AD" + (position + 1));
                    CommonUtils.handleLinkType(context, item.getActionType(), item.getActionTitle(),
                            item.getActionValue(), item.getBrandId());
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }
}

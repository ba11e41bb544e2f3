/*
 * Shows a grid of brand logos from a list fixed at construction and opens the brand's zone screen
 * when a logo is tapped. getView recycles each cell through a holder kept in the tag and loads the
 * item's icon into the image view. It also attaches a click listener that starts BrandZoneActivity
 * with the brand's id and title.
 */
package com.valvato.wzhouhui.modelCategory.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.widget.DraweeView;
import com.valvato.wzhouhui.model.category.activity.BrandZoneActivity;
import com.valvato.wzhouhui.modelCategory.bean.BeanBrandItem;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

public class BrandLogoAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<BeanBrandItem> items;
    private Context context;

    public BrandLogoAdapter(Context context, ArrayList<BeanBrandItem> items){
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public BeanBrandItem getBrandItem(int position){
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getBrandItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LogoHolder holder = null;
        if (convertView == null) {
            // Inflating against the parent without attaching keeps the layout params from the
            // cell's layout file.
            convertView = inflater.inflate(R.layout.item_category_brand_logos, parent, false);
            holder = new LogoHolder();
            holder.logo = (DraweeView) convertView.findViewById(R.id.iv_logo);
            convertView.setTag(holder);
        } else {
            holder = (LogoHolder) convertView.getTag();
        }
        String icons = getBrandItem(position).getIconImg();
        holder.logo.setImage(icons);
        // A new listener is set on every bind, so a recycled cell opens the brand now at its
        // position rather than the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trace enter and exit calls bracket the handler, so the tap is recorded
                // around the navigation.
                NBSEventTraceEngine.onClickEventEnter(view, this);
                BeanBrandItem item = getBrandItem(position);
                Intent intent = new Intent(context, BrandZoneActivity.class);
                // The zone screen receives the brand under the keys "brandId" and "brandName".
                intent.putExtra("brandId", item.getId());
                intent.putExtra("brandName", item.getTitle());
                context.startActivity(intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        return convertView;
    }

    private class LogoHolder{
        private DraweeView logo;
    }
}

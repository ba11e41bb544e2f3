/*
 * Lists the entries of a brand zone head in a RecyclerView. setItems replaces the list and
 * refreshes it. Each row is inflated from one layout, and a BrandZoneHeadItemHolder is bound to
 * the entry at its position.
 */
package com.valvato.wzhouhui.modelCategory.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelCategory.bean.BeanBrandZoneHeadItem;
import com.valvato.wzhouhui.modelCategory.holder.BrandZoneHeadItemHolder;

import java.util.ArrayList;

public class BrandZoneHeadAdapter extends RecyclerView.Adapter{

    private Context context;
    private ArrayList<BeanBrandZoneHeadItem> items;

    public BrandZoneHeadAdapter(Context context){
        this.context = context;
    }

    public void setItems(ArrayList<BeanBrandZoneHeadItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_category_brand_zone_head_normal, parent, false);
        return new BrandZoneHeadItemHolder(context, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder made here is a BrandZoneHeadItemHolder, so this check only guards the cast.
        if(holder instanceof BrandZoneHeadItemHolder){
            BrandZoneHeadItemHolder itemHolder = (BrandZoneHeadItemHolder) holder;
            itemHolder.bind(items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so the view can be attached before setItems is called.
        return items == null ? 0 : items.size();
    }


}

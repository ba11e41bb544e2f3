/*
 * Feeds a RecyclerView with brand sections. The caller hands in a list through setBrands, which
 * redraws every row. Each row is inflated from one layout and filled by a BrandSectionHolder bound
 * to the brand at that position.
 */
package com.valvato.wzhouhui.modelCategory.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelCategory.bean.BeanBrand;
import com.valvato.wzhouhui.modelCategory.holder.BrandSectionHolder;

import java.util.ArrayList;

public class BrandAdapter extends RecyclerView.Adapter{

    private ArrayList<BeanBrand> brands;
    private Context context;

    public BrandAdapter(Context context){
        this.context = context;
    }

    public void setBrands(ArrayList<BeanBrand> brands) {
        this.brands = brands;
        // The whole list is refreshed, because the new list may differ from the old one in both
        // size and content.
        notifyDataSetChanged();
    }

    public BeanBrand getBrand(int position){
        return brands.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_category_brand, null);
        return new BrandSectionHolder(context, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BrandSectionHolder brandHolder = (BrandSectionHolder) holder;
        brandHolder.bind(getBrand(position));
    }

    @Override
    public int getItemCount() {
        // A null list, as before setBrands is first called, shows no rows instead of failing.
        return brands == null ? 0 : brands.size();
    }
}

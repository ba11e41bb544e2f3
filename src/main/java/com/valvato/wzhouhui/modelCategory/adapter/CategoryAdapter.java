/*
 * Lists categories in a RecyclerView. setCategories replaces the list and refreshes every row.
 * onCreateViewHolder inflates one layout into a CategoryBannerHolder, and onBindViewHolder passes
 * that holder the category at its position through bindData.
 */
package com.valvato.wzhouhui.modelCategory.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelCategory.bean.BeanCategory;
import com.valvato.wzhouhui.modelCategory.holder.CategoryBannerHolder;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter{

    private Context context;
    private ArrayList<BeanCategory> categories;

    public CategoryAdapter(Context context){
        this.context = context;
    }

    public void setCategories(ArrayList<BeanCategory> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    public BeanCategory getCategory(int position){
        return categories.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the row keeps the layout params from
        // its layout file.
        View view = LayoutInflater.from(context).inflate(R.layout.item_category_category, parent, false);
        return new CategoryBannerHolder(context, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds a CategoryBannerHolder.
        CategoryBannerHolder viewHolder = (CategoryBannerHolder) holder;
        viewHolder.bindData(getCategory(position));
    }

    @Override
    public int getItemCount() {
        // There are zero rows while no list has been set.
        return categories == null ? 0 : categories.size();
    }
}

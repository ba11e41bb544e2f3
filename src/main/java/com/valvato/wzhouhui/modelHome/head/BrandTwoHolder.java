/*
 * Renders the second brand block. Each bind clears the container, inflates the grid layout anew,
 * and gives the bean to a BrandListAdapter that fills the grid.
 */
package com.valvato.wzhouhui.modelHome.head;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.widget.NoScrollbarGridView;
import com.valvato.wzhouhui.modelHome.adapter.BrandListAdapter;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadBrand2;

import java.io.Serializable;

public class BrandTwoHolder extends RecyclerView.ViewHolder {
    private RelativeLayout container;
    public BrandTwoHolder(View itemView) {
        super(itemView);
        container = (RelativeLayout)itemView;
    }

    public void bindData(Context context, Serializable data){
        LayoutInflater inflater = LayoutInflater.from(context);
        container.removeAllViews();

        // data must be a BeanHeadBrand2; any other type throws ClassCastException here.
        BeanHeadBrand2 beanHeadBrand2 = (BeanHeadBrand2)data;
        View view = inflater.inflate(R.layout.item_home_head_brand2, null);
        container.addView(view);

        NoScrollbarGridView gvContent = (NoScrollbarGridView) view.findViewById(R.id.gridview);
        BrandListAdapter brandListAdapter = new BrandListAdapter(context, beanHeadBrand2);
        gvContent.setAdapter(brandListAdapter);
    }
}

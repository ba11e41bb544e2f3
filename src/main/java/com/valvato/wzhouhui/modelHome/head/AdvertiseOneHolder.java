/*
 * Renders one advertisement block in the home header. Each bindData call clears the holder's
 * RelativeLayout, inflates a fresh copy of the advert layout into it, and gives the bean to an
 * Advertise1Adapter that fills the grid inside. Nothing is kept between binds, so every rebind
 * rebuilds these views.
 */
package com.valvato.wzhouhui.modelHome.head;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.widget.NoScrollbarGridView;
import com.valvato.wzhouhui.modelHome.adapter.Advertise1Adapter;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadAdvertise1;

import java.io.Serializable;

public class AdvertiseOneHolder extends RecyclerView.ViewHolder {
    private RelativeLayout container;

    public AdvertiseOneHolder(View itemView) {
        super(itemView);
        container = (RelativeLayout)itemView;
    }

    public void bindData(Context context, Serializable data){
        LayoutInflater inflater = LayoutInflater.from(context);
        container.removeAllViews();

        // data must be a BeanHeadAdvertise1; any other type throws ClassCastException here.
        BeanHeadAdvertise1 beanHeadAdvertise1 = (BeanHeadAdvertise1)data;
        // Inflating with a null parent drops the layout root's own layout_ attributes, so the
        // container applies default parameters when the view is added.
        View view = inflater.inflate(R.layout.item_home_head_adver1, null);
        container.addView(view);

        NoScrollbarGridView gvContent = (NoScrollbarGridView) view.findViewById(R.id.gridview);
        Advertise1Adapter adapter = new Advertise1Adapter(context, beanHeadAdvertise1);
        gvContent.setAdapter(adapter);
    }
}

/*
 * Shows the second titled programme grid. The views are inflated once in the constructor and held
 * in final fields. Each bindData sets the title and puts a new ProgrammeTabAdapter on the existing
 * grid.
 */
package com.valvato.wzhouhui.modelHome.head;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.widget.NoScrollbarGridView;
import com.valvato.wzhouhui.modelHome.adapter.ProgrammeTabAdapter;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadPrograme2;

import java.io.Serializable;

public class ProgrammeTwoHolder extends RecyclerView.ViewHolder {
    private RelativeLayout container;
    /**
     * Hides ViewHolder.itemView. Here it is the inflated child, while the inherited field is the
     * container.
     */
    private final View itemView;
    private final TextView titleView;
    private final NoScrollbarGridView gridView;

    public ProgrammeTwoHolder(Context context, View view) {
        super(view);
        container = (RelativeLayout)view;

        LayoutInflater inflater = LayoutInflater.from(context);
        container.removeAllViews();
        // item布局
        itemView = inflater.inflate(R.layout.item_home_head_programe2, null);
        // The lookups below search the inflated view itself, so adding it to the container first
        // does not affect them.
        container.addView(itemView);
        // 标题View
        titleView = (TextView)itemView.findViewById(R.id.tv_programe_title);
        // GridView
        gridView = (NoScrollbarGridView) itemView.findViewById(R.id.gridview);
    }

    public void bindData(Context context, Serializable data){
        // data must be a BeanHeadPrograme2; another type throws ClassCastException.
        BeanHeadPrograme2 beanHeadAdvertise2 = (BeanHeadPrograme2)data;
        // The title is set only when non-empty, so a reused holder keeps its previous title if the
        // new bean has none.
        if (!TextUtils.isEmpty(beanHeadAdvertise2.getTitle())) {
            titleView.setText(beanHeadAdvertise2.getTitle());
        }

        ProgrammeTabAdapter gridAdapter = new ProgrammeTabAdapter(context, beanHeadAdvertise2);
        gridView.setAdapter(gridAdapter);
    }
}

/*
 * Shows a titled programme grid. Here the views are inflated once in the constructor and kept in
 * final fields. bindData then only sets the title and puts a new HeadProgrammeAdapter on the
 * existing grid.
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
import com.valvato.wzhouhui.logic.util.DebugLog;
import com.valvato.wzhouhui.logic.widget.NoScrollbarGridView;
import com.valvato.wzhouhui.modelHome.adapter.HeadProgrammeAdapter;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadPrograme1;

import java.io.Serializable;

public class ProgrammeOneHolder extends RecyclerView.ViewHolder {
    private RelativeLayout container;
    /**
     * Hides ViewHolder.itemView. Inside this class itemView is the inflated child, while the
     * inherited field still refers to the container passed in.
     */
    private final View itemView;
    private final TextView titleView;
    private final NoScrollbarGridView gridView;

    public ProgrammeOneHolder(Context context, View view) {
        super(view);
        // Logs once per holder created, not once per bind.
        DebugLog.logObject("TagTest", (Object) "创建View");
        container = (RelativeLayout)view;

        LayoutInflater inflater = LayoutInflater.from(context);
        container.removeAllViews();
        // item布局
        itemView = inflater.inflate(R.layout.item_home_head_programe1, null);
        // 标题View
        titleView = (TextView)itemView.findViewById(R.id.tv_programe_title);
        // GridView
        gridView = (NoScrollbarGridView) itemView.findViewById(R.id.gridview);
        container.addView(itemView);
    }

    public void bindData(Context context, Serializable data){
        // data must be a BeanHeadPrograme1; another type throws ClassCastException.
        BeanHeadPrograme1 beanHeadAdvertise1 = (BeanHeadPrograme1)data;
        // The title is set only when it is non-empty, so a reused holder keeps its previous title
        // when the new bean has none.
        if (!TextUtils.isEmpty(beanHeadAdvertise1.getTitle())) {
            titleView.setText(beanHeadAdvertise1.getTitle());
        }

        // Each bind puts a new adapter on the grid in place of the previous one.
        HeadProgrammeAdapter gridAdapter = new HeadProgrammeAdapter(context, beanHeadAdvertise1);
        gridView.setAdapter(gridAdapter);
    }
}

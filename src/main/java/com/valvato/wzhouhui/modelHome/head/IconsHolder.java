/*
 * Fills the home icon bar, a fixed layout of five slots that each have an icon, a title and a
 * click area. bindData inflates a fresh bar and hides slots that have no item. For each item it
 * sets the title, loads the icon when a URL is present, and attaches a click handler that logs an
 * analytics event and opens the item's link through DisplayUtils.
 */
package com.valvato.wzhouhui.modelHome.head;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.AnalyticsHelper;
import com.valvato.wzhouhui.logic.util.DebugLog;
import com.valvato.wzhouhui.logic.util.DisplayUtils;
import com.valvato.wzhouhui.logic.widget.DraweeView;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadIcons;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.Serializable;
import java.util.ArrayList;

public class IconsHolder extends RecyclerView.ViewHolder {
    private RelativeLayout container;
    public IconsHolder(View itemView) {
        super(itemView);
        container = (RelativeLayout)itemView;
    }

    public void bindData(final Context context, Serializable data){
        LayoutInflater inflater = LayoutInflater.from(context);
        container.removeAllViews();

        // data must be a BeanHeadIcons; another type throws ClassCastException.
        BeanHeadIcons beanHeadIcons = (BeanHeadIcons)data;
        View view = inflater.inflate(R.layout.item_home_head_icons, null);
        container.addView(view);

        LinearLayout linearLayout1 = (LinearLayout) view.findViewById(R.id.layout_board1);
        LinearLayout linearLayout2 = (LinearLayout) view.findViewById(R.id.layout_board2);
        LinearLayout linearLayout3 = (LinearLayout) view.findViewById(R.id.layout_board3);
        LinearLayout linearLayout4 = (LinearLayout) view.findViewById(R.id.layout_board4);
        LinearLayout linearLayout5 = (LinearLayout) view.findViewById(R.id.layout_board5);

        DraweeView ivIcon1 = (DraweeView) view.findViewById(R.id.iv_board1);
        DraweeView ivIcon2 = (DraweeView) view.findViewById(R.id.iv_board2);
        DraweeView ivIcon3 = (DraweeView) view.findViewById(R.id.iv_board3);
        DraweeView ivIcon4 = (DraweeView) view.findViewById(R.id.iv_board4);
        DraweeView ivIcon5 = (DraweeView) view.findViewById(R.id.iv_board5);

        TextView tvTitle1 = (TextView) view.findViewById(R.id.tv_board1);
        TextView tvTitle2 = (TextView) view.findViewById(R.id.tv_board2);
        TextView tvTitle3 = (TextView) view.findViewById(R.id.tv_board3);
        TextView tvTitle4 = (TextView) view.findViewById(R.id.tv_board4);
        TextView tvTitle5 = (TextView) view.findViewById(R.id.tv_board5);

        // Parallel arrays: index i in each one belongs to the same slot, so their order must match
        // the layout ids.
        LinearLayout [] linearLayouts = {linearLayout1, linearLayout2, linearLayout3, linearLayout4, linearLayout5};
        DraweeView[] draweeViews = {ivIcon1, ivIcon2, ivIcon3, ivIcon4, ivIcon5};
        TextView [] textViews = {tvTitle1, tvTitle2, tvTitle3, tvTitle4, tvTitle5};

        // getItems() must return a list, and its size decides which slots show.
        ArrayList<BeanHeadIcons.Item> items = beanHeadIcons.getItems();
        // 隐藏掉多余的
        for (int i = items.size(); i < linearLayouts.length; i++) {
            linearLayouts[i].setVisibility(View.GONE);
        }

        // 显示图标
        for (int i = 0; i < items.size() && i < linearLayouts.length; i++) {
            linearLayouts[i].setVisibility(View.VISIBLE);

            final BeanHeadIcons.Item item = items.get(i);
            // Copied to a final local so the anonymous listener can capture this slot's number.
            final int position = i;
            textViews[i].setText(item.getActionTitle());
            linearLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // The event label counts from 1, so slot 0 reports "Y1".
                    AnalyticsHelper.trackHomeEvent("营销模块", "Y" + (position+1));
                    DisplayUtils.openLink(context, item.getActionType(), item.getActionTitle(), item.getActionValue());
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            String url = item.getIconUrl();
            DebugLog.logValue("HolderHeadIcons:" + i + "=" + url);
            // An empty or null URL skips loading and leaves the icon view as inflated.
            if (!TextUtils.isEmpty(url)) {
                draweeViews[i].setImage(url);
            }
        }
    }
}

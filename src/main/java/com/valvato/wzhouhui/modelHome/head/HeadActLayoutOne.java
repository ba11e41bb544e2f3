/*
 * Builds a header activity block of eight images, each opening its own link, from the first eight
 * items of a list. The constructor only inflates the layout. buildView returns the root after
 * binding, or null when fewer than eight items are given. Each bind looks up the eight image views
 * again, sets their images, and attaches one click listener per item. Unlike the countdown
 * layouts, this block has no timer, so release does nothing.
 */
package com.valvato.wzhouhui.modelHome.head;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.widget.DraweeView;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadAct;
import com.valvato.wzhouhui.activity.WebViewActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

/**
 * Extends View only to fit the holder's type. The view actually shown is rootView.
 */
public class HeadActLayoutOne extends View implements HeadActHolder.ActItemView{

    private View rootView;
    private DraweeView img1,img2,img3,img4,img5,img6,img7,img8;
    private Context context;

    public HeadActLayoutOne(Context context, RelativeLayout parent) {
        super(context);
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.item_home_act_layout1, parent, false);
    }


    /**
     * There is no countdown or other running work in this layout, so there is nothing to stop.
     */
    @Override
    public void release() {

    }

    @Override
    public View buildView(ArrayList<BeanHeadAct.BeanHeadActItem> headActItems) {
        View view = null;
        // Needs at least eight items. Items past the eighth are ignored, and null yields no view.
        if (headActItems!=null && headActItems.size()>7) {
            bindItems(headActItems);
            view = rootView;
        }
        return view;
    }

    private void bindItems(ArrayList<BeanHeadAct.BeanHeadActItem> headActItems) {

        // The views are looked up on each bind, not in the constructor, so the img fields stay
        // null until buildView has succeeded once.
        img1 = (DraweeView) rootView.findViewById(R.id.item_act_img_1);
        img2 = (DraweeView) rootView.findViewById(R.id.item_act_img_2);
        img3 = (DraweeView) rootView.findViewById(R.id.item_act_img_3);
        img4 = (DraweeView) rootView.findViewById(R.id.item_act_img_4);
        img5 = (DraweeView) rootView.findViewById(R.id.item_act_img_5);
        img6 = (DraweeView) rootView.findViewById(R.id.item_act_img_6);
        img7 = (DraweeView) rootView.findViewById(R.id.item_act_img_7);
        img8 = (DraweeView) rootView.findViewById(R.id.item_act_img_8);

        // Item positions map directly to image slots: item 0 goes to img1, through item 7 to img8.
        img1.setImage(headActItems.get(0).img);
        img2.setImage(headActItems.get(1).img);
        img3.setImage(headActItems.get(2).img);
        img4.setImage(headActItems.get(3).img);
        img5.setImage(headActItems.get(4).img);
        img6.setImage(headActItems.get(5).img);
        img7.setImage(headActItems.get(6).img);
        img8.setImage(headActItems.get(7).img);

        bindClicks(headActItems);
    }

    private void bindClicks(ArrayList<BeanHeadAct.BeanHeadActItem> headActItems) {
        img1.setOnClickListener(new HeadActLayoutOneClickListener(headActItems.get(0)));
        img2.setOnClickListener(new HeadActLayoutOneClickListener(headActItems.get(1)));
        img3.setOnClickListener(new HeadActLayoutOneClickListener(headActItems.get(2)));
        img4.setOnClickListener(new HeadActLayoutOneClickListener(headActItems.get(3)));
        img5.setOnClickListener(new HeadActLayoutOneClickListener(headActItems.get(4)));
        img6.setOnClickListener(new HeadActLayoutOneClickListener(headActItems.get(5)));
        img7.setOnClickListener(new HeadActLayoutOneClickListener(headActItems.get(6)));
        img8.setOnClickListener(new HeadActLayoutOneClickListener(headActItems.get(7)));
    }

    /**
     * Each listener holds one item, so a tap opens the link of the image that was tapped.
     */
    class HeadActLayoutOneClickListener implements View.OnClickListener {

        private BeanHeadAct.BeanHeadActItem item;

        public HeadActLayoutOneClickListener(BeanHeadAct.BeanHeadActItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // An empty or null link makes the tap a no-op. Otherwise the web view gets the link as
            // url and the item title as title.
            if (!TextUtils.isEmpty(item.link)) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", item.link);
                intent.putExtra("title", item.item_title);
                context.startActivity(intent);
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    }

}

/*
 * Builds a header activity block of five images with an optional countdown, from the first five
 * items of a list. The constructor inflates the layout and finds the countdown, its container and
 * the five image views. buildView returns the root after binding, or null when fewer than five
 * items are given. Binding pads the countdown container by screen width, starts or hides the
 * countdown based on the first item, then sets the images and click targets in item order. When
 * the countdown expires, the home tab controller is asked to refresh, and release stops the
 * countdown.
 */
package com.valvato.wzhouhui.modelHome.head;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.DisplayUtils;
import com.valvato.wzhouhui.logic.widget.CountDownView;
import com.valvato.wzhouhui.logic.widget.DraweeView;
import com.valvato.wzhouhui.modelHome.HomeTabController;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadAct;
import com.valvato.wzhouhui.activity.WebViewActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

/**
 * Extends View only to fit the holder's type. The view actually shown is rootView.
 */
public class HeadActLayoutTwo extends View implements HeadActHolder.ActItemView{

    private Context context;
    private View rootView;
    /**
     * Notified with refresh(true) when the countdown finishes. If it is null, expiry is ignored.
     */
    private HomeTabController listener;
    private CountDownView countDown;
    private LinearLayout countDownLayout;
    private DraweeView img1,img2,img3,img4,img5;

    public HeadActLayoutTwo(Context context, RelativeLayout parent, HomeTabController listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        rootView = LayoutInflater.from(context).inflate(R.layout.item_home_act_layout2, parent, false);
        countDown = (CountDownView) rootView.findViewById(R.id.home_act_countdown);
        countDownLayout = (LinearLayout) rootView.findViewById(R.id.home_act_countdown_layout);

        img1 = (DraweeView) rootView.findViewById(R.id.item_act_img_1);
        img2 = (DraweeView) rootView.findViewById(R.id.item_act_img_2);
        img3 = (DraweeView) rootView.findViewById(R.id.item_act_img_3);
        img4 = (DraweeView) rootView.findViewById(R.id.item_act_img_4);
        img5 = (DraweeView) rootView.findViewById(R.id.item_act_img_5);

    }

    /**
     * Cancels the countdown updates so they stop once this block is no longer shown.
     */
    @Override
    public void release() {
        if (countDown != null) {
            countDown.cancelUpdates();
        }
    }

    @Override
    public View buildView(ArrayList<BeanHeadAct.BeanHeadActItem> headActItems) {
        View view = null;
        // Needs at least five items. Extra items are ignored, and null produces no view.
        if (headActItems!=null && headActItems.size()>4) {
            bindItems(headActItems);
            view = rootView;
        }
        return view;
    }

    private void bindItems(ArrayList<BeanHeadAct.BeanHeadActItem> headActItems) {

        // Screen width divided by 75 truncates, then is scaled by 10. For example, 1440 gives 19,
        // times 10 = 190 as the top padding of the countdown container.
        int offset = (DisplayUtils.getCachedScreenWidth(context)/75)*10;
        countDownLayout.setPadding(0, offset, 0, 0);
        // The countdown depends only on the first item. A left_time of zero or below hides it.
        if (headActItems.get(0).left_time > 0) {
            countDown.setVisibility(View.VISIBLE);
            // Remaining seconds become an absolute deadline in milliseconds. For example, 3600
            // becomes now + 3600000. The 1000L factor keeps the multiplication out of int
            // arithmetic.
            countDown.updateWithTenths(System.currentTimeMillis() + headActItems.get(0).left_time * 1000L, new CountDownView.OnCountdownFinishListener() {
                @Override
                public void onFinish2() {
                    if (listener != null) {
                        // Refreshing the home tab on expiry reloads the data, so this header is
                        // rebuilt with the next state.
                        listener.refresh(true);
                    }
                }
            });
        } else {
            countDown.setVisibility(View.GONE);
        }

        // Items 0 to 4 fill img1 to img5 in order.
        img1.setImage(headActItems.get(0).img);
        img2.setImage(headActItems.get(1).img);
        img3.setImage(headActItems.get(2).img);
        img4.setImage(headActItems.get(3).img);
        img5.setImage(headActItems.get(4).img);

        bindClicks(headActItems);
    }

    private void bindClicks(ArrayList<BeanHeadAct.BeanHeadActItem> headActItems) {
        img1.setOnClickListener(new HeadActLayoutTwoClickListener(headActItems.get(0)));
        img2.setOnClickListener(new HeadActLayoutTwoClickListener(headActItems.get(1)));
        img3.setOnClickListener(new HeadActLayoutTwoClickListener(headActItems.get(2)));
        img4.setOnClickListener(new HeadActLayoutTwoClickListener(headActItems.get(3)));
        img5.setOnClickListener(new HeadActLayoutTwoClickListener(headActItems.get(4)));
    }

    /**
     * Each of the five listeners holds its own item, so a tap opens the link of the tapped image.
     */
    class HeadActLayoutTwoClickListener implements View.OnClickListener {

        private BeanHeadAct.BeanHeadActItem item;

        public HeadActLayoutTwoClickListener(BeanHeadAct.BeanHeadActItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Empty or null links make the tap a no-op. Otherwise WebViewActivity opens with the
            // link as url and the item title as title.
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

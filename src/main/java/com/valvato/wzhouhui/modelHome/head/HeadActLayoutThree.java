/*
 * Builds a header activity block of three images with an optional countdown, from the first three
 * items of a list. The constructor inflates the layout and finds its views once. buildView binds
 * images, clicks and the countdown each time and returns the root, or null when fewer than three
 * items are given. The countdown uses the first item's remaining seconds and, when it runs out,
 * asks the home tab controller to refresh. release cancels the countdown's updates.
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
 * Extends View only to fit the holder's type. The block actually shown is rootView.
 */
public class HeadActLayoutThree extends View implements HeadActHolder.ActItemView {

    private Context context;
    private View rootView;
    /**
     * The home tab controller receives refresh(true) when the countdown ends. It may be null, in
     * which case expiry does nothing.
     */
    private HomeTabController listener;
    private CountDownView countDown;
    private LinearLayout countDownLayout;
    private DraweeView img1, img2, img3;

    public HeadActLayoutThree(Context context, RelativeLayout parent, HomeTabController listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        rootView = LayoutInflater.from(context).inflate(R.layout.item_home_act_layout3, parent, false);
        countDownLayout = (LinearLayout) rootView.findViewById(R.id.home_act_countdown_layout);

        img1 = (DraweeView) rootView.findViewById(R.id.item_act_img_1);
        img2 = (DraweeView) rootView.findViewById(R.id.item_act_img_2);
        img3 = (DraweeView) rootView.findViewById(R.id.item_act_img_3);

        countDown = (CountDownView) rootView.findViewById(R.id.home_act_countdown);
    }

    /**
     * Stops the countdown so its updates end when this block is dropped.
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
        // Needs at least three items. Items beyond the third are ignored, and null yields no view.
        if (headActItems!=null && headActItems.size()>2) {
            bindItems(headActItems);
            view = rootView;
        }
        return view;
    }

    private void bindItems(ArrayList<BeanHeadAct.BeanHeadActItem> headActItems) {

        // Top padding scales with screen width after truncating division. A width of 720 gives
        // 720/75 = 9, times 10 = 90.
        int offset = (DisplayUtils.getCachedScreenWidth(context)/75)*10;
        countDownLayout.setPadding(0, offset, 0, 0);
        // Only item 0's left_time matters. A value of zero or less hides the countdown instead of
        // starting it.
        if (headActItems.get(0).left_time > 0) {
            countDown.setVisibility(View.VISIBLE);
            // Converts remaining seconds to an absolute millisecond deadline. For example, 30
            // becomes now + 30000. The 1000L factor keeps the multiplication out of int
            // arithmetic.
            countDown.updateWithTenths(System.currentTimeMillis() + headActItems.get(0).left_time * 1000L, new CountDownView.OnCountdownFinishListener() {
                @Override
                public void onFinish2() {
                    if (listener != null) {
                        // Expiry triggers a full home tab refresh, which rebuilds this header from
                        // new data.
                        listener.refresh(true);
                    }
                }
            });
        } else {
            countDown.setVisibility(View.GONE);
        }

        // Items 0, 1 and 2 fill img1, img2 and img3 in order.
        img1.setImage(headActItems.get(0).img);
        img2.setImage(headActItems.get(1).img);
        img3.setImage(headActItems.get(2).img);

        bindClicks(headActItems);
    }

    private void bindClicks(ArrayList<BeanHeadAct.BeanHeadActItem> headActItems) {
        img1.setOnClickListener(new HeadActLayoutThreeClickListener(headActItems.get(0)));
        img2.setOnClickListener(new HeadActLayoutThreeClickListener(headActItems.get(1)));
        img3.setOnClickListener(new HeadActLayoutThreeClickListener(headActItems.get(2)));
    }

    /**
     * Each listener holds the item for one image, so taps open distinct links.
     */
    class HeadActLayoutThreeClickListener implements View.OnClickListener {

        private BeanHeadAct.BeanHeadActItem item;

        public HeadActLayoutThreeClickListener(BeanHeadAct.BeanHeadActItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // A tap on an item with an empty or null link does nothing. Otherwise the link and
            // title go to the web view as its url and title extras.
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

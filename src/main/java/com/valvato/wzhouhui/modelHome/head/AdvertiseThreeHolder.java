/*
 * Shows a single full-width advert image whose height comes from the screen width. bindData
 * empties the container and inflates the image layout against it. Only when the bean carries an
 * image does it add the view and fix the container height. Otherwise the container stays empty and
 * is set to wrap content, so the slot collapses.
 */
package com.valvato.wzhouhui.modelHome.head;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.DisplayUtils;
import com.valvato.wzhouhui.logic.widget.DraweeView;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadAdvertise3;

import java.io.Serializable;

public class AdvertiseThreeHolder extends RecyclerView.ViewHolder {
    private RelativeLayout container;

    public AdvertiseThreeHolder(View itemView) {
        super(itemView);
        container = (RelativeLayout)itemView;
    }

    public void bindData(Context context, Serializable data){
        container.removeAllViews();

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Passing the container as parent with attachToRoot false lets the inflated root keep its
        // layout attributes without being added yet; it is added only in the image branch.
        View view = layoutInflater.inflate(R.layout.item_home_act_adver1, container, false);
        DraweeView itemAdver = (DraweeView) view.findViewById(R.id.item_act_adver);

        // Any data that is not a BeanHeadAdvertise3 leaves the container empty, with whatever
        // layout params it already had.
        if (data instanceof BeanHeadAdvertise3) {
            BeanHeadAdvertise3 beanHeadAct = (BeanHeadAdvertise3)data;
            if (beanHeadAct.img != null) {
                // 重新设置View的高度
                int cacheScreenWidth = DisplayUtils.getCachedScreenWidth(context);
                // Integer division runs first, giving a 75:23 ratio rounded down. A 1080 px width
                // gives 1080 / 75 = 14, then 14 * 23 = 322 px, and 10 dp more is added below.
                int height = (cacheScreenWidth / 75) * 23;
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height + DisplayUtils.dipToPx(context, 10.0F));
                container.setLayoutParams(params);

                itemAdver.setImage(beanHeadAct.img);
                container.addView(view);
            } else {
                // With no image nothing is added, so wrap content gives the empty container no
                // height.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                container.setLayoutParams(params);
            }
        }
    }
}

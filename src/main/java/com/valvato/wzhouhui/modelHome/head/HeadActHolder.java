/*
 * Lays out the activity block in one of four styles. bindData reads showType from the bean,
 * creates the matching ActItemView builder to turn the item list into a view, then sizes the
 * container from the screen width. recycle later lets the last builder release what it holds.
 * Styles 2 to 4 receive the HomeTabController; style 1 does not.
 */
package com.valvato.wzhouhui.modelHome.head;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valvato.wzhouhui.logic.util.DisplayUtils;
import com.valvato.wzhouhui.modelHome.HomeTabController;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadAct;

import java.io.Serializable;
import java.util.ArrayList;

public class HeadActHolder extends RecyclerView.ViewHolder {
    // 视图容器
    private RelativeLayout container;
    // Holder的事件处理者
    private HomeTabController listener;
    // 显示类型
    private int showType;
    // 列表项界面实现者
    private ActItemView itemBuilder;

    public HeadActHolder(View itemView, HomeTabController listener) {
        super(itemView);
        container = (RelativeLayout) itemView;
        this.listener = listener;
    }

    public void bindData(Context context, Serializable data) {
        container.removeAllViews();
        View resultView = null;
        // Data of another type leaves the container empty, with its previous layout params.
        if (data instanceof BeanHeadAct) {
            BeanHeadAct beanHeadAct = (BeanHeadAct) data;
            showType = beanHeadAct.showType;
            switch (beanHeadAct.showType) {
                case 1:
                    itemBuilder = new HeadActLayoutOne(context, container);
                    resultView = itemBuilder.buildView(beanHeadAct.mActItemArrayList);
                    break;
                case 2:
                    itemBuilder = new HeadActLayoutTwo(context, container, listener);
                    resultView = itemBuilder.buildView(beanHeadAct.mActItemArrayList);
                    break;
                case 3:
                    itemBuilder = new HeadActLayoutThree(context, container, listener);
                    resultView = itemBuilder.buildView(beanHeadAct.mActItemArrayList);
                    break;
                case 4:
                    itemBuilder = new HeadActLayoutFour(context, container, listener);
                    resultView = itemBuilder.buildView(beanHeadAct.mActItemArrayList);
                    break;
                // An unknown showType leaves resultView null and keeps itemBuilder from any
                // earlier bind, so recycle would release that older builder.
                default:
                    break;
            }
            // 重新设置View的高度
            if (resultView != null) {
                int cacheScreenWidth = DisplayUtils.getCachedScreenWidth(context);
                // Rounded-down 75:40 ratio: a 1080 px width gives 14 * 40 = 560 px, plus 10 dp.
                int height = (cacheScreenWidth / 75) * 40;
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height + DisplayUtils.dipToPx(context, 10.0F));
                container.setLayoutParams(params);
                container.addView(resultView);
            } else {
                // Nothing was built, so wrap content collapses the empty container.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                container.setLayoutParams(params);
            }
        }
    }

    /**
     * Releases only the builder kept from the last bind that matched a style, and does nothing if
     * no builder was ever made.
     */
    public void recycle() {
        if (itemBuilder != null) {
            itemBuilder.release();
        }
    }

    /**
     * Contract for the four style layouts: buildView turns the item list into the view placed in
     * the container, and release is called through recycle.
     */
    public interface ActItemView {
        View buildView(ArrayList<BeanHeadAct.BeanHeadActItem> items);

        void release();
    }
}

/*
 * Holds a two-tab pager on the goods detail screen. The left page is a GoodsDescriptionView built
 * from the description. The right page is a GoodsDetailPageView built from product params,
 * labelled FAQ when the detail has a FAQ URL and params otherwise. The constructor sizes the root
 * to GoodsDetailsActivity.contentHeight, builds both pages into a DetailPagerAdapter and selects
 * tab 0. showTab and the tab clicks then move the pager and restyle the labels and underlines
 * through updateTabStyle.
 */
package com.valvato.wzhouhui.modelCart.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.widget.NoScollViewPager;
import com.valvato.wzhouhui.modelCart.adapter.DetailPagerAdapter;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.modelCart.bean.GoodsDetail;
import com.valvato.wzhouhui.modelCart.goodsdetail2.GoodsDescriptionView;
import com.valvato.wzhouhui.modelCart.goodsdetail2.GoodsDetailPageView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 *  商品tab,包括参数和faq
 */
public class GoodsDetailTabHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    private TextView  leftTab, rightTab;
    public GoodsDescriptionView descriptionView;
    public GoodsDetailPageView paramsView;
    private View leftLine,rightLine;
    private NoScollViewPager contentPager;
    private DetailPagerAdapter tabAdapter;
    private Context context;
    private View rootView;
    private GoodsDetail goodsDetail;
    private boolean hasFaq;


    public GoodsDetailTabHolder(Context context, View v, GoodsDetail goodsDetail) {
        super(v);
        this.rootView=v;
        // requestFocus is called on the root right after it is stored, before any child views are
        // looked up.
        rootView.requestFocus();
        this.context=context;
        this.goodsDetail = goodsDetail;
        // The root height is forced to the activity's static contentHeight, which assumes the view
        // already has layout parameters.
        rootView.getLayoutParams().height= GoodsDetailsActivity.contentHeight;

        leftTab = (TextView)v.findViewById(R.id.btn_left);
        rightTab = (TextView) v.findViewById(R.id.btn_right);
        contentPager=(NoScollViewPager) v.findViewById(R.id.goods_details_vp_content);
        leftLine=v.findViewById(R.id.leftLine);
        rightLine=v.findViewById(R.id.rightLine);
        leftTab.setOnClickListener(this);
        rightTab.setOnClickListener(this);
        // Styling runs before the guard below, so the labels are coloured even when the pages are
        // never built.
        updateTabStyle(true);
        // If the activity is missing, finishing or has no topBar, setup stops here. The pager then
        // has no adapter and both page fields stay null.
        if (context==null||((GoodsDetailsActivity)context).isFinishing()||((GoodsDetailsActivity)context).topBar == null)
            return;
        // hasFaq must be set before ensureFragments, because it is passed into GoodsDetailPageView
        // and also selects the right tab's label.
        if (!TextUtils.isEmpty(goodsDetail.getFaqUrl())) {
            hasFaq=true;
            rightTab.setText(context.getString(R.string.faq_msg_tip));
        } else {
            rightTab.setText(context.getString(R.string.param_msg_tip));
        }
        ensureFragments();
        tabAdapter=new DetailPagerAdapter(descriptionView, paramsView);
        // An offscreen limit of 3 exceeds the two pages, so both stay attached when switching
        // tabs.
        contentPager.setOffscreenPageLimit(3);
        contentPager.setAdapter(tabAdapter);
        showTab(0);
    }

    /**
     * Each page is created only if its field is still null, so repeated calls keep the existing
     * instances.
     */
    private void ensureFragments() {
        if (descriptionView==null)
            descriptionView=new GoodsDescriptionView((GoodsDetailsActivity) context,goodsDetail.getDescription());
        if (paramsView==null)
            paramsView= new GoodsDetailPageView((GoodsDetailsActivity) context,goodsDetail.getProductParams(),goodsDetail,hasFaq);

    }



    /**
     * 切换正文和参数FAQ tabs
     *
     */
    public void showTab(int tabIndex) {

        if (context==null||((GoodsDetailsActivity)context).isFinishing()||((GoodsDetailsActivity)context).topBar == null)
            return;
        if (contentPager==null)
            return;
        boolean first = false;
        // Only 0 and 1 are mapped. Any other index leaves first false, so the right tab is styled
        // while the pager is still asked for that index.
        switch (tabIndex) {
            case 0:
                first = true;
                break;

            case 1:
                first = false;
                break;
        }
        contentPager.setCurrentItem(tabIndex,true);
        updateTabStyle(first);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v == leftTab) {
            showTab(0);
            // Layout is requested after switching so the root is remeasured for the newly shown
            // page.
            rootView.requestLayout();
        }
        if (v == rightTab) {
            showTab(1);
            rootView.requestLayout();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * @param first true=正文，false=参数/faq
     */
    private void updateTabStyle(boolean first) {
        // When first is true, the left underline shows and the left label takes the accent colour;
        // false reverses both. INVISIBLE keeps the hidden underline's space.
        leftLine.setVisibility(first?View.VISIBLE:View.INVISIBLE);
        rightLine.setVisibility(first?View.INVISIBLE:View.VISIBLE);
        leftTab.setTextColor(first?context.getResources().getColor(R.color.colorAccent):context.getResources().getColor(R.color.text_color_new));
        rightTab.setTextColor(first?context.getResources().getColor(R.color.text_color_new):context.getResources().getColor(R.color.colorAccent));
    }
}

/*
 * Keeps the activity, the parameter bean and the goods detail passed to its constructor. On the
 * first view creation it builds one GoodsDetailPageView from them and returns that same view
 * afterwards.
 */
package com.valvato.wzhouhui.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.modelCart.bean.GoodsDetail;
import com.valvato.wzhouhui.modelCart.bean.ProductParamsBean;
import com.valvato.wzhouhui.modelCart.goodsdetail2.GoodsDetailPageView;

/**
 * The goods detail's parameters tab: the parameter list of the goods.
 */
@SuppressLint("ValidFragment")
public class ProductParamsFragment extends Fragment {

    private final GoodsDetailsActivity activity;
    private final ProductParamsBean params;
    private final GoodsDetail detail;
    private GoodsDetailPageView pageView;

    public ProductParamsFragment(GoodsDetailsActivity activity, ProductParamsBean params, GoodsDetail detail) {
        this.activity = activity;
        this.params = params;
        this.detail = detail;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (pageView == null) {
            // Created once per fragment instance and reused each time the view is created.
            pageView = new GoodsDetailPageView(activity, params, detail, false);
        }
        View view = pageView.getView();
        // A view can have only one parent, so a view still attached to an old parent is detached
        // before it is returned.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }
}

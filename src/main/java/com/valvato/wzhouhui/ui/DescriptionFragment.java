/*
 * Keeps the activity and the description HTML passed to its constructor. It builds its
 * GoodsDescriptionView once, on the first view creation, and returns the same view on every later
 * one.
 */
package com.valvato.wzhouhui.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.modelCart.goodsdetail2.GoodsDescriptionView;

/**
 * The goods detail's description tab: the description HTML in a web view.
 */
@SuppressLint("ValidFragment")
public class DescriptionFragment extends Fragment {

    private final GoodsDetailsActivity activity;
    private final String description;
    private GoodsDescriptionView descriptionView;

    public DescriptionFragment(GoodsDetailsActivity activity, String description) {
        this.activity = activity;
        this.description = description;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only on the first onCreateView; later calls reuse it.
        if (descriptionView == null) {
            descriptionView = new GoodsDescriptionView(activity, description);
        }
        View view = descriptionView.getView();
        // A reused view may still sit in its old parent, and a view with a parent cannot be added
        // elsewhere, so it is detached first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The web view is cleared only when the fragment itself is destroyed, not when only its
        // view is.
        if (descriptionView != null) {
            descriptionView.clearWebView();
        }
    }
}

/*
 * Shows the goods page body in a list whose adapter may arrive before or after the view exists.
 * setData creates the adapter and attaches it if the view is already made, and onCreateView
 * attaches an adapter that was made earlier. refresh then passes a newer answer to that same
 * adapter and does nothing before setData.
 */
package com.valvato.wzhouhui.model.store.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvato.wzhouhui.model.store.activity.StoreGoodsDetailActivity;
import com.valvato.wzhouhui.model.store.adapter.detail.GoodsDetailAdapter;
import com.valvato.wzhouhui.model.store.bean.GoodsDetailResponse;
import com.valvato.wzhouhui.modelOthers.web.BaseFragment;

/**
 * The body of the store goods page: the goods' head and description in a list.
 */
public class GoodsDetailFragment extends BaseFragment {
    public GoodsDetailAdapter adapter;
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // Covers setData being called before the view was created.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
        return recyclerView;
    }

    public void setData(GoodsDetailResponse response, StoreGoodsDetailActivity activity) {
        adapter = new GoodsDetailAdapter(response, activity);
        // Covers setData being called after the view exists; before that, the adapter waits in the
        // field.
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    public void refresh(GoodsDetailResponse response) {
        if (adapter != null) {
            // Updates the existing adapter rather than making a new one, so the list keeps its
            // adapter.
            adapter.setResponse(response);
        }
    }
}

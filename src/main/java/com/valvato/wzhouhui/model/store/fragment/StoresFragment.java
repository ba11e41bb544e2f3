/*
 * Builds the stores tab from the list that the hosting StoreHomeActivity already holds.
 * onCreateView keeps every StoreBean in stores and turns each one into a two-line text row for
 * TextRowAdapter, in the same order. onRowClick then uses the tapped position as an index into
 * stores, so the rows and the stores must stay aligned one to one.
 */
package com.valvato.wzhouhui.model.store.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvato.wzhouhui.model.store.activity.StoreDetailsActivity;
import com.valvato.wzhouhui.model.store.activity.StoreHomeActivity;
import com.valvato.wzhouhui.model.store.adapter.TextRowAdapter;
import com.valvato.wzhouhui.model.store.bean.StoreBean;
import com.valvato.wzhouhui.modelOthers.web.BaseFragment;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The store home's stores tab: the stores "store.show" found near; tapping one opens its details.
 */
public class StoresFragment extends BaseFragment implements TextRowAdapter.OnRowClickListener {

    /**
     * Parallel to the adapter's rows: entry i here is row i, which is why items that are not
     * StoreBean are left out of both lists.
     */
    private final ArrayList<StoreBean> stores = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is built in code with no layout file. The host must be a StoreHomeActivity, or
        // the cast below throws.
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        TextRowAdapter adapter = new TextRowAdapter(this);
        list.setAdapter(adapter);
        ArrayList<String> rows = new ArrayList<>();
        for (Serializable item : ((StoreHomeActivity) getActivity()).getStoreList()) {
            if (item instanceof StoreBean) {
                StoreBean store = (StoreBean) item;
                stores.add(store);
                // Row text example: name "A", distance "1.2km", address "B" and phone "123" give
                // "A  1.2km\nB  123".
                rows.add(store.getName() + "  " + store.getDistance() + "\n" + store.getAddress() + "  " + store.getPhone());
            }
        }
        adapter.setRows(rows);
        return list;
    }

    @Override
    public void onRowClick(int position) {
        Intent intent = new Intent(getActivity(), StoreDetailsActivity.class);
        // The position indexes stores, so the store opened is the one whose row was tapped. Its id
        // and name travel under the keys "storeId" and "storeName".
        intent.putExtra("storeId", stores.get(position).getId());
        intent.putExtra("storeName", stores.get(position).getName());
        startActivity(intent);
    }
}

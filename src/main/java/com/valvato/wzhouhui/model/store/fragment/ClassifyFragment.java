/*
 * Shows the store's goods categories as text rows and opens the store's goods list for the tapped
 * one. onCreateView builds the list and sends the categories request at once, so the hosting
 * activity must be a StoreHomeActivity. onSuccess fills ids and the row names in the same order,
 * and onRowClick relies on that shared position to pick the category id.
 */
package com.valvato.wzhouhui.model.store.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.team.library.utils.http.ResponseCallback;
import com.valvato.wzhouhui.model.store.activity.StoreHomeActivity;
import com.valvato.wzhouhui.model.store.activity.StoreSearchListActivity;
import com.valvato.wzhouhui.model.store.adapter.TextRowAdapter;
import com.valvato.wzhouhui.modelOthers.web.BaseFragment;
import com.valvato.wzhouhui.support.network.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The store home's categories tab: the store's goods categories ("store.categories"); tapping one lists
 * its goods in the store.
 */
public class ClassifyFragment extends BaseFragment implements ResponseCallback, TextRowAdapter.OnRowClickListener {

    private TextRowAdapter adapter;
    /**
     * Category ids in row order, so a row's position indexes this list.
     */
    private final ArrayList<Integer> ids = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new TextRowAdapter(this);
        list.setAdapter(adapter);
        HashMap<String, Object> params = new HashMap<>();
        // The cast requires the fragment to sit in a StoreHomeActivity, which supplies the store
        // id.
        params.put("store_id", ((StoreHomeActivity) getActivity()).getStoreId());
        ApiClient.request(1, "store.categories", params, this);
        return list;
    }

    @Override
    public void onSuccess(int requestCode, Object extra, String response) {
        ArrayList<String> names = new ArrayList<>();
        // Cleared before parsing so a repeated answer replaces the ids rather than adding to them.
        ids.clear();
        try {
            // A missing "data" makes this line throw, which the catch below absorbs, leaving no
            // rows; a missing "list" simply skips the loop.
            JSONArray list = new JSONObject(response).optJSONObject("data").optJSONArray("list");
            for (int i = 0; list != null && i < list.length(); i++) {
                // optInt gives 0 for a missing "cat_id", so such a row still opens a goods list,
                // with category 0.
                ids.add(list.optJSONObject(i).optInt("cat_id"));
                names.add(list.optJSONObject(i).optString("cat_name"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Rows are set even when parsing failed, and they show the names read before the failure.
        adapter.setLoadingMore(false);
        adapter.setRows(names);
    }

    @Override
    public void onRowClick(int position) {
        Intent intent = new Intent(getActivity(), StoreSearchListActivity.class);
        intent.putExtra("storeId", ((StoreHomeActivity) getActivity()).getStoreId());
        // The id is sent under "cate_id", next to the store id under "storeId".
        intent.putExtra("cate_id", ids.get(position));
        startActivity(intent);
    }
}

/*
 * Lists the signed-in user's store orders and reloads them every time the fragment resumes, so a
 * changed order shows on return. Row 0 is always the after-sales entry, and orderIds holds null at
 * index 0 so that every later row's position is also its order's index. onRowClick relies on this
 * to send position 0 to after-sales and any other position to that order's detail.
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
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.store.activity.StoreOrderAfterActivity;
import com.valvato.wzhouhui.model.store.activity.StoreOrderDetailActivity;
import com.valvato.wzhouhui.model.store.adapter.TextRowAdapter;
import com.valvato.wzhouhui.modelOthers.web.BaseFragment;
import com.valvato.wzhouhui.support.network.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The signed-in user's store orders ("store.orderList"), newest first, after a first row that opens the
 * store after-sales; tapping an order opens it.
 */
public class OrderFragment extends BaseFragment implements ResponseCallback, TextRowAdapter.OnRowClickListener {

    private TextRowAdapter adapter;
    /**
     * Kept in step with the rows: index 0 is null for the after-sales row.
     */
    private final ArrayList<String> orderIds = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new TextRowAdapter(this);
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shown as loading until onFinish turns it off.
        adapter.setLoadingMore(true);
        // Sent on every resume, not only the first, so the list refreshes after returning from an
        // order.
        ApiClient.request(1, "store.orderList", new HashMap<String, Object>(), this);
    }

    @Override
    public void onSuccess(int requestCode, Object extra, String response) {
        // The answer can arrive after the fragment has left its activity; getString needs it, so
        // the answer is dropped.
        if (getActivity() == null) {
            return;
        }
        ArrayList<String> rows = new ArrayList<>();
        rows.add(getString(R.string.saled_manage));
        orderIds.clear();
        // A null placeholder for the after-sales row, keeping row positions and id indexes equal.
        orderIds.add(null);
        try {
            JSONArray list = new JSONObject(response).optJSONObject("data").optJSONArray("list");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject order = list.optJSONObject(i);
                orderIds.add(order.optString("order_id"));
                // Two lines per order: store name and status, then order number and amount, such
                // as "S  Paid" above "123  ¥9.9".
                rows.add(order.optString("store_name") + "  " + order.optString("status_text") + "\n"
                        + order.optString("order_sn") + "  ¥" + order.optString("pay_amount"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set even when parsing failed, so the after-sales row always shows.
        adapter.setRows(rows);
    }

    @Override
    public void onFinish(int requestCode, Object extra) {
        adapter.setLoadingMore(false);
    }

    @Override
    public void onRowClick(int position) {
        if (position == 0) {
            startActivity(new Intent(getActivity(), StoreOrderAfterActivity.class));
        } else {
            Intent intent = new Intent(getActivity(), StoreOrderDetailActivity.class);
            // Any position past 0 indexes orderIds directly, thanks to the placeholder at index 0.
            intent.putExtra("order_id", orderIds.get(position));
            startActivity(intent);
        }
    }
}

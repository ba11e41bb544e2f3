/*
 * Shows the store list page by page with loading more switched on. Each store gets one row, and
 * tapping a row opens StoreDetailsActivity for that store. Banners are stored beside the stores
 * and are emptied by clear. The rows, however, come only from stores, so banners never add to the
 * count. addStores appends, so a refresh must call clear first.
 */
package com.valvato.wzhouhui.model.store.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.global.team.library.widget.recyclerview.LoadMoreAdapter;
import com.valvato.wzhouhui.model.store.activity.StoreDetailsActivity;
import com.valvato.wzhouhui.model.store.bean.StoreBanner;
import com.valvato.wzhouhui.model.store.bean.StoreItem;

import java.util.ArrayList;

/**
 * The store list: a row per store (name, state, distance, address, activities); tapping one opens its
 * details.
 */
public class StoreListAdapter extends LoadMoreAdapter<RowHolder> {
    private final Activity activity;
    private ArrayList<StoreBanner> banners = new ArrayList<>();
    private final ArrayList<StoreItem> stores = new ArrayList<>();

    public StoreListAdapter(Activity activity) {
        this.activity = activity;
        setLoadMoreEnabled(true);
    }

    public void setBanners(ArrayList<StoreBanner> banners) {
        // Keeps the given list itself, not a copy; clear later empties that same list.
        this.banners = banners;
        notifyDataSetChanged();
    }

    public void addStores(ArrayList<StoreItem> list) {
        // Appends a page; a null list throws.
        stores.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        // Both lists are emptied together so a refresh starts from nothing.
        banners.clear();
        stores.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getDataCount() {
        return stores.size();
    }

    @Override
    public RowHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        return RowHolder.create(parent);
    }

    @Override
    public void onBindDataViewHolder(RowHolder holder, int position) {
        final StoreItem store = stores.get(position);
        // The first line holds name, status text and distance, the second the address, and the
        // third all activities joined with spaces.
        holder.text.setText(store.getName() + " " + store.getStatusText() + " " + store.getDistance() + "\n"
                + store.getAddress() + "\n" + TextUtils.join(" ", store.getActivityList()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The details screen gets both the id and the name, under "storeId" and
                // "storeName".
                Intent intent = new Intent(activity, StoreDetailsActivity.class);
                intent.putExtra("storeId", store.getId());
                intent.putExtra("storeName", store.getName());
                activity.startActivity(intent);
            }
        });
    }
}

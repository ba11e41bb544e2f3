/*
 * Lists the goods that a store search finds, page by page, with loading more switched on. Each tap
 * opens StoreGoodsDetailActivity. The store id is not held here: it is read from the intent that
 * launched the hosting activity, so that activity must have been started with a "storeId" extra.
 */
package com.valvato.wzhouhui.model.store.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.global.team.library.widget.recyclerview.LoadMoreAdapter;
import com.valvato.wzhouhui.model.store.activity.StoreGoodsDetailActivity;
import com.valvato.wzhouhui.model.store.bean.StoreGoodsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A store's goods found by the store search; tapping one opens its detail in that store.
 */
public class StoreGoodsAdapter extends LoadMoreAdapter<RowHolder> {
    private final Activity activity;
    private final ArrayList<StoreGoodsItem> items = new ArrayList<>();

    public StoreGoodsAdapter(Activity activity) {
        this.activity = activity;
        setLoadMoreEnabled(true);
    }

    /** Adds a page of goods. */
    public void setData(List<StoreGoodsItem> list) {
        // Pages pile up in arrival order; call clear before the first page of a new search, or the
        // old results stay above.
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public RowHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        return RowHolder.create(parent);
    }

    @Override
    public void onBindDataViewHolder(RowHolder holder, int position) {
        final StoreGoodsItem item = items.get(position);
        // The title is on the first line and the price follows a yuan sign on the second.
        holder.text.setText(item.getGoodsTitle() + "\n¥" + item.getShopPrice());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, StoreGoodsDetailActivity.class);
                intent.putExtra("goods_id", item.getGoodsId());
                // The store id is read at tap time from the host's "storeId" extra and passed on
                // under the different key "store_id".
                intent.putExtra("store_id", activity.getIntent().getStringExtra("storeId"));
                activity.startActivity(intent);
            }
        });
    }
}

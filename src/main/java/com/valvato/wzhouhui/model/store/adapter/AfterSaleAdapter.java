/*
 * Builds the after-sales list page by page on LoadMoreAdapter. addItems adds each page's rows and
 * turns loading more on or off. Each row shows store, goods, state and refund amount, and a tap
 * passes its goods id and order number to the listener.
 */
package com.valvato.wzhouhui.model.store.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.global.team.library.widget.recyclerview.LoadMoreAdapter;
import com.valvato.wzhouhui.model.store.bean.AfterSalePage;

import java.util.ArrayList;

/**
 * The store after-sales list: a row per after-sale (goods, store, state, refund); tapping one opens it.
 */
public class AfterSaleAdapter extends LoadMoreAdapter<RowHolder> {

    public interface AfterSaleClickListener {
        void onAfterSaleClick(String goodsId, String orderSn);
    }

    private final AfterSaleClickListener listener;
    private final ArrayList<AfterSalePage.Item> items = new ArrayList<>();

    public AfterSaleAdapter(Context context, AfterSaleClickListener listener) {
        this.listener = listener;
        // Loading more starts on before any page is known; addItems then sets it from the page
        // numbers.
        setLoadMoreEnabled(true);
    }

    /** Adds a page's rows; the first page replaces what is shown. */
    public void addItems(ArrayList<AfterSalePage.Item> list, int currentPage, int totalPage) {
        // Page 1, or 0, clears the old rows first so a refresh leaves nothing behind; later pages
        // append.
        if (currentPage <= 1) {
            items.clear();
        }
        items.addAll(list);
        // On page 2 of 3 loading more stays on; on page 3 of 3 it goes off.
        setLoadMoreEnabled(currentPage < totalPage);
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
        final AfterSalePage.Item item = items.get(position);
        holder.text.setText(item.storeName + "\n" + item.goodsName + "\n" + item.statusText + " ¥" + item.refundAmount);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAfterSaleClick(item.goodsId, item.orderSn);
            }
        });
    }
}

/*
 * Builds a padded plain text row from the parent's context. bind writes the cart item's goods
 * name, its count after "x" and its price after "¥" into that row.
 */
package com.valvato.wzhouhui.model.store.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvato.wzhouhui.model.store.bean.StoreCartItem;

/**
 * A goods row of the store order confirmation: name, count and price.
 */
public class StoreProductViewHolder extends RecyclerView.ViewHolder {
    private final TextView text;

    public StoreProductViewHolder(ViewGroup parent) {
        super(new TextView(parent.getContext()));
        text = (TextView) itemView;
        text.setPadding(32, 16, 32, 16);
    }

    public void bind(StoreCartItem item) {
        // Name Tea, count 2 and price 3.5 give "Tea  x2  ¥3.5"; the price uses Java's default
        // double text.
        text.setText(item.getGoodsName() + "  x" + item.getCount() + "  ¥" + item.getPrice());
    }
}

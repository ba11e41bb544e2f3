/*
 * Builds the plain one-text list row that the store adapters share. The row is built in code,
 * without inflating a layout.
 */
package com.valvato.wzhouhui.model.store.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A list row of the store screens: one text, the whole row tappable.
 */
class RowHolder extends RecyclerView.ViewHolder {
    final TextView text;

    private RowHolder(TextView view) {
        super(view);
        text = view;
    }

    static RowHolder create(ViewGroup parent) {
        TextView view = new TextView(parent.getContext());
        // The padding is given in raw pixels, not dp.
        view.setPadding(32, 24, 32, 24);
        // The row fills the list's width and grows to fit its text, which can run to several
        // lines.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RowHolder(view);
    }
}

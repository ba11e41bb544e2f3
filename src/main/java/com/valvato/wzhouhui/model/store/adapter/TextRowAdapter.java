/*
 * Shows any list of texts as tappable rows, with loading more switched on. Taps are not handled
 * here: each one reports its row position to the listener given at construction, and that listener
 * looks up the item in its own data.
 */
package com.valvato.wzhouhui.model.store.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.global.team.library.widget.recyclerview.LoadMoreAdapter;

import java.util.ArrayList;

/**
 * The store tabs' lists: a row of text per item, each told to the listener when tapped.
 */
public class TextRowAdapter extends LoadMoreAdapter<RowHolder> {

    /**
     * Receives the row's data position; the caller maps it back to its own list.
     */
    public interface OnRowClickListener {
        void onRowClick(int position);
    }

    private final ArrayList<CharSequence> rows = new ArrayList<>();
    private final OnRowClickListener listener;

    public TextRowAdapter(OnRowClickListener listener) {
        this.listener = listener;
        setLoadMoreEnabled(true);
    }

    /**
     * Replaces all rows with a copy of the given list; a null list throws.
     */
    public void setRows(ArrayList<? extends CharSequence> list) {
        rows.clear();
        rows.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getDataCount() {
        return rows.size();
    }

    @Override
    public RowHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        return RowHolder.create(parent);
    }

    @Override
    public void onBindDataViewHolder(RowHolder holder, final int position) {
        holder.text.setText(rows.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position reported is the one the row was bound with.
                listener.onRowClick(position);
            }
        });
    }
}

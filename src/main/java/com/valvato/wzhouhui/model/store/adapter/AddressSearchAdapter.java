/*
 * Lists suggested places as name over region. setData replaces the rows, clear empties them, and a
 * tap calls onAddressChosen on the search screen, which decides what happens next.
 */
package com.valvato.wzhouhui.model.store.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.valvato.wzhouhui.model.store.activity.StoreManualSearchActivity;
import com.valvato.wzhouhui.model.store.bean.SuggestionAddress;

import java.util.ArrayList;

/**
 * The places the store address search suggests; tapping one hands it to the search screen.
 */
public class AddressSearchAdapter extends RecyclerView.Adapter<RowHolder> {
    private final StoreManualSearchActivity activity;
    private ArrayList<SuggestionAddress> data = new ArrayList<>();

    public AddressSearchAdapter(StoreManualSearchActivity activity) {
        this.activity = activity;
    }

    public void setData(ArrayList<SuggestionAddress> data) {
        // A null list becomes a fresh empty one; a given list is kept by reference, so clear later
        // empties the caller's list as well.
        this.data = data == null ? new ArrayList<SuggestionAddress>() : data;
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return RowHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        final SuggestionAddress address = data.get(position);
        holder.text.setText(address.getName() + "\n" + address.getRegion());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bound address is captured in the listener, so a row rebound to another
                // position gets a new listener with its own address.
                activity.onAddressChosen(address);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}

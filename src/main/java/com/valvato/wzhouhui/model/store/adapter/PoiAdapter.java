/*
 * Lists the places near the map centre in a RecyclerView and hands the tapped place back to the
 * address picker. The screen fills the list through setData or clear. Each row shows the place
 * name and its address. A tap calls finishWithAddress on the hosting StoreAddrDetailActivity.
 */
package com.valvato.wzhouhui.model.store.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.search.core.PoiInfo;
import com.valvato.wzhouhui.model.store.activity.StoreAddrDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The places near the map's centre on the address picker; tapping one takes its address and position.
 */
public class PoiAdapter extends RecyclerView.Adapter<RowHolder> {
    private final Context context;
    /**
     * The adapter owns this list and copies callers' lists into it, so a caller's later changes
     * never reach the rows.
     */
    private final List<PoiInfo> data = new ArrayList<>();

    public PoiAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list leaves the rows empty instead of failing.
     */
    public void setData(List<PoiInfo> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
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
        final PoiInfo info = data.get(position);
        // The name goes on the first line and the address on the second; a null address gives an
        // empty second line rather than the text "null".
        holder.text.setText(info.name + "\n" + (info.address == null ? "" : info.address));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing unless the adapter was built with the address picker as its
                // context and the place has a location, so a place without coordinates can't be
                // chosen.
                if (context instanceof StoreAddrDetailActivity && info.location != null) {
                    ((StoreAddrDetailActivity) context).finishWithAddress(info.name, info.location.latitude,
                            info.location.longitude);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}

/*
 * Flattens the items given to setData into text rows and one trailing block. A CityItem becomes a
 * row, a DistrictSection adds a row per district, and an AreaSection is kept for the block at the
 * end, drawn by SearchResultHolder. Positions before rows.size() are text rows, and the one after
 * them is the block. Tapping a located city or a district calls onAreaSelected.
 */
package com.valvato.wzhouhui.model.store.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.store.adapter.holder.SearchResultHolder;
import com.valvato.wzhouhui.model.store.bean.AreaSection;
import com.valvato.wzhouhui.model.store.bean.CityItem;
import com.valvato.wzhouhui.model.store.bean.DistrictInfo;
import com.valvato.wzhouhui.model.store.bean.DistrictSection;
import com.valvato.wzhouhui.model.store.manager.AreaSelectListener;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The store city list: the located place (or that locating failed), the hot cities, then all cities.
 * Tapping a place tells the listener its city and district.
 */
public class CityListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_CITIES = 1;

    private final Context context;
    private final AreaSelectListener listener;
    /** The rows of text: the location row and one per hot city. */
    private final ArrayList<Object> rows = new ArrayList<>();
    private AreaSection areaSection;

    public CityListAdapter(Context context, AreaSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setData(ArrayList<Serializable> data) {
        rows.clear();
        // Each call starts over; if data holds several AreaSections the last one wins, and other
        // item types are skipped.
        areaSection = null;
        for (Serializable item : data) {
            if (item instanceof CityItem) {
                rows.add(item);
            } else if (item instanceof DistrictSection) {
                rows.addAll(((DistrictSection) item).getList());
            } else if (item instanceof AreaSection) {
                areaSection = (AreaSection) item;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 text rows and a block, positions 0 to 2 are text and position 3 is the city
        // block.
        return position < rows.size() ? TYPE_TEXT : TYPE_CITIES;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_CITIES) {
            return new SearchResultHolder(context, listener);
        }
        return RowHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // areaSection is non-null here because getItemCount counts the block position only when it
        // is set.
        if (holder instanceof SearchResultHolder) {
            ((SearchResultHolder) holder).bind(areaSection.getList());
            return;
        }
        RowHolder row = (RowHolder) holder;
        Object item = rows.get(position);
        if (item instanceof CityItem) {
            final CityItem city = (CityItem) item;
            // A failed location shows a fixed message and drops any listener left from a recycled
            // row, so tapping it does nothing.
            if (city.isLocationFailed()) {
                row.text.setText(R.string.can_not_location);
                row.itemView.setOnClickListener(null);
            } else {
                // City and area run together, followed by a space and the address only when there
                // is one.
                row.text.setText(city.getCity() + city.getArea() + (TextUtils.isEmpty(city.getAddress()) ? "" : " " + city.getAddress()));
                row.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A located city sends its city, its area and a null district id, while a
                        // district row sends an empty area and its id.
                        listener.onAreaSelected(city.getCity(), city.getArea(), null);
                    }
                });
            }
        } else {
            final DistrictInfo hot = (DistrictInfo) item;
            row.text.setText(hot.getName());
            row.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAreaSelected(hot.getCity(), "", hot.getId());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return rows.size() + (areaSection != null ? 1 : 0);
    }
}

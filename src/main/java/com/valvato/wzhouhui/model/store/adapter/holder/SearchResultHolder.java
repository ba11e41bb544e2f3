/*
 * Builds a list row whose view is itself a vertical inner list of cities. bind stores the
 * provinces and calls filter with an empty key word. filter refills shown from those provinces and
 * refreshes the inner adapter, which reads shown for its count and its rows. areas and shown are
 * the state the holder and its adapter share, so filter finds nothing before bind has run.
 */
package com.valvato.wzhouhui.model.store.adapter.holder;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.global.team.library.widget.recyclerview.RecyclerViewInScrolls;
import com.valvato.wzhouhui.model.store.bean.AreaInfo;
import com.valvato.wzhouhui.model.store.bean.DistrictInfo;
import com.valvato.wzhouhui.model.store.manager.AreaSelectListener;

import java.util.ArrayList;

/**
 * The city list's last row: every province's cities in an inner list, narrowed by the search box.
 */
public class SearchResultHolder extends RecyclerView.ViewHolder {

    private final RecyclerViewInScrolls cityListView;
    private final AreaSelectListener listener;
    /**
     * Starts empty so filter works before bind; bind then keeps the caller's list itself, not a
     * copy.
     */
    private ArrayList<AreaInfo> areas = new ArrayList<>();
    /**
     * filter clears and refills this list in place, so the adapter always reads this one list
     * object.
     */
    private final ArrayList<DistrictInfo> shown = new ArrayList<>();

    public SearchResultHolder(Context context, AreaSelectListener listener) {
        super(new RecyclerViewInScrolls(context));
        this.listener = listener;
        cityListView = (RecyclerViewInScrolls) itemView;
        cityListView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        cityListView.setLayoutManager(new LinearLayoutManager(context));
        cityListView.setAdapter(new CityAdapter());
    }

    public RecyclerViewInScrolls getCityListView() {
        return cityListView;
    }

    public void bind(ArrayList<AreaInfo> areas) {
        // A null list counts as no provinces, which leaves the row with no cities.
        this.areas = areas == null ? new ArrayList<AreaInfo>() : areas;
        filter("");
    }

    /** Shows the cities whose name (or province's name) holds the key word; answers how many. */
    public int filter(String keyWord) {
        shown.clear();
        for (AreaInfo area : areas) {
            for (DistrictInfo city : area.getCities()) {
                // Matching is by case-sensitive substring. A hit on the province name keeps all
                // its cities: key "Hu" keeps every city of "Hubei" even when no city name holds
                // "Hu".
                if (keyWord == null || keyWord.length() == 0 || city.getName().contains(keyWord)
                        || area.getName().contains(keyWord)) {
                    shown.add(city);
                }
            }
        }
        // Needed after the rebuild, or the inner list keeps drawing the old rows.
        cityListView.getAdapter().notifyDataSetChanged();
        return shown.size();
    }

    private class CityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            view.setPadding(32, 20, 32, 20);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final DistrictInfo city = shown.get(position);
            ((TextView) holder.itemView).setText(city.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the city's city field, not its name, then an empty area, then its id.
                    listener.onAreaSelected(city.getCity(), "", city.getId());
                }
            });
        }

        @Override
        public int getItemCount() {
            return shown.size();
        }
    }
}

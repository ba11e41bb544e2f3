/*
 * Shows each address as name and phone over the full address, and setData replaces the list. A tap
 * stores the address in the app's store info and asks the main screen's store manager to refresh.
 * It then reports RESULT_OK and closes the screen that owns the adapter.
 */
package com.valvato.wzhouhui.model.store.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.valvato.wzhouhui.BaseApplication;
import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.model.store.bean.AddressBean2;
import com.valvato.wzhouhui.support.network.ActivityTracker;

import java.util.ArrayList;

/**
 * The shipping addresses the store address chooser offers: tapping one delivers there (the store section
 * is refreshed for it) and closes the chooser.
 */
public class AddressAdapter extends RecyclerView.Adapter<RowHolder> {
    private final Activity activity;
    private ArrayList<AddressBean2> data = new ArrayList<>();

    public AddressAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(ArrayList<AddressBean2> data) {
        // A null list becomes an empty one, so getItemCount never sees null; a non-null list is
        // kept as is, not copied.
        this.data = data == null ? new ArrayList<AddressBean2>() : data;
        notifyDataSetChanged();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return RowHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        final AddressBean2 bean = data.get(position);
        holder.text.setText(bean.getConsignee() + " " + bean.getTel() + "\n" + bean.getFullAddress());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseApplication.getContext().getStoreInfo().setAddress(bean);
                MainActivity main = ActivityTracker.getMainActivity();
                // The main screen may not be there, in which case the address is still saved but
                // nothing is refreshed.
                if (main != null) {
                    main.getStoreManager().refresh(false, false);
                }
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}

/*
 * Shows a store's shipping addresses for StoreAddrListActivity. Each row's tap behaviour comes
 * from the activity. When it is in choosing mode, the tapped address goes back as the activity's
 * result. Otherwise the address opens in the editor for that store. A long tap asks the activity
 * to delete the address by its id.
 */
package com.valvato.wzhouhui.model.store.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.valvato.wzhouhui.model.store.activity.StoreAddrEditorActivity;
import com.valvato.wzhouhui.model.store.activity.StoreAddrListActivity;
import com.valvato.wzhouhui.model.store.bean.AddressBean2;

import java.util.ArrayList;

/**
 * The store shipping addresses: tapping one chooses it (when the list chooses) or opens it in the editor;
 * a long tap deletes it.
 */
public class ShippingAddrAdapter extends RecyclerView.Adapter<RowHolder> {
    private final StoreAddrListActivity activity;
    private ArrayList<AddressBean2> data = new ArrayList<>();

    public ShippingAddrAdapter(StoreAddrListActivity activity) {
        this.activity = activity;
    }

    public void setData(ArrayList<AddressBean2> data) {
        // The given list is kept itself, not copied, so getData and clear read and empty the
        // caller's list; a null list becomes a new empty one.
        this.data = data == null ? new ArrayList<AddressBean2>() : data;
        notifyDataSetChanged();
    }

    public ArrayList<AddressBean2> getData() {
        return data;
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
        final AddressBean2 bean = data.get(position);
        holder.text.setText(bean.getConsignee() + " " + bean.getTel() + "\n" + bean.getFullAddress());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In choosing mode, the whole address object goes back under
                // "StoreShippingAddrBean" with RESULT_OK, and the list screen closes.
                if (activity.isChoosable()) {
                    Intent intent = new Intent();
                    intent.putExtra("StoreShippingAddrBean", bean);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                } else {
                    // In browsing mode, the editor opens for result with request code 2, getting
                    // the store id and the address to edit.
                    Intent intent = new Intent(activity, StoreAddrEditorActivity.class);
                    intent.putExtra("storeId", activity.getStoreId());
                    intent.putExtra("StoreShippingAddrBean", bean);
                    activity.startActivityForResult(intent, 2);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only the address id goes to the activity, which decides how to delete it.
                // Returning true consumes the long tap, so no plain click follows it.
                activity.deleteShippingAddress(bean.getAddressId());
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}

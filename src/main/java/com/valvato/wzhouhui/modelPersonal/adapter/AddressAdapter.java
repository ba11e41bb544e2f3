/*
 * Shows the addresses of an address screen in a RecyclerView, one row per address, with a divider
 * line under every row except the last. setAddresses replaces the list reference and removeAddress
 * edits the list in place; each is followed by a full refresh.
 */
package com.valvato.wzhouhui.modelPersonal.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelCart.bean.AddressInfo;
import com.valvato.wzhouhui.model.mine.activity.AddressListActivity;
import com.valvato.wzhouhui.modelPersonal.viewholder.AddressViewHolder;

import java.util.ArrayList;

public class AddressAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;

    private AddressListActivity activity;
    private ArrayList<AddressInfo> addresses;

    public AddressAdapter(AddressListActivity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    public void setAddresses(ArrayList<AddressInfo> addresses) {
        // Keeps the caller's list itself, so removeAddress changes that same list.
        this.addresses = addresses;

        notifyDataSetChanged();
    }

    public ArrayList<AddressInfo> getAddresses() {
        return addresses;
    }

    public AddressInfo getAddress(int pos) {
        // Positions at or past the end yield null instead of throwing.
        if (addresses != null && addresses.size() > pos) {
            return addresses.get(pos);
        }
        return null;
    }

    public void removeAddress(AddressInfo info) {
        if (addresses != null) {
            // Matches by address id and removes only the first match; the list is refreshed even
            // when nothing matched.
            for (int i = 0; i < addresses.size(); i++) {
                AddressInfo address = addresses.get(i);
                if (info.getAddress_id().equals(address.getAddress_id())) {
                    addresses.remove(i);
                    break;
                }
            }

            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v1 = inflater.inflate(R.layout.item_mine_addr_list, null);
        // The holder gets both the activity and this adapter, so row actions can reach either.
        return new AddressViewHolder(activity, this, v1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof AddressViewHolder) {
            final AddressViewHolder h = (AddressViewHolder) holder;
            h.bind(getAddress(position), position);
            // With 3 addresses, positions 0 and 1 show the bottom line and position 2 hides it.
            h.setBottomLineVisible(position != getItemCount() - 1);
        }
    }

    @Override
    public int getItemCount() {
        return addresses == null ? 0 : addresses.size();
    }
}

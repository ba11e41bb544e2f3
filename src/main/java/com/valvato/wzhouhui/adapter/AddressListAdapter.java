/*
 * Binds a caller-owned list of AddressInfo to recycled item_address_old rows and reports row taps
 * to an optional AddressActionListener by position. The adapter holds the caller's list itself, so
 * the screen changes that list and then refreshes the adapter. The listener may be set or replaced
 * at any time; taps made while it is null are dropped.
 */
package com.valvato.wzhouhui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelCart.bean.AddressInfo;

import java.util.ArrayList;

/**
 * The older address list's rows: name, phone, region and street, ID card, the default mark, and a delete
 * action. Ticking the mark or deleting is handed to the screen by the row's position.
 */
public class AddressListAdapter extends BaseAdapter {

    public interface AddressActionListener {
        void onDeleteAddress(int position);

        void onSetDefaultAddress(int position);
    }

    private final LayoutInflater inflater;
    private final ArrayList<AddressInfo> addresses;
    /**
     * May stay null; both click handlers check it before calling, so taps before setActionListener
     * do nothing.
     */
    private AddressActionListener actionListener;

    public AddressListAdapter(Context context, ArrayList<AddressInfo> addresses) {
        this.inflater = LayoutInflater.from(context);
        this.addresses = addresses;
    }

    public void setActionListener(AddressActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public int getCount() {
        // A null list shows as no rows rather than throwing here.
        return addresses == null ? 0 : addresses.size();
    }

    @Override
    public AddressInfo getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are reused, so every field below is set on each bind to overwrite what the recycled
        // row showed before.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_address_old, parent, false);
        }
        AddressInfo info = getItem(position);
        ((TextView) convertView.findViewById(R.id.addr_item_name)).setText(info.getUsername());
        ((TextView) convertView.findViewById(R.id.addr_item_tel)).setText(info.getTel());
        ((TextView) convertView.findViewById(R.id.addr_item_content)).setText(info.getProvince() + " " + info.getCity()
                + " " + info.getDistrict() + " " + info.getAddressline());
        ((TextView) convertView.findViewById(R.id.addr_item_idcard)).setText(info.getCard_id());
        CheckBox defaultBox = (CheckBox) convertView.findViewById(R.id.addr_item_default);
        // Only the exact string "1" ticks the box; null or any other value clears it, which also
        // resets a recycled row that was ticked.
        defaultBox.setChecked("1".equals(info.getIs_default_address()));
        // Both listeners are set again on every bind, so a recycled row reports the position it
        // shows now, not the one it was first inflated for. A tap toggles the box at once; its
        // checked state follows the data again on the next bind.
        defaultBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onSetDefaultAddress(position);
                }
            }
        });
        convertView.findViewById(R.id.addr_item_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onDeleteAddress(position);
                }
            }
        });
        return convertView;
    }
}

/*
 * Lays out the store order confirmation as one list whose shape comes from a single
 * StoreOrderInfo. The list has two fixed rows (address, delivery time), one row per product, then
 * an amount row and an editable note row. Taps change state held elsewhere. The address row opens
 * StoreAddrListActivity in choosing mode for result, so the activity must give the new address
 * back through setOrderInfo. The time row cycles the selected delivery slot in place and has the
 * activity recheck its pay button. The note row writes each edit straight into the order info.
 */
package com.valvato.wzhouhui.model.store.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.store.activity.StoreAddrListActivity;
import com.valvato.wzhouhui.model.store.activity.StoreConfirmOrderActivity;
import com.valvato.wzhouhui.model.store.adapter.holder.StoreProductViewHolder;
import com.valvato.wzhouhui.model.store.bean.AddressBean2;
import com.valvato.wzhouhui.model.store.bean.StoreOrderInfo;

/**
 * The store order confirmation: the address (tap to choose another), the delivery time (tap for the next
 * one offered), the goods, the amounts and the buyer's note.
 */
public class StoreOrderProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The view types also name the row groups in order: address, time, products, amount, note.
     */
    private static final int TYPE_ADDRESS = 0;
    private static final int TYPE_TIME = 1;
    private static final int TYPE_PRODUCT = 2;
    private static final int TYPE_AMOUNT = 3;
    private static final int TYPE_NOTE = 4;

    private final StoreConfirmOrderActivity activity;
    /**
     * While this is null the list shows no rows.
     */
    private StoreOrderInfo orderInfo;

    public StoreOrderProductAdapter(StoreConfirmOrderActivity activity) {
        this.activity = activity;
    }

    public void setOrderInfo(StoreOrderInfo orderInfo) {
        this.orderInfo = orderInfo;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // There are four fixed rows around the products. For example, 3 products give 7 rows.
        return orderInfo == null ? 0 : orderInfo.getProducts().size() + 4;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 products: 0 is the address, 1 the time, 2 to 4 the products, 5 the amount and 6
        // or more the note.
        int products = orderInfo.getProducts().size();
        if (position == 0) {
            return TYPE_ADDRESS;
        } else if (position == 1) {
            return TYPE_TIME;
        } else if (position < 2 + products) {
            return TYPE_PRODUCT;
        } else if (position == 2 + products) {
            return TYPE_AMOUNT;
        }
        return TYPE_NOTE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Products use their own holder and the note is a bare EditText; address, time and amount
        // share the plain text row.
        if (viewType == TYPE_PRODUCT) {
            return new StoreProductViewHolder(parent);
        } else if (viewType == TYPE_NOTE) {
            EditText note = new EditText(parent.getContext());
            note.setHint(R.string.store_order_note);
            // The watcher reads the adapter's current orderInfo field, so after setOrderInfo it
            // writes into the new order, not the one present when the row was created.
            note.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit stores the trimmed text at once, so the order always holds the
                    // latest note without a save step.
                    orderInfo.setPostscript(s.toString().trim());
                }
            });
            return new RecyclerView.ViewHolder(note) {
            };
        }
        return RowHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_ADDRESS: {
                AddressBean2 address = orderInfo.getAddress();
                RowHolder row = (RowHolder) holder;
                // A null address shows a prompt to fill one in rather than blank text.
                if (address == null) {
                    row.text.setText(R.string.please_write_addr);
                } else {
                    row.text.setText(address.getConsignee() + " " + address.getTel() + "\n" + address.getFullAddress());
                }
                row.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The address list opens for result with request code 3 in choosing mode,
                        // carrying the current address so the list knows what is chosen.
                        Intent intent = new Intent(activity, StoreAddrListActivity.class);
                        intent.putExtra("storeId", activity.getStoreId());
                        intent.putExtra("choosable", true);
                        intent.putExtra("StoreShippingAddrBean", orderInfo.getAddress());
                        activity.startActivityForResult(intent, 3);
                    }
                });
                break;
            }
            case TYPE_TIME: {
                final StoreOrderInfo.DeliveryTime time = orderInfo.getDeliveryTime();
                RowHolder row = (RowHolder) holder;
                // A selected index of -1 means no slot is chosen yet and shows the prompt; any
                // other value indexes the time list.
                row.text.setText(time.getSelectedIndex() == -1 ? activity.getString(R.string.please_select_send_time)
                        : time.getTimeList().get(time.getSelectedIndex()));
                row.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no slots, a tap does nothing. Otherwise the index moves to the next
                        // slot and wraps around: from -1 it goes to 0, and with 3 slots it goes
                        // from 2 back to 0.
                        if (time.getTimeList().size() > 0) {
                            time.setSelectedIndex((time.getSelectedIndex() + 1) % time.getTimeList().size());
                            // Only the time row changes, and it always sits at position 1.
                            notifyItemChanged(1);
                            // The activity rechecks the pay button, since the chosen time can
                            // change whether paying is allowed.
                            activity.updatePayButton();
                        }
                    }
                });
                break;
            }
            case TYPE_PRODUCT:
                ((StoreProductViewHolder) holder).bind(orderInfo.getProducts().get(position - 2));
                break;
            case TYPE_AMOUNT:
                ((RowHolder) holder).text.setText(activity.getString(R.string.rmb) + orderInfo.getGoodsAmount() + " + "
                        + activity.getString(R.string.rmb) + orderInfo.getShippingFee());
                break;
            default:
                ((EditText) holder.itemView).setText(orderInfo.getPostscript());
                break;
        }
    }
}

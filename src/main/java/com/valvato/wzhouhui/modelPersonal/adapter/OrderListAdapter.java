/*
 * Shows orders in a RecyclerView followed by one footer row whose visibility follows the
 * loading-more flag. Pages of orders are appended with addOrders, and clearOrders empties the
 * list. Whenever there are no orders the count is 0, so the footer disappears too. getItemViewType
 * marks the last position as the footer, and both setLoadingMore and the list changes refresh the
 * whole adapter so the footer is bound again.
 */
package com.valvato.wzhouhui.modelPersonal.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelOthers.goods.adapter.FooterViewHolder;
import com.valvato.wzhouhui.modelPersonal.viewholder.OrderViewHolder;
import com.valvato.wzhouhui.modelPersonal.bean.OrderBeanStock;

import java.util.ArrayList;

public class OrderListAdapter extends RecyclerView.Adapter {
    private final int itemType = 1;
    private final int footerType = 2;

    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<OrderBeanStock> orders;
    private boolean loadingMore;

    public OrderListAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * The first call keeps the caller's list object itself, and later calls add into that same
     * object, so clearOrders also empties the list the caller first passed.
     */
    public void addOrders(ArrayList<OrderBeanStock> orders) {
        if (this.orders == null) this.orders = orders;
        else this.orders.addAll(orders);
        notifyDataSetChanged();
    }

    public void clearOrders() {
        if (this.orders != null) {
            this.orders.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case itemType:
                View itemView = inflater.inflate(R.layout.item_order_list, parent, false);
                holder = new OrderViewHolder(activity, itemView);
                break;
            case footerType:
                View footerView = inflater.inflate(R.layout.item_order_list_foot, parent, false);
                holder = new FooterViewHolder(activity, footerView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions below the order count bind an order; the footer row only shows or hides its
        // content according to the flag.
        if (holder instanceof OrderViewHolder) {
            ((OrderViewHolder) holder).bind(orders.get(position));
        } else if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).setItemVisible(isLoadingMore());
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer: 10 orders give 11 rows, with position 10 being the footer.
        return orders == null || orders.size() == 0 ? 0 : orders.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 orders, position 10 gives 10 + 1 == 11, so that row is the footer and positions
        // 0 to 9 are orders.
        return position + 1 == getItemCount() ? footerType : itemType;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /**
     * Refreshes everything so the footer row is rebound with the new flag.
     */
    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
        notifyDataSetChanged();
    }
}

/*
 * Backs a store's detail page with one list of mixed items. The store head, activity blocks and
 * coupons all arrive as Serializable values, and each row is rendered by its runtime type.
 * addItems only appends, so the caller must add the head and activities before the coupon pages to
 * keep that order. Loading more is switched on from the start.
 */
package com.valvato.wzhouhui.model.store.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.global.team.library.widget.recyclerview.LoadMoreAdapter;
import com.valvato.wzhouhui.model.store.bean.CouponItem;
import com.valvato.wzhouhui.model.store.bean.StoreActivityItem;
import com.valvato.wzhouhui.model.store.bean.StoreInfoItem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The store details page: the store's head row, its activities, then its coupons page by page.
 */
public class StoreDetailAdapter extends LoadMoreAdapter<RowHolder> {
    /**
     * The row order is simply the order of adding.
     */
    private final ArrayList<Serializable> items = new ArrayList<>();

    public StoreDetailAdapter(Context context) {
        setLoadMoreEnabled(true);
    }

    /**
     * Appends and never replaces, so a reload needs a new adapter or a change through getItems; a
     * null list throws.
     */
    public void addItems(ArrayList<Serializable> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * This is the live list, not a copy.
     */
    public ArrayList<Serializable> getItems() {
        return items;
    }

    /**
     * Counts only the items in this list.
     */
    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public RowHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        return RowHolder.create(parent);
    }

    @Override
    public void onBindDataViewHolder(RowHolder holder, int position) {
        // Each row's type is chosen by instanceof. An item of any other type sets no text on the
        // row.
        Serializable item = items.get(position);
        if (item instanceof StoreInfoItem) {
            StoreInfoItem info = (StoreInfoItem) item;
            // The head row puts name and distance on the first line, the address on the second,
            // and opening hours with the phone on the third.
            holder.text.setText(info.getStoreName() + " " + info.getDistance() + "\n" + info.getStoreAddress() + "\n"
                    + info.getBusinessHours() + " " + info.getPhone());
        } else if (item instanceof StoreActivityItem) {
            // Each activity of the block gets its own line.
            holder.text.setText(TextUtils.join("\n", ((StoreActivityItem) item).getActivityList()));
        } else if (item instanceof CouponItem) {
            CouponItem coupon = (CouponItem) item;
            // A coupon row shows the discount money with its title, then the target title, then a
            // start-to-end date range.
            holder.text.setText(coupon.getShowDiscountMoney() + " " + coupon.getShowDiscountTitle() + "\n"
                    + coupon.getShowAimTitle() + "\n" + coupon.getStartDate() + " - " + coupon.getEndDate());
        }
    }
}

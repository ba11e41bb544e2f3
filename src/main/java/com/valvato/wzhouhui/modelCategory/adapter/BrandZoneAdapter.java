/*
 * Drives a brand-zone RecyclerView made of an optional head row, goods shown two per row, and a
 * loading footer last. The activity feeds it through setHead, setItems and appendItems, and each
 * of these refreshes the whole list. getItemCount and getItemViewType derive the row layout from
 * the head and the item count, and onBindViewHolder maps a pair row back to two list indices. The
 * footer's visibility follows the loading flag, and the last head holder built is kept for the
 * activity to reach.
 */
package com.valvato.wzhouhui.modelCategory.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.category.activity.BrandZoneActivity;
import com.valvato.wzhouhui.modelCategory.bean.BeanBrandZoneHead;
import com.valvato.wzhouhui.modelCategory.bean.BeanBrandZoneItem;
import com.valvato.wzhouhui.modelCategory.holder.BrandZoneGoodsPairHolder;
import com.valvato.wzhouhui.modelCategory.holder.BrandZoneHeadHolder;
import com.valvato.wzhouhui.modelOthers.goods.adapter.EmptyViewHolder;
import com.valvato.wzhouhui.modelOthers.goods.adapter.FooterViewHolder;

import java.util.ArrayList;

public class BrandZoneAdapter extends RecyclerView.Adapter {
    /**
     * These are the view-type codes that getItemViewType returns and onCreateViewHolder switches
     * on.
     */
    private final int TYPE_EMPTY = 0;
    private final int TYPE_HEAD = 1;
    private final int TYPE_ITEM = 2;
    private final int TYPE_FOOTER = 3;
    private BrandZoneActivity activity;
    private BeanBrandZoneHead head;
    private ArrayList<BeanBrandZoneItem> items;
    private BrandZoneHeadHolder headHolder;
    /**
     * True while more goods are being fetched; it reaches the user only through the footer row.
     */
    private boolean loading;

    private LayoutInflater inflater;

    public BrandZoneAdapter(BrandZoneActivity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        notifyDataSetChanged();
    }

    public void setHead(BeanBrandZoneHead head) {
        this.head = head;
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<BeanBrandZoneItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * With no list yet, the given list itself is adopted. Otherwise its goods are added to the end
     * of the current list. That list is the same object passed to setItems earlier, so the
     * caller's list grows too.
     */
    public void appendItems(ArrayList<BeanBrandZoneItem> array) {
        if (items == null) {
            setItems(array);
        } else {
            items.addAll(array);
            notifyDataSetChanged();
        }
    }

    public BrandZoneHeadHolder getHeadHolder() {
        return headHolder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_EMPTY:
                View emptyView = new View(activity);
                holder = new EmptyViewHolder(emptyView);
                break;
            case TYPE_HEAD:
                // The newest head holder is kept, so getHeadHolder can reach it.
                View baseView = inflater.inflate(R.layout.item_category_brand_zone_head, null);
                headHolder = new BrandZoneHeadHolder(activity, baseView);
                holder = headHolder;
                break;
            case TYPE_ITEM:
                View goodsView = inflater.inflate(R.layout.item_category_brand_zone_normal, parent, false);
                holder = new BrandZoneGoodsPairHolder(activity, goodsView);
                break;
            case TYPE_FOOTER:
                View footView = inflater.inflate(R.layout.item_order_list_foot, parent, false);
                holder = new FooterViewHolder(activity, footView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EmptyViewHolder) {
            // placeholder row, nothing to bind
        } else if (holder instanceof BrandZoneHeadHolder) {
            BrandZoneHeadHolder headHolder = (BrandZoneHeadHolder) holder;
            headHolder.bind(head);
        } else if (holder instanceof BrandZoneGoodsPairHolder) {
            BrandZoneGoodsPairHolder goodsHolder = (BrandZoneGoodsPairHolder) holder;
            // With a head at row 0, pair row 1 is pair index 0 and covers items 0 and 1. With 5
            // items, row 3 covers item 4 and leaves the right slot null, and the holder receives
            // that null.
            int index = position - 1;
            BeanBrandZoneItem left = null, right = null;
            int leftIndex = index * 2, rightIndex = index * 2 + 1;
            int size = items.size();
            if (leftIndex >= 0 && leftIndex < size) {
                left = items.get(leftIndex);
            }
            if (rightIndex >= 0 && rightIndex < size) {
                right = items.get(rightIndex);
            }
            goodsHolder.bind(left, right);
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // The footer shows its content only while loading, so it disappears once
            // setLoading(false) is called.
            footerHolder.setItemVisible(isLoading());
        }
    }

    @Override
    public int getItemCount() {
        // Rows are the goods pairs rounded up, plus the head if set, plus the footer. For example,
        // 5 goods with a head give 3 + 1 + 1 = 5 rows, and an empty list with no head gives only
        // the footer row.
        int size = 0;
        if (items != null) {
            if (items.size() % 2 == 0) {
                size = items.size() / 2;
            } else {
                size = items.size() / 2 + 1;
            }
        }
        if (head != null) {
            size++;
        }
        size++;
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // Order matters here: the footer test comes before the item test. So with no head and no
        // goods, the single row 0 becomes the footer rather than an item.
        if (position == 0 && head != null) {
            type = TYPE_HEAD;
        } else if (position == getItemCount() - 1) {
            type = TYPE_FOOTER;
        } else if (position > 0 || (position == 0 && head == null)) {
            type = TYPE_ITEM;
        } else {
            type = TYPE_EMPTY;
        }
        return type;
    }

}

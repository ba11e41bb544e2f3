/*
 * Feeds a drop-down list with the coupon's categories, held in a list that setData replaces, and
 * highlights the row whose name equals the name passed to setSelected. Both setters call
 * notifyDataSetChanged so the rows redraw. A tap on a row goes back to the owning activity's
 * onCategorySelected with that row's category, and the activity decides what follows.
 */
package com.valvato.wzhouhui.model.cart.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.cart.activity.CouponGoodsListActivity;
import com.valvato.wzhouhui.model.cart.bean.CouponCategory;

import java.util.ArrayList;

/**
 * The categories of a coupon in the coupon goods screen's drop-down: the one shown now is marked, a tap
 * switches the list to another.
 */
public class CouponTypeAdapter extends BaseAdapter {
    private final CouponGoodsListActivity activity;
    private ArrayList<CouponCategory> categories;
    /**
     * Compared with each row's name by equals. While it is null no row is marked, and a category
     * with a null name is never marked.
     */
    private String selectedName;

    public CouponTypeAdapter(CouponGoodsListActivity activity) {
        this.activity = activity;
    }

    public void setData(ArrayList<CouponCategory> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    public void setSelected(String name) {
        this.selectedName = name;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The list is null until setData runs, so the drop-down starts with no rows.
        return categories == null ? 0 : categories.size();
    }

    @Override
    public CouponCategory getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when the list has none to recycle. A recycled row gets its
            // text, colour and listener set again below, so nothing of its old category stays.
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_coupon_type, parent, false);
        }
        final CouponCategory category = getItem(position);
        TextView name = (TextView) convertView.findViewById(R.id.tv_type);
        name.setText(category.getName());
        name.setTextColor(activity.getResources().getColor(
                category.getName() != null && category.getName().equals(selectedName) ? R.color.colorAccent : R.color.txt_black));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onCategorySelected(category);
            }
        });
        return convertView;
    }
}

/*
 * Binds a list of Coupon to rows whose layout a subclass may choose. The public constructors use
 * the unused layout, and the one-argument constructor starts with a fresh empty list. The list
 * field is final, so a screen changes its contents and calls notifyDataSetChanged rather than
 * replacing it.
 */
package com.valvato.wzhouhui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.bean.Coupon;

import java.util.ArrayList;

/**
 * The rows of the older coupon lists (a ListView per tab): amount, what it takes off, where it
 * applies, its validity and its code's description. The screen owns the list and refreshes the
 * adapter after changing it.
 */
public class UnusedCouponAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final ArrayList<Coupon> coupons;
    private final int layoutId;

    public UnusedCouponAdapter(Context context) {
        this(context, new ArrayList<Coupon>());
    }

    public UnusedCouponAdapter(Context context, ArrayList<Coupon> coupons) {
        this(context, coupons, R.layout.item_mime_coupon_weishiyong);
    }

    /**
     * Package-private, so only classes in this package, such as the used and expired adapters, can
     * choose a different layout.
     */
    UnusedCouponAdapter(Context context, ArrayList<Coupon> coupons, int layoutId) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.coupons = coupons;
        this.layoutId = layoutId;
    }

    /**
     * Like ArrayList.get, an index outside 0 to size-1 throws.
     */
    public Coupon getCoupon(int position) {
        return coupons.get(position);
    }

    @Override
    public int getCount() {
        return coupons == null ? 0 : coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return getCoupon(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // One layoutId serves every row, so any recycled view fits any position.
            convertView = inflater.inflate(layoutId, parent, false);
        }
        // In the binding lines, empty money shows "0" and a null or empty tag shows blank, so a
        // recycled row's old text is cleared. A missing code description falls back to
        // coupon_default_des. Validity is built as in the coupon centre, as "S-E".
        Coupon coupon = getCoupon(position);
        ((TextView) convertView.findViewById(R.id.coupon_money)).setText(
                TextUtils.isEmpty(coupon.getShowDiscountMoney()) ? "0" : coupon.getShowDiscountMoney());
        ((TextView) convertView.findViewById(R.id.description)).setText(coupon.getShowDiscountTitle());
        ((TextView) convertView.findViewById(R.id.range)).setText(coupon.getShowAimTitle());
        ((TextView) convertView.findViewById(R.id.time_for_coupon)).setText(String.format(
                context.getString(R.string.mine_coupon_youxiaoqi), coupon.getStartDate() + "-" + coupon.getEndDate()));
        ((TextView) convertView.findViewById(R.id.coupon_tag)).setText(TextUtils.isEmpty(coupon.getTag()) ? "" : coupon.getTag());
        ((TextView) convertView.findViewById(R.id.coupon_code_des)).setText(TextUtils.isEmpty(coupon.getCode_desc())
                ? context.getString(R.string.coupon_default_des) : coupon.getCode_desc());
        return convertView;
    }
}

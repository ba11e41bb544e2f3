/*
 * Binds CouponCenterBean items to item_coupon_center rows. setData replaces the list and redraws;
 * a null list shows no rows. The receive label follows only the receive field, and the adapter
 * itself reacts to no taps.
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
import com.valvato.wzhouhui.bean.CouponCenterBean;

import java.util.ArrayList;

/**
 * The coupon centre's rows: amount, what it takes off, where it applies, validity, and whether the user
 * has claimed it already.
 */
public class CouponCenterAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<CouponCenterBean> coupons;

    public CouponCenterAdapter(Context context, ArrayList<CouponCenterBean> coupons) {
        this.context = context;
        this.coupons = coupons;
    }

    public void setData(ArrayList<CouponCenterBean> coupons) {
        this.coupons = coupons;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list, from the constructor or from setData, counts as zero rows.
        return coupons == null ? 0 : coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_coupon_center, parent, false);
        }
        // In the binding lines, a null or empty money shows "0". The validity text fills the
        // format resource with startDate and endDate joined by a dash: S and E give "S-E", and a
        // null part prints as "null". Receive "1" shows the claimed label; any other value, null
        // included, shows the claim label.
        CouponCenterBean coupon = coupons.get(position);
        ((TextView) convertView.findViewById(R.id.coupon_money)).setText(
                TextUtils.isEmpty(coupon.getShowDiscountMoney()) ? "0" : coupon.getShowDiscountMoney());
        ((TextView) convertView.findViewById(R.id.description)).setText(coupon.getShowDiscountTitle());
        ((TextView) convertView.findViewById(R.id.range)).setText(coupon.getShowAimTitle());
        ((TextView) convertView.findViewById(R.id.time_for_coupon)).setText(String.format(
                context.getString(R.string.mine_coupon_youxiaoqi), coupon.getStartDate() + "-" + coupon.getEndDate()));
        ((TextView) convertView.findViewById(R.id.coupon_receive)).setText(
                "1".equals(coupon.getReceive()) ? R.string.coupon_received : R.string.coupon_receive);
        return convertView;
    }
}

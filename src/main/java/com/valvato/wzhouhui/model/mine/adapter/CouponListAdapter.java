/*
 * Binds one list of coupons to RecyclerView rows. setData replaces the whole list together with
 * the tab's coupon type and the store flag, and every row is then drawn with that same type and
 * click behaviour. The type picks the row layout through getItemViewType, and the store flag
 * decides whether a tap opens CouponDetailActivity with the coupon's id and the type.
 */
package com.valvato.wzhouhui.model.mine.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.mine.activity.CouponDetailActivity;
import com.valvato.wzhouhui.model.mine.bean.Coupon;

import java.util.ArrayList;

/**
 * One tab of the member's coupons (type 1 unused, 2 used, 3 expired). In the store coupons' mode a
 * tap on a coupon opens its detail with the QR code to show at the counter.
 */
public class CouponListAdapter extends RecyclerView.Adapter<CouponListAdapter.Holder> {
    private final Context context;
    /**
     * The adapter's own list. setData copies the given items into it, so later changes to the
     * caller's list do not reach it.
     */
    private final ArrayList<Coupon> coupons = new ArrayList<>();
    private int couponType = 1;
    /** The screen's onlineMode flag: true while its store tab (radio_shop) is checked. */
    private boolean storeCoupons;

    public CouponListAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<Coupon> data, int couponType, boolean storeCoupons) {
        coupons.clear();
        if (data != null) {
            coupons.addAll(data);
        }
        this.couponType = couponType;
        this.storeCoupons = storeCoupons;
        notifyDataSetChanged();
    }

    public void clear() {
        coupons.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports the same type, so a whole tab uses one layout.
        return couponType;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 gets the unused layout; 2, 3 and any other value get the other layout.
        int layout = viewType == 1 ? R.layout.item_mime_coupon_weishiyong : R.layout.item_mime_coupon_yishixiao;
        return new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Coupon coupon = coupons.get(position);
        // A null or empty amount shows as "0".
        holder.moneyView.setText(TextUtils.isEmpty(coupon.getShowDiscountMoney()) ? "0" : coupon.getShowDiscountMoney());
        holder.descriptionView.setText(coupon.getShowDiscountTitle());
        holder.rangeView.setText(coupon.getShowAimTitle());
        // The two dates are joined with a dash and placed into the string resource's format, so
        // dates A and B give A-B.
        holder.timeView.setText(String.format(context.getString(R.string.mine_coupon_youxiaoqi),
                coupon.getStartDate() + "-" + coupon.getEndDate()));
        holder.tagView.setText(TextUtils.isEmpty(coupon.getTag()) ? "" : coupon.getTag());
        holder.codeDesView.setText(TextUtils.isEmpty(coupon.getCodeDesc())
                ? context.getString(R.string.coupon_default_des) : coupon.getCodeDesc());
        // Outside store mode the listener is set to null, which also removes any listener left on
        // a recycled holder by an earlier store-mode bind.
        holder.itemView.setOnClickListener(!storeCoupons ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CouponDetailActivity.class);
                intent.putExtra("code_id", coupon.getId());
                // couponType is read when the tap happens, so it is the type from the latest
                // setData.
                intent.putExtra("type", couponType);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView moneyView, descriptionView, rangeView, timeView, tagView, codeDesView;

        Holder(View itemView) {
            super(itemView);
            moneyView = (TextView) itemView.findViewById(R.id.coupon_money);
            descriptionView = (TextView) itemView.findViewById(R.id.description);
            rangeView = (TextView) itemView.findViewById(R.id.range);
            timeView = (TextView) itemView.findViewById(R.id.time_for_coupon);
            tagView = (TextView) itemView.findViewById(R.id.coupon_tag);
            codeDesView = (TextView) itemView.findViewById(R.id.coupon_code_des);
        }
    }
}

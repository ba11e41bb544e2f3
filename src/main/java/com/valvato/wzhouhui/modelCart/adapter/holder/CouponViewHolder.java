/*
 * Holds the views of one coupon row so an adapter can fill them. The constructor finds the body,
 * description, amount and time views once, and the public fields let the binding code set them
 * without repeated lookups.
 */
package com.valvato.wzhouhui.modelCart.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valvato.wzhouhui.R;

public class CouponViewHolder extends RecyclerView.ViewHolder {
    public View couponView;
    public TextView descriptionView,moneyView,timeView;
    public CouponViewHolder(View itemView) {
        super(itemView);
        couponView = itemView.findViewById(R.id.coupon_body);
        descriptionView= (TextView) itemView.findViewById(R.id.description);
        moneyView = (TextView) itemView.findViewById(R.id.coupon_money);
        timeView = (TextView) itemView.findViewById(R.id.time_for_coupon);
    }
}

/*
 * Reuses all of UnusedCouponAdapter's binding and picks only the row layout, through its
 * package-private constructor.
 */
package com.valvato.wzhouhui.adapter;

import android.content.Context;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.bean.Coupon;

import java.util.ArrayList;

/** The rows of the expired coupons' tab: the same fields as the unused ones, in the spent coupon's row. */
public class ExpiredCouponAdapter extends UnusedCouponAdapter {

    public ExpiredCouponAdapter(Context context, ArrayList<Coupon> coupons) {
        super(context, coupons, R.layout.item_mime_coupon_yishixiao);
    }
}

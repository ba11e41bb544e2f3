/*
 * Wraps the coupon list of one answer. The list is stored and returned as given, not copied, and
 * stays null until set.
 */
package com.valvato.wzhouhui.model.mine.bean;

import java.util.ArrayList;

/**
 * The coupons of one answer of "coupon.list"; null when the answer could not be read.
 */
public class CouponListResult {
    private ArrayList<Coupon> coupons;

    public ArrayList<Coupon> getCoupons() {
        return coupons;
    }

    public void setCoupons(ArrayList<Coupon> coupons) {
        this.coupons = coupons;
    }
}

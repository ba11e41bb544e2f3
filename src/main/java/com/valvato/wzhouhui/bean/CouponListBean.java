/*
 * Wraps a list of Coupon entries under data, null until set.
 */
package com.valvato.wzhouhui.bean;

import java.util.ArrayList;

public class CouponListBean {

    private ArrayList<Coupon> data;

    public ArrayList<Coupon> getData() {
        return data;
    }

    public void setData(ArrayList<Coupon> data) {
        this.data = data;
    }
}

/*
 * Wraps a list of Coupon objects in the field data; the list is null until it is set.
 */
package com.valvato.wzhouhui.modelPersonal.bean;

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

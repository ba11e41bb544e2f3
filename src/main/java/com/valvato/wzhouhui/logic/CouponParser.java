/*
 * Turns the coupon list text into CouponCenterBean objects with Gson; callers always get a list,
 * never null.
 */
package com.valvato.wzhouhui.logic;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvato.wzhouhui.bean.CouponCenterBean;

import java.util.ArrayList;

/**
 * Reads the coupon centre's list (the JSON array text of "coupon_list").
 */
public class CouponParser {

    /** The coupons of json; an empty list for an empty text. Throws on text that is no JSON array. */
    public static ArrayList<CouponCenterBean> parse(String json) {
        ArrayList<CouponCenterBean> coupons = new Gson().fromJson(json,
                new TypeToken<ArrayList<CouponCenterBean>>() {
                }.getType());
        // Gson gives null for empty input, and that null is what becomes the empty list here.
        return coupons == null ? new ArrayList<CouponCenterBean>() : coupons;
    }
}

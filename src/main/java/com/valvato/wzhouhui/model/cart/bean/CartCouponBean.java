/*
 * Read-only value for one cart coupon: it has getters and no setters. It implements Serializable
 * so a whole coupon, categories included, can be put in an Intent and rebuilt on the next screen.
 */
package com.valvato.wzhouhui.model.cart.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A coupon offered in the cart, handed to the coupon goods screen: its id and code, amount, title, where it
 * applies, validity, whether the user has it already, and its categories (categoryType 1: several to pick
 * from, 2: one).
 */
public class CartCouponBean implements Serializable {
    private String couponId;
    private String couponCode;
    /**
     * A double, which holds amounts such as 0.1 only approximately.
     */
    private double money;
    private String title;
    private String area;
    private String startTime;
    private String endTime;
    private boolean received;
    private int categoryType;
    /**
     * This list is serialized with the coupon, so CouponCategory must stay Serializable as well.
     */
    private ArrayList<CouponCategory> categories;

    public String getCouponId() {
        return couponId;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public double getMoney() {
        return money;
    }

    public String getTitle() {
        return title;
    }

    public String getArea() {
        return area;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public boolean isReceived() {
        return received;
    }

    public int getCategoryType() {
        return categoryType;
    }

    public ArrayList<CouponCategory> getCategories() {
        return categories;
    }
}

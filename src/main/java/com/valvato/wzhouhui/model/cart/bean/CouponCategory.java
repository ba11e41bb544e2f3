/*
 * Mutable, Serializable pair of strings. CouponTypeAdapter shows the name and marks the row whose
 * name equals the selected one, so two categories with the same name are marked together.
 */
package com.valvato.wzhouhui.model.cart.bean;

import java.io.Serializable;

/**
 * One category a cart coupon applies to: its id (the goods request's cat_id) and name.
 */
public class CouponCategory implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

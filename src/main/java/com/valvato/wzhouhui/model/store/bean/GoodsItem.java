/*
 * Holds a goods line as a title, store name, price, picture address, quantity and maximum
 * quantity, all set and read through plain accessors with no checks.
 */
package com.valvato.wzhouhui.model.store.bean;

import java.io.Serializable;

/**
 * A goods of a store order as the "buy again" cart takes it.
 */
public class GoodsItem implements Serializable {
    private String title;
    private String storeName;
    /**
     * Nothing here keeps quantity between 0 and maxQuantity; both start at 0 and take any int
     * given.
     */
    private int maxQuantity;
    private int quantity;
    private String goodsId;
    /**
     * Held as a double, so a total such as 3 × 0.1 comes out as 0.30000000000000004 rather than
     * 0.3.
     */
    private double price;
    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }

    public void setMaxQuantity(int maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}

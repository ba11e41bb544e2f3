/*
 * Holds one cart line as plain fields with accessor pairs. Nothing here checks count against stock
 * or computes a line total.
 */
package com.valvato.wzhouhui.model.store.bean;

import java.io.Serializable;

/**
 * A goods in a store's cart: store, goods, price, picture, name, stock, count and whether it is ticked (1).
 */
public class StoreCartItem implements Serializable {
    private String storeId;
    private String goodsId;
    private double price;
    /**
     * Holds whatever picture reference the caller gives; StoreProductViewHolder shows only the
     * name, count and price.
     */
    private String image;
    private String goodsName;
    private int stock;
    /**
     * count and stock each take any int, including 0 or a negative, so the caller must keep count
     * within stock.
     */
    private int count;
    /**
     * Stored as an int rather than a boolean, and reads 0 until set.
     */
    private int selected;

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}

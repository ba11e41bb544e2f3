/*
 * Holds one ordered goods line through setters and getters that do no checks or conversion. Unlike
 * the order detail's goods line, the price here is a double and the count an int. The after-sale
 * state comes twice: apply_status as a number and apply_status_name as the text shown for it.
 * Unset numbers read 0, and unset strings and lists read null.
 */
package com.valvato.wzhouhui.modelCart.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One goods line of an order in the order list: the goods, its price and count, its tags and the state
 * of an after-sale application on it.
 */
public class OrderBeanStockGoods implements Serializable {
    private String goods_id;
    private String goods_name;
    private double goods_price;
    private String goods_img;
    private int goods_number;
    private String apply_status_name;
    /**
     * Is 0 on a new object, so an unset state and a state sent as 0 look the same.
     */
    private int apply_status;
    /**
     * Kept by reference: the list given to setTags is the very list getTags returns, so edits
     * through either show in the other.
     */
    private ArrayList<String> tags;
    private ArrayList<String> images;

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public double getGoods_price() {
        return goods_price;
    }

    public void setGoods_price(double goods_price) {
        this.goods_price = goods_price;
    }

    public String getGoods_img() {
        return goods_img;
    }

    public void setGoods_img(String goods_img) {
        this.goods_img = goods_img;
    }

    public int getGoods_number() {
        return goods_number;
    }

    public void setGoods_number(int goods_number) {
        this.goods_number = goods_number;
    }

    public String getApply_status_name() {
        return apply_status_name;
    }

    public void setApply_status_name(String apply_status_name) {
        this.apply_status_name = apply_status_name;
    }

    public int getApply_status() {
        return apply_status;
    }

    public void setApply_status(int apply_status) {
        this.apply_status = apply_status;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }
}

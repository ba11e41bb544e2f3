/*
 * The goods fields are private with getters only, so only reflection or deserialization can fill
 * them. The stock, parcel and after-sale fields are public and are written directly. Count and
 * price are strings here.
 */
package com.valvato.wzhouhui.modelCart.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One goods line of an order (goods_list of the order detail), as the server's JSON names it:
 * the goods, its stock, its parcel (shipping_no, shipping_name) and its after-sale state.
 */
public class OrderGoodsBean implements Serializable {
    private String goods_id;
    private String goods_name;
    private String goods_img;
    private String goods_number;
    private String goods_price;
    private ArrayList<TiShiTagsBean> tags;
    public String stock_name;
    public String shipping_no;
    public String shipping_name;
    /**
     * A public int that reads 0 until written, paired with apply_status_name, which holds its
     * text.
     */
    public int apply_status;
    public String apply_status_name;

    public String getGoods_id() {
        return goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getGoods_img() {
        return goods_img;
    }

    public String getGoods_number() {
        return goods_number;
    }

    public String getGoods_price() {
        return goods_price;
    }

    public ArrayList<TiShiTagsBean> getTags() {
        return tags;
    }
}

/*
 * A Gson-mapped goods entry: under Gson's default naming each field reads the JSON key spelled
 * like it, so renaming a field changes which key fills it. Prices, stock and bindprice stay
 * strings as sent, while app_tag, new_goods and bind_num are ints. The getters and setters only
 * store and return values.
 */
package com.valvato.wzhouhui.modelCart.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One goods entry of a goods list, as the server's JSON names it (app_tag and new_goods mark hot and
 * new goods; bind_num, bindtype and bindprice describe a bundle offer).
 */
public class Product implements Serializable {
    /**
     * Without this annotation Gson would look for a goodsId key and leave this field null.
     */
    @SerializedName("goods_id")
    private String goodsId;
    private String goods_title;
    private String goods_img;
    private String goods_num;
    private String goods_price;
    private String market_price;
    private String logo;
    /**
     * Gson leaves an int at 0 when its key is missing, so an absent flag and a flag sent as 0 read
     * the same.
     */
    private int app_tag;
    private int new_goods;
    /**
     * bind_num is a number while bindtype and bindprice are text; nothing here checks that the
     * three agree.
     */
    private int bind_num;
    private String bindtype;
    private String bindprice;

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoods_title() {
        return goods_title;
    }

    public void setGoods_title(String goods_title) {
        this.goods_title = goods_title;
    }

    public String getGoods_img() {
        return goods_img;
    }

    public void setGoods_img(String goods_img) {
        this.goods_img = goods_img;
    }

    public String getGoods_num() {
        return goods_num;
    }

    public void setGoods_num(String goods_num) {
        this.goods_num = goods_num;
    }

    public String getGoods_price() {
        return goods_price;
    }

    public void setGoods_price(String goods_price) {
        this.goods_price = goods_price;
    }

    public String getMarket_price() {
        return market_price;
    }

    public void setMarket_price(String market_price) {
        this.market_price = market_price;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getApp_tag() {
        return app_tag;
    }

    public void setApp_tag(int app_tag) {
        this.app_tag = app_tag;
    }

    public int getNew_goods() {
        return new_goods;
    }

    public void setNew_goods(int new_goods) {
        this.new_goods = new_goods;
    }

    public int getBind_num() {
        return bind_num;
    }

    public void setBind_num(int bind_num) {
        this.bind_num = bind_num;
    }

    public String getBindtype() {
        return bindtype;
    }

    public void setBindtype(String bindtype) {
        this.bindtype = bindtype;
    }

    public String getBindprice() {
        return bindprice;
    }

    public void setBindprice(String bindprice) {
        this.bindprice = bindprice;
    }
}

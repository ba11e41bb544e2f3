/*
 * Describes one product shown in a brand zone: title, id, icon and picture list, country, prices,
 * discount, shipping fee, tariff, bundle and sales fields. All prices and counts are Strings.
 * Arithmetic on goods_price, market_price or saving needs parsing by the reader, and this class
 * enforces no format. Only bindNum is an int. It lies outside both constructors and is assigned
 * only through setBindNum. Instances are Serializable, which lets them travel inside
 * BeanBrandZoneHead's hot and new lists.
 */
package com.valvato.wzhouhui.modelCategory.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 品牌专区的商品
 */

public class BeanBrandZoneHeadItem implements Serializable{
    private String iconUrl;
    private String buy_tips;
    private String country;
    private String coutry_flag;
    private String discount;
    private String goods_num;
    private String goods_price;
    private String goods_title;
    private String goodsId;
    private String market_price;
    private String saving;
    private String shipping_fee;
    private String source;
    private String tariff;
    /**
     * The picture list is kept by reference in both the constructor and setPics. Later changes to
     * the caller's ArrayList show through getPics.
     */
    private ArrayList<String> pics;
    private String  bindtype;
    private String  bindprice;
    private String  week2sale;
    private String is_on_sale_time;
    private String  app_tag;
    private String  new_goods;
    /**
     * Defaults to 0 because neither constructor assigns it. It holds another value only after
     * setBindNum is called.
     */
    private int bindNum;

    /**
     * Leaves every reference field null and bindNum at 0, for objects filled through setters.
     */
    public BeanBrandZoneHeadItem() {
    }

    /**
     * Twenty-one parameters in field declaration order, from iconUrl to new_goods. Twenty of them
     * are Strings and one is the picture list. The compiler cannot catch two swapped String
     * arguments, so callers must keep this order.
     */
    public BeanBrandZoneHeadItem(String iconUrl, String buy_tips, String country, String coutry_flag, String discount, String goods_num, String goods_price, String goods_title, String goodsId, String market_price, String saving, String shipping_fee, String source, String tariff, ArrayList<String> pics, String bindtype, String bindprice, String week2sale, String is_on_sale_time, String app_tag, String new_goods) {
        this.iconUrl = iconUrl;
        this.buy_tips = buy_tips;
        this.country = country;
        this.coutry_flag = coutry_flag;
        this.discount = discount;
        this.goods_num = goods_num;
        this.goods_price = goods_price;
        this.goods_title = goods_title;
        this.goodsId = goodsId;
        this.market_price = market_price;
        this.saving = saving;
        this.shipping_fee = shipping_fee;
        this.source = source;
        this.tariff = tariff;
        this.pics = pics;
        this.bindtype = bindtype;
        this.bindprice = bindprice;
        this.week2sale = week2sale;
        this.is_on_sale_time = is_on_sale_time;
        this.app_tag = app_tag;
        this.new_goods = new_goods;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getBuy_tips() {
        return buy_tips;
    }

    public void setBuy_tips(String buy_tips) {
        this.buy_tips = buy_tips;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCoutry_flag() {
        return coutry_flag;
    }

    public void setCoutry_flag(String coutry_flag) {
        this.coutry_flag = coutry_flag;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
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

    public String getGoods_title() {
        return goods_title;
    }

    public void setGoods_title(String goods_title) {
        this.goods_title = goods_title;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getMarket_price() {
        return market_price;
    }

    public void setMarket_price(String market_price) {
        this.market_price = market_price;
    }

    public String getSaving() {
        return saving;
    }

    public void setSaving(String saving) {
        this.saving = saving;
    }

    public String getShipping_fee() {
        return shipping_fee;
    }

    public void setShipping_fee(String shipping_fee) {
        this.shipping_fee = shipping_fee;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTariff() {
        return tariff;
    }

    public void setTariff(String tariff) {
        this.tariff = tariff;
    }

    /**
     * Returns the stored list, not a copy. It is null if it was never set.
     */
    public ArrayList<String> getPics() {
        return pics;
    }

    public void setPics(ArrayList<String> pics) {
        this.pics = pics;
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

    public String getWeek2sale() {
        return week2sale;
    }

    public void setWeek2sale(String week2sale) {
        this.week2sale = week2sale;
    }

    public String getIs_on_sale_time() {
        return is_on_sale_time;
    }

    public void setIs_on_sale_time(String is_on_sale_time) {
        this.is_on_sale_time = is_on_sale_time;
    }

    public String getApp_tag() {
        return app_tag;
    }

    public void setApp_tag(String app_tag) {
        this.app_tag = app_tag;
    }

    public String getNew_goods() {
        return new_goods;
    }

    public void setNew_goods(String new_goods) {
        this.new_goods = new_goods;
    }

    public void setBindNum(int bindNum) {
        this.bindNum = bindNum;
    }
}

/*
 * Mutable value for a goods entry used by several lists, with a getter and a setter for each field
 * and no logic of its own. Almost every field is a String, counts and prices included, so callers
 * must parse them. For example, GoodsComboAdapter treats a null or empty goodsNumber as 1 and
 * turns shopPrice into a BigDecimal. Being Serializable, it travels inside a GoodsCombo through an
 * Intent, so every field type must stay serializable.
 */
package com.valvato.wzhouhui.model.cart.bean;

import java.io.Serializable;

/**
 * One goods entry of a goods list (offers, coupon goods, combos), filled by the screens from the
 * server's JSON; goodsNumber is the count to order.
 */
public class CartGoodsItem implements Serializable {
    private String goodsId;
    private String goodsTitle;
    private String goodsImg;
    /**
     * This is separate from goodsNum below. GoodsComboAdapter reads only goodsNumber, so a count
     * stored only in goodsNum shows as one piece there.
     */
    private String goodsNumber;
    private String goodsNum;
    /**
     * Text, not a number. GoodsComboAdapter passes it to new BigDecimal, so it has to be a plain
     * decimal such as "19.90"; null, or text with a currency sign, throws there.
     */
    private String shopPrice;
    private String marketPrice;
    /**
     * One more price string next to shopPrice and marketPrice. The combo total uses only
     * shopPrice.
     */
    private String goodsPrice;
    private String country;
    private String source;
    private String logo;
    private String activityLogo;
    private String buyTips;
    private String discount;
    private String saving;
    private String shippingFee;
    private String tariff;
    /**
     * The primitive int fields are 0 when unset, while the String fields stay null.
     */
    private int appTag;
    private int newGoods;
    /**
     * bindNum, bindType and bindPrice are plain values with no checks. Nothing in this class ties
     * them to each other or to the price fields.
     */
    private int bindNum;
    private String bindType;
    private String bindPrice;

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsTitle() {
        return goodsTitle;
    }

    public void setGoodsTitle(String goodsTitle) {
        this.goodsTitle = goodsTitle;
    }

    public String getGoodsImg() {
        return goodsImg;
    }

    public void setGoodsImg(String goodsImg) {
        this.goodsImg = goodsImg;
    }

    public String getGoodsNumber() {
        return goodsNumber;
    }

    public void setGoodsNumber(String goodsNumber) {
        this.goodsNumber = goodsNumber;
    }

    public String getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(String goodsNum) {
        this.goodsNum = goodsNum;
    }

    public String getShopPrice() {
        return shopPrice;
    }

    public void setShopPrice(String shopPrice) {
        this.shopPrice = shopPrice;
    }

    public String getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(String marketPrice) {
        this.marketPrice = marketPrice;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getActivityLogo() {
        return activityLogo;
    }

    public void setActivityLogo(String activityLogo) {
        this.activityLogo = activityLogo;
    }

    public String getBuyTips() {
        return buyTips;
    }

    public void setBuyTips(String buyTips) {
        this.buyTips = buyTips;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getSaving() {
        return saving;
    }

    public void setSaving(String saving) {
        this.saving = saving;
    }

    public String getShippingFee() {
        return shippingFee;
    }

    public void setShippingFee(String shippingFee) {
        this.shippingFee = shippingFee;
    }

    public String getTariff() {
        return tariff;
    }

    public void setTariff(String tariff) {
        this.tariff = tariff;
    }

    public int getAppTag() {
        return appTag;
    }

    public void setAppTag(int appTag) {
        this.appTag = appTag;
    }

    public int getNewGoods() {
        return newGoods;
    }

    public void setNewGoods(int newGoods) {
        this.newGoods = newGoods;
    }

    public int getBindNum() {
        return bindNum;
    }

    public void setBindNum(int bindNum) {
        this.bindNum = bindNum;
    }

    public String getBindType() {
        return bindType;
    }

    public void setBindType(String bindType) {
        this.bindType = bindType;
    }

    public String getBindPrice() {
        return bindPrice;
    }

    public void setBindPrice(String bindPrice) {
        this.bindPrice = bindPrice;
    }
}

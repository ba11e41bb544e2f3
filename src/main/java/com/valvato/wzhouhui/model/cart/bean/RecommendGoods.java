/*
 * Mutable value for one recommended goods, with a getter and a setter for each field and no logic.
 * RecommendGoodsAdapter uses only the id, title, image and the two prices. The id goes to the
 * goods page as the "goodsId" extra, and the prices are shown as text after the currency string,
 * exactly as stored.
 */
package com.valvato.wzhouhui.model.cart.bean;

import java.io.Serializable;

/**
 * One goods recommended on the pay result page (recommend.payDonePage).
 */
public class RecommendGoods implements Serializable {
    /**
     * Passed to the details screen unchanged; a null id is sent as a null extra.
     */
    private String goodsId;
    private String goodsSn;
    private String goodsTitle;
    private String goodsImage;
    /**
     * The prices are Strings and are never parsed here, so any text set is shown as it is. A null
     * shows as "null" after the currency prefix, by Java string concatenation.
     */
    private String shopPrice;
    private String marketPrice;
    /**
     * The int fields default to 0 when unset, while the strings stay null.
     */
    private int goodsNum;
    private int appTag;
    private int newGoods;
    private String logo;
    private String bindType;
    private String savePrice;
    private int bindNum;

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsSn() {
        return goodsSn;
    }

    public void setGoodsSn(String goodsSn) {
        this.goodsSn = goodsSn;
    }

    public String getGoodsTitle() {
        return goodsTitle;
    }

    public void setGoodsTitle(String goodsTitle) {
        this.goodsTitle = goodsTitle;
    }

    public String getGoodsImage() {
        return goodsImage;
    }

    public void setGoodsImage(String goodsImage) {
        this.goodsImage = goodsImage;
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

    public int getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(int goodsNum) {
        this.goodsNum = goodsNum;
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

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getBindType() {
        return bindType;
    }

    public void setBindType(String bindType) {
        this.bindType = bindType;
    }

    public String getSavePrice() {
        return savePrice;
    }

    public void setSavePrice(String savePrice) {
        this.savePrice = savePrice;
    }

    public int getBindNum() {
        return bindNum;
    }

    public void setBindNum(int bindNum) {
        this.bindNum = bindNum;
    }
}

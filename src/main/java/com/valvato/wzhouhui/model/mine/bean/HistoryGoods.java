/*
 * Holds one product in the browsing history: id, picture, name, price, market price, visit date
 * and count. appTag, newGoods, logo, bindNum, savePrice and bindType have setters but no getters.
 * They can be filled while parsing, but nothing can read them back through this class.
 */
package com.valvato.wzhouhui.model.mine.bean;

/**
 * 浏览足迹中的一件商品
 */
public class HistoryGoods {
    private String goodsId;
    private String goodsImg;
    private String goodsName;
    /**
     * Both prices stay text, so comparing goodsPrice with marketPrice, or computing a saving,
     * needs parsing first.
     */
    private String goodsPrice;
    private String marketPrice;
    /** 浏览日期（今天、昨天、前天或年月日） */
    private String visitDate;
    /**
     * Defaults to 0 when the answer does not set it.
     */
    private int goodsNum;
    private int appTag;
    private int newGoods;
    private String logo;
    private int bindNum;
    private String savePrice;
    private String bindType;

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsImg() {
        return goodsImg;
    }

    public void setGoodsImg(String goodsImg) {
        this.goodsImg = goodsImg;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public String getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(String marketPrice) {
        this.marketPrice = marketPrice;
    }

    public String getVisitDate() {
        return visitDate;
    }

    public void setVisitDate(String visitDate) {
        this.visitDate = visitDate;
    }

    public int getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(int goodsNum) {
        this.goodsNum = goodsNum;
    }

    /**
     * The write-only setters only store their argument; the stored values have no getter here.
     */
    public void setAppTag(int appTag) {
        this.appTag = appTag;
    }

    public void setNewGoods(int newGoods) {
        this.newGoods = newGoods;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setBindNum(int bindNum) {
        this.bindNum = bindNum;
    }

    public void setSavePrice(String savePrice) {
        this.savePrice = savePrice;
    }

    public void setBindType(String bindType) {
        this.bindType = bindType;
    }
}

/*
 * Mutable value for one cart goods line, with a getter and a setter for each field. It is
 * Serializable so it can be passed between screens inside a GoodsGroup. The count is an int and
 * the three prices are doubles, unlike CartGoodsItem, where they are strings.
 */
package com.valvato.wzhouhui.model.cart.bean;

import java.io.Serializable;

/**
 * One goods line of the cart (the local cart and the checkout's goods groups): id, title, image, count
 * and prices.
 */
public class CartGoods implements Serializable {
    private String goodsId;
    private String goodsTitle;
    private String goodsImg;
    /**
     * Zero until it is set, since it is a primitive int.
     */
    private int goodsNumber;
    /**
     * Three prices are kept side by side, and the caller chooses which one to show. Doubles hold
     * decimal cents only approximately.
     */
    private double price;
    private double shopPrice;
    private double marketPrice;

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

    public int getGoodsNumber() {
        return goodsNumber;
    }

    public void setGoodsNumber(int goodsNumber) {
        this.goodsNumber = goodsNumber;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getShopPrice() {
        return shopPrice;
    }

    public void setShopPrice(double shopPrice) {
        this.shopPrice = shopPrice;
    }

    public double getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(double marketPrice) {
        this.marketPrice = marketPrice;
    }
}

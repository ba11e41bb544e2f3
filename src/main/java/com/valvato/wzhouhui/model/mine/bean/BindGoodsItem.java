/*
 * Plain holder for one product in an after-sales request. It records what was bought (id, picture,
 * title, price and quantity), what this request returns (quantity and amount), and whether the
 * product is checked. Prices and amounts are kept as text and quantities as int, and no value is
 * derived from another.
 */
package com.valvato.wzhouhui.model.mine.bean;

/**
 * 售后绑定商品：一件商品，它的购买数量、价格和本次申请退的数量、金额，是否选中
 */
public class BindGoodsItem {
    private String goodsId;
    private int goodsNumber;
    private String goodsImage;
    private String goodsTitle;
    private String goodsPrice;
    private String refundAmount;
    /**
     * Defaults to 0. Nothing here keeps it at or below goodsNumber, so callers that limit the
     * refund quantity must compare the two.
     */
    private int refundGoodsNumber;
    /**
     * The checked flag is an int rather than a boolean and defaults to 0; the values in use are
     * whatever callers store.
     */
    private int isChecked;

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public int getGoodsNumber() {
        return goodsNumber;
    }

    public void setGoodsNumber(int goodsNumber) {
        this.goodsNumber = goodsNumber;
    }

    public String getGoodsImage() {
        return goodsImage;
    }

    public void setGoodsImage(String goodsImage) {
        this.goodsImage = goodsImage;
    }

    public String getGoodsTitle() {
        return goodsTitle;
    }

    public void setGoodsTitle(String goodsTitle) {
        this.goodsTitle = goodsTitle;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public String getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(String refundAmount) {
        this.refundAmount = refundAmount;
    }

    public int getRefundGoodsNumber() {
        return refundGoodsNumber;
    }

    public void setRefundGoodsNumber(int refundGoodsNumber) {
        this.refundGoodsNumber = refundGoodsNumber;
    }

    public int getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(int isChecked) {
        this.isChecked = isChecked;
    }
}

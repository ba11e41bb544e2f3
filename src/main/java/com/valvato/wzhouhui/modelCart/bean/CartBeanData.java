/*
 * Plain holder for a whole cart result: count and money totals, the list of cart products, a
 * tariff text and an error object. It has no constructor and no JSON parsing, so every field
 * starts at 0 or null and is filled only through its setter.
 */
package com.valvato.wzhouhui.modelCart.bean;

import java.util.ArrayList;

public class CartBeanData {
    private int totalGoodsNums;
    private int totalCheckNums;
    private double goodsAmount;
    private double totalShipFee;
    private double totalTariff;
    private double orderAmount;
    private double fullMinusMoney;
    private double payAmount;
    /**
     * Stays null until setCartGoods is called, so callers need a null check before iterating.
     */
    private ArrayList<CartProduct> cartGoods;
    private String tariffInfo;
    /**
     * Null unless setCartDataError has been called; nothing here ties it to the totals.
     */
    private CartDataError cartDataError;

    public int getTotalGoodsNums() {
        return totalGoodsNums;
    }

    public void setTotalGoodsNums(int totalGoodsNums) {
        this.totalGoodsNums = totalGoodsNums;
    }

    public int getTotalCheckNums() {
        return totalCheckNums;
    }

    public void setTotalCheckNums(int totalCheckNums) {
        this.totalCheckNums = totalCheckNums;
    }

    public double getGoodsAmount() {
        return goodsAmount;
    }

    public void setGoodsAmount(double goodsAmount) {
        this.goodsAmount = goodsAmount;
    }

    public double getTotalShipFee() {
        return totalShipFee;
    }

    public void setTotalShipFee(double totalShipFee) {
        this.totalShipFee = totalShipFee;
    }

    public double getTotalTariff() {
        return totalTariff;
    }

    public void setTotalTariff(double totalTariff) {
        this.totalTariff = totalTariff;
    }

    public double getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(double orderAmount) {
        this.orderAmount = orderAmount;
    }

    public double getFullMinusMoney() {
        return fullMinusMoney;
    }

    public void setFullMinusMoney(double fullMinusMoney) {
        this.fullMinusMoney = fullMinusMoney;
    }

    public double getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(double payAmount) {
        this.payAmount = payAmount;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made by the caller show up in
     * this holder.
     */
    public ArrayList<CartProduct> getCartGoods() {
        return cartGoods;
    }

    public void setCartGoods(ArrayList<CartProduct> cartGoods) {
        this.cartGoods = cartGoods;
    }

    public String getTariffInfo() {
        return tariffInfo;
    }

    public void setTariffInfo(String tariffInfo) {
        this.tariffInfo = tariffInfo;
    }

    public CartDataError getCartDataError() {
        return cartDataError;
    }

    public void setCartDataError(CartDataError cartDataError) {
        this.cartDataError = cartDataError;
    }
}

/*
 * Holds cart totals, item counts and money amounts next to the list of cart products. Every value
 * is only stored and returned; nothing here derives payAmount or orderAmount from the other
 * amounts, so whoever fills the bean must set each total consistently.
 */
package com.valvato.wzhouhui.bean;

import java.util.ArrayList;

public class CartBeanData {
    /**
     * Ints default to 0 and doubles to 0.0 when never set, so an unfilled bean reads as zero
     * totals rather than failing.
     */
    private int totalGoodsNums;
    private int totalCheckNums;
    /**
     * Money is kept as double, so sums built from these fields can carry binary rounding error and
     * should be rounded before display or comparison.
     */
    private double goodsAmount;
    private double totalShipFee;
    private double totalTariff;
    private double orderAmount;
    private double fullMinusMoney;//满扣金额
    private double payAmount;

    /**
     * Null until setCartGoods is called, even when the counts above are nonzero.
     */
    private ArrayList<CartProduct> cartGoods;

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

    public ArrayList<CartProduct> getCartGoods() {
        return cartGoods;
    }

    public void setCartGoods(ArrayList<CartProduct> cartGoods) {
        this.cartGoods = cartGoods;
    }
}

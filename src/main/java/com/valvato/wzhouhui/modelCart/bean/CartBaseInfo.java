/*
 * Holds the cart-wide totals and settings read from one JSON object: amounts, fees, tariff, item
 * counts, discounts, gift-card credit and a tax-free switch. The constructor copies every field
 * once from that object. After that the values change only through the setters, and nothing here
 * recomputes one total from the others.
 */
package com.valvato.wzhouhui.modelCart.bean;

import org.json.JSONObject;

public class CartBaseInfo {
    private String name;
    private String url;
    private double goodsAmount;
    private double totalShipFee;
    private double totalTariff;
    private int totalGoodsNums; //购物车商品总数量
    private int totalCheckNums; //购物车商品已选数量
    private double totalThreeSaving;
    private double discountMoney;
    private double fullMinusMoney;
    private double bargainMoney;
    private double orderAmount;
    private double giftcardMoney; // 礼卡抵用
    private int isHasFreeTax; // 是否免税开关
    private int bargbk_numainMoney;
    private double payAmount;

    /**
     * Reads each field with the org.json opt methods, so a missing key never throws. A missing
     * string becomes an empty string, a missing int becomes 0, and a missing double becomes NaN,
     * which then carries through any arithmetic a caller does with it. A null baseJsonObject
     * throws a NullPointerException on the first read.
     */
    public CartBaseInfo(JSONObject baseJsonObject) {
        this.name = baseJsonObject.optString("name");
        this.url = baseJsonObject.optString("url");
        this.goodsAmount = baseJsonObject.optDouble("goodsAmount");
        this.totalShipFee = baseJsonObject.optDouble("totalShipFee");
        // The JSON key here is "tariff", not "totalTariff", so a payload that only sends
        // totalTariff leaves this field NaN.
        this.totalTariff = baseJsonObject.optDouble("tariff");
        this.totalGoodsNums = baseJsonObject.optInt("totalGoodsNums");
        this.totalCheckNums = baseJsonObject.optInt("totalCheckNums");
        this.totalThreeSaving = baseJsonObject.optDouble("totalThreeSaving");
        this.discountMoney = baseJsonObject.optDouble("discountMoney");
        this.fullMinusMoney = baseJsonObject.optDouble("fullMinusMoney");
        // Read from the snake_case key "bargain_money", unlike the camelCase keys around it.
        this.bargainMoney = baseJsonObject.optDouble("bargain_money");
        this.orderAmount = baseJsonObject.optDouble("orderAmount");
        this.giftcardMoney = baseJsonObject.optDouble("giftcardMoney");
        // Stored as an int rather than a boolean; a missing key yields 0.
        this.isHasFreeTax = baseJsonObject.optInt("isHasFreeTax");
        // Read with optInt, so a fractional JSON value is truncated toward zero; for example, 2.9
        // becomes 2.
        this.bargbk_numainMoney = baseJsonObject.optInt("bargbk_numainMoney");
        // payAmount is taken as sent and is not derived here from orderAmount or any discount
        // field.
        this.payAmount = baseJsonObject.optDouble("payAmount");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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

    public double getTotalThreeSaving() {
        return totalThreeSaving;
    }

    public void setTotalThreeSaving(double totalThreeSaving) {
        this.totalThreeSaving = totalThreeSaving;
    }

    public double getDiscountMoney() {
        return discountMoney;
    }

    public void setDiscountMoney(double discountMoney) {
        this.discountMoney = discountMoney;
    }

    public double getFullMinusMoney() {
        return fullMinusMoney;
    }

    public void setFullMinusMoney(double fullMinusMoney) {
        this.fullMinusMoney = fullMinusMoney;
    }

    public double getBargainMoney() {
        return bargainMoney;
    }

    public void setBargainMoney(double bargainMoney) {
        this.bargainMoney = bargainMoney;
    }

    public double getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(double orderAmount) {
        this.orderAmount = orderAmount;
    }

    public double getGiftcardMoney() {
        return giftcardMoney;
    }

    public void setGiftcardMoney(double giftcardMoney) {
        this.giftcardMoney = giftcardMoney;
    }

    public int getIsHasFreeTax() {
        return isHasFreeTax;
    }

    public void setIsHasFreeTax(int isHasFreeTax) {
        this.isHasFreeTax = isHasFreeTax;
    }

    /**
     * Returns the int read from the key of the same name in the constructor, or 0 if that key was
     * missing.
     */
    public int getBargbk_numainMoney() {
        return bargbk_numainMoney;
    }

    public void setBargbk_numainMoney(int bargbk_numainMoney) {
        this.bargbk_numainMoney = bargbk_numainMoney;
    }

    public double getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(double payAmount) {
        this.payAmount = payAmount;
    }
}

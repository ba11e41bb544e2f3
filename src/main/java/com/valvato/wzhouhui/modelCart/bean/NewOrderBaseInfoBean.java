/*
 * Holds the summary of one warehouse group on the order-confirmation screen: its amounts, counts,
 * warehouse labels, display text, link and breakdown rows. The parser fills each field from the
 * group's "baseInfo" object with optString, so every value is the server's text unchanged, or ""
 * for a missing key. Nothing here computes or validates. It implements Serializable, as does
 * NewOrderGoodsAndInfo, which holds it.
 */
package com.valvato.wzhouhui.modelCart.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class NewOrderBaseInfoBean implements Serializable {
    /**
     * Fields have no access modifier, so code in the same package can read and write them
     * directly, bypassing the accessors.
     */
    String totalGoodsNums;
    /**
     * Money and count values are text. Callers must parse them before any arithmetic, and must
     * handle "" from a missing key.
     */
    String totalShipFee;
    String totalTariff;
    String totalThreeSaving;
    String discountMoney;
    String bargainMoney;
    String orderAmount;
    String giftcardMoney;
    String payAmount;
    String goodsAmount;
    /**
     * A string, not a boolean: whatever flag text the server sends is stored unchanged, so checks
     * against it must compare text.
     */
    String isHasFreeTax;
    String fullMinusMoney;
    String bk_num;
    /**
     * stock_code, stock_name and app_stock_name are three separate values, each copied from its
     * own JSON key.
     */
    String stock_code;
    String stock_name;
    String app_stock_name;
    String source;
    String priority;
    String name;
    String url;
    String bargainId;
    /**
     * Rows from the group's "moneyList" array, in server order. The list is empty when the array
     * is empty, and null until setMoneyList is called.
     */
    ArrayList<ConfirmMoneyList> moneyList;
    /**
     * Display text copied verbatim from "totalText".
     */
    String totalText;

    public String getTotalText() {
        return totalText;
    }

    public void setTotalText(String totalText) {
        this.totalText = totalText;
    }

    public ArrayList<ConfirmMoneyList> getMoneyList() {
        return moneyList;
    }

    /**
     * Stores the given list itself rather than a copy, so later changes to that list show through
     * this bean.
     */
    public void setMoneyList(ArrayList<ConfirmMoneyList> moneyList) {
        this.moneyList = moneyList;
    }

    public String getGoodsAmount() {
        return goodsAmount;
    }

    public void setGoodsAmount(String goodsAmount) {
        this.goodsAmount = goodsAmount;
    }

    public String getTotalShipFee() {
        return totalShipFee;
    }

    public void setTotalShipFee(String totalShipFee) {
        this.totalShipFee = totalShipFee;
    }

    public String getTotalTariff() {
        return totalTariff;
    }

    public void setTotalTariff(String totalTariff) {
        this.totalTariff = totalTariff;
    }

    public String getTotalGoodsNums() {
        return totalGoodsNums;
    }

    public void setTotalGoodsNums(String totalGoodsNums) {
        this.totalGoodsNums = totalGoodsNums;
    }

    public String getTotalThreeSaving() {
        return totalThreeSaving;
    }

    public void setTotalThreeSaving(String totalThreeSaving) {
        this.totalThreeSaving = totalThreeSaving;
    }

    public String getDiscountMoney() {
        return discountMoney;
    }

    public void setDiscountMoney(String discountMoney) {
        this.discountMoney = discountMoney;
    }

    public String getBargainMoney() {
        return bargainMoney;
    }

    public void setBargainMoney(String bargainMoney) {
        this.bargainMoney = bargainMoney;
    }

    public String getFullMinusMoney() {
        return fullMinusMoney;
    }

    public void setFullMinusMoney(String fullMinusMoney) {
        this.fullMinusMoney = fullMinusMoney;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getGiftcardMoney() {
        return giftcardMoney;
    }

    public void setGiftcardMoney(String giftcardMoney) {
        this.giftcardMoney = giftcardMoney;
    }

    public String getIsHasFreeTax() {
        return isHasFreeTax;
    }

    public void setIsHasFreeTax(String isHasFreeTax) {
        this.isHasFreeTax = isHasFreeTax;
    }

    public String getBk_num() {
        return bk_num;
    }

    public void setBk_num(String bk_num) {
        this.bk_num = bk_num;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getStock_code() {
        return stock_code;
    }

    public void setStock_code(String stock_code) {
        this.stock_code = stock_code;
    }

    public String getStock_name() {
        return stock_name;
    }

    public void setStock_name(String stock_name) {
        this.stock_name = stock_name;
    }

    public String getApp_stock_name() {
        return app_stock_name;
    }

    public void setApp_stock_name(String app_stock_name) {
        this.app_stock_name = app_stock_name;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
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

    public String getBargainId() {
        return bargainId;
    }

    public void setBargainId(String bargainId) {
        this.bargainId = bargainId;
    }
}

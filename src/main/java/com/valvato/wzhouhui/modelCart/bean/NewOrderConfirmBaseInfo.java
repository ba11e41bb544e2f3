/*
 * Holds the order-wide summary of the confirmation preview. It contains the totals as text, the
 * available and unavailable coupon lists, the coupon in use, the breakdown rows and a gift-card
 * password flag. The parser fills it only when the cart section has a "baseInfo" object, copying
 * each value with optString, so a missing key reads as "". Fields are package-private and declared
 * between the accessors, so same-package code can reach them directly.
 */
package com.valvato.wzhouhui.modelCart.bean;

import com.valvato.wzhouhui.bean.Coupon;

import java.io.Serializable;
import java.util.ArrayList;

public class NewOrderConfirmBaseInfo implements Serializable {
    /**
     * Like the group summary, every amount and count is kept as the server's text. For example, a
     * numeric 3 arrives here as "3".
     */
    String totalGoodsNums;
    String totalShipFee;
    String totalTariff;
    String totalThreeSaving;
    String discountMoney;
    String bargainMoney;
    String orderAmount;
    String giftcardMoney;
    String payAmount;
    String goodsAmount;
    String isHasFreeTax;
    String fullMinusMoney;
    String bk_num;
    /**
     * After parsing, holds one Coupon per entry of the "availCoupons" array, in server order. It
     * is empty when that array is empty.
     */
    ArrayList<Coupon> availCoupons;// 可用优惠券

    public ArrayList<ConfirmMoneyList> getMoneyList() {
        return moneyList;
    }

    public void setMoneyList(ArrayList<ConfirmMoneyList> moneyList) {
        this.moneyList = moneyList;
    }

    /**
     * Breakdown rows from the order-level "moneyList" array. The order matches the server's.
     */
    ArrayList<ConfirmMoneyList> moneyList;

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

    public String getFullMinusMoney() {
        return fullMinusMoney;
    }

    public void setFullMinusMoney(String fullMinusMoney) {
        this.fullMinusMoney = fullMinusMoney;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public ArrayList<Coupon> getAvailCoupons() {
        return availCoupons;
    }

    /**
     * Keeps the caller's list reference, so the parser's list and this field are the same object.
     */
    public void setAvailCoupons(ArrayList<Coupon> availCoupons) {
        this.availCoupons = availCoupons;
    }

    /**
     * After getPreviewOrderBean has filled this bean, the result is never null. When no coupon is
     * in use, it is a Coupon on which no setter was called.
     */
    public Coupon getUsedCoupon() {
        return usedCoupon;
    }

    public void setUsedCoupon(Coupon usedCoupon) {
        this.usedCoupon = usedCoupon;
    }

    public String getAvailGiftCards() {
        return availGiftCards;
    }

    public void setAvailGiftCards(String availGiftCards) {
        this.availGiftCards = availGiftCards;
    }

    /**
     * Raw text of the "gfSetPasswd" key, stored without interpretation.
     */
    public String getGfSetPasswd() {
        return gfSetPasswd;
    }

    public void setGfSetPasswd(String gfSetPasswd) {
        this.gfSetPasswd = gfSetPasswd;
    }

    /**
     * Filled from the JSON key "unavailCoupons" (lower-case a), using the same Coupon mapping as
     * the available list.
     */
    ArrayList<Coupon> unAvailCoupons;// 不可用优惠券

    public void setUnAvailCoupons(ArrayList<Coupon> unAvailCoupons) {
        this.unAvailCoupons = unAvailCoupons;
    }

    public ArrayList<Coupon> getUnAvailCoupons() {
        return unAvailCoupons;
    }

    Coupon usedCoupon;
    String availGiftCards;
    String gfSetPasswd;

}

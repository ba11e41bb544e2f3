/*
 * Holds one coupon's display texts, dates, rule, remaining count, two integer states and store
 * name as plain fields with accessor pairs. The class does no parsing and makes no checks of its
 * own.
 */
package com.valvato.wzhouhui.model.store.bean;

import java.io.Serializable;

/**
 * A coupon row of the store details page.
 */
public class CouponItem implements Serializable {
    /**
     * An index that the caller assigns. It starts at 0, and nothing here keeps it in step with the
     * coupon's place in any list.
     */
    private int position;
    private String id;
    private String tag;
    private String code;
    private String showDiscountTitle;
    private String showAimTitle;
    /**
     * Held as text, like the two titles, so it is shown as given rather than formatted from a
     * number.
     */
    private String showDiscountMoney;
    /**
     * Both dates are kept as the text they are given, with no parsing and no check that start
     * comes before end.
     */
    private String startDate;
    private String endDate;
    private String codeDesc;
    private String couponRule;
    /**
     * A count held as text, so any arithmetic on it needs parsing first.
     */
    private String remainNums;
    /**
     * Both states are plain ints that read 0 until set; no constants here name their values.
     */
    private int couponStatus;
    private int giveStatus;
    private String storeName;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getShowDiscountTitle() {
        return showDiscountTitle;
    }

    public void setShowDiscountTitle(String showDiscountTitle) {
        this.showDiscountTitle = showDiscountTitle;
    }

    public String getShowAimTitle() {
        return showAimTitle;
    }

    public void setShowAimTitle(String showAimTitle) {
        this.showAimTitle = showAimTitle;
    }

    public String getShowDiscountMoney() {
        return showDiscountMoney;
    }

    public void setShowDiscountMoney(String showDiscountMoney) {
        this.showDiscountMoney = showDiscountMoney;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getCodeDesc() {
        return codeDesc;
    }

    public void setCodeDesc(String codeDesc) {
        this.codeDesc = codeDesc;
    }

    public String getCouponRule() {
        return couponRule;
    }

    public void setCouponRule(String couponRule) {
        this.couponRule = couponRule;
    }

    public String getRemainNums() {
        return remainNums;
    }

    public void setRemainNums(String remainNums) {
        this.remainNums = remainNums;
    }

    public int getCouponStatus() {
        return couponStatus;
    }

    public void setCouponStatus(int couponStatus) {
        this.couponStatus = couponStatus;
    }

    public int getGiveStatus() {
        return giveStatus;
    }

    public void setGiveStatus(int giveStatus) {
        this.giveStatus = giveStatus;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }
}

/*
 * Carries every field a coupon screen may need: ids and codes, display texts, validity dates, the
 * goods, brand or category it applies to, link data and rule text. It is a plain holder with no
 * logic, so each getter returns exactly what was last set, null for a String never set and 0 for
 * an int. Because it is Serializable, a whole Coupon can be put in an Intent or Bundle and read
 * back in another screen, which receives a copy rather than the same object.
 */
package com.valvato.wzhouhui.model.mine.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A coupon of the coupon list and the order's coupon choice, filled from the JSON keys by the screens that parse it.
 */
public class Coupon implements Serializable {
    /**
     * id, code, couponCode, promoCode, pcode and qrcodeStr are separate fields. Nothing in this
     * class keeps them in step, so each screen reads the one its parser filled.
     */
    private String id;
    private String code;
    private String codeDesc;
    private String name;
    /**
     * An int that defaults to 0 when unset, so a type of 0 cannot be told apart from a missing
     * one. The same holds for linkType and expSoon.
     */
    private int type;
    private String tag;
    /**
     * startTime and expTime, startDate and endDate, and validStart and validEnd are three
     * independent start and end pairs stored as text. No parsing is done, and nothing checks that
     * a start comes before its end.
     */
    private String startTime;
    private String expTime;
    private String startDate;
    private String endDate;
    /**
     * Stored as given. No arithmetic is done on it or on any of the money texts.
     */
    private String youhuilv;
    private String users;
    private String goods;
    private String goodsId;
    private String brand;
    private String catId;
    private String fangshi;
    private String linkUrl;
    private String mobileLinkUrl;
    private int linkType;
    private String linkTargetUrl;
    /**
     * The list itself is stored and returned, not copied, so edits through getLinkValues are seen
     * by every holder of this coupon. It stays null until set.
     */
    private ArrayList<String> linkValues;
    private String showAimTitle;
    private String showDiscountTitle;
    /**
     * showDiscountMoney and discountMoney are set separately; neither is derived from the other.
     */
    private String showDiscountMoney;
    private String discountMoney;
    private String couponRule;
    private int expSoon;
    private String qrcodeStr;
    private String couponCode;
    private String promoCode;
    private String pcode;
    private String moneyText;
    private String validStart;
    private String validEnd;
    private String shopName;
    private String declare;
    private String usageNote;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCodeDesc() {
        return codeDesc;
    }

    public void setCodeDesc(String codeDesc) {
        this.codeDesc = codeDesc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getExpTime() {
        return expTime;
    }

    public void setExpTime(String expTime) {
        this.expTime = expTime;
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

    public String getYouhuilv() {
        return youhuilv;
    }

    public void setYouhuilv(String youhuilv) {
        this.youhuilv = youhuilv;
    }

    public String getUsers() {
        return users;
    }

    public void setUsers(String users) {
        this.users = users;
    }

    public String getGoods() {
        return goods;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getFangshi() {
        return fangshi;
    }

    public void setFangshi(String fangshi) {
        this.fangshi = fangshi;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getMobileLinkUrl() {
        return mobileLinkUrl;
    }

    public void setMobileLinkUrl(String mobileLinkUrl) {
        this.mobileLinkUrl = mobileLinkUrl;
    }

    public int getLinkType() {
        return linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public String getLinkTargetUrl() {
        return linkTargetUrl;
    }

    public void setLinkTargetUrl(String linkTargetUrl) {
        this.linkTargetUrl = linkTargetUrl;
    }

    public ArrayList<String> getLinkValues() {
        return linkValues;
    }

    /**
     * Keeps the caller's list by reference. To be serialized with the coupon, the list must hold
     * only its Strings, which it does by type.
     */
    public void setLinkValues(ArrayList<String> linkValues) {
        this.linkValues = linkValues;
    }

    public String getShowAimTitle() {
        return showAimTitle;
    }

    public void setShowAimTitle(String showAimTitle) {
        this.showAimTitle = showAimTitle;
    }

    public String getShowDiscountTitle() {
        return showDiscountTitle;
    }

    public void setShowDiscountTitle(String showDiscountTitle) {
        this.showDiscountTitle = showDiscountTitle;
    }

    public String getShowDiscountMoney() {
        return showDiscountMoney;
    }

    public void setShowDiscountMoney(String showDiscountMoney) {
        this.showDiscountMoney = showDiscountMoney;
    }

    public String getDiscountMoney() {
        return discountMoney;
    }

    public void setDiscountMoney(String discountMoney) {
        this.discountMoney = discountMoney;
    }

    public String getCouponRule() {
        return couponRule;
    }

    public void setCouponRule(String couponRule) {
        this.couponRule = couponRule;
    }

    public int getExpSoon() {
        return expSoon;
    }

    public void setExpSoon(int expSoon) {
        this.expSoon = expSoon;
    }

    public String getQrcodeStr() {
        return qrcodeStr;
    }

    public void setQrcodeStr(String qrcodeStr) {
        this.qrcodeStr = qrcodeStr;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public String getPcode() {
        return pcode;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    public String getMoneyText() {
        return moneyText;
    }

    public void setMoneyText(String moneyText) {
        this.moneyText = moneyText;
    }

    public String getValidStart() {
        return validStart;
    }

    public void setValidStart(String validStart) {
        this.validStart = validStart;
    }

    public String getValidEnd() {
        return validEnd;
    }

    public void setValidEnd(String validEnd) {
        this.validEnd = validEnd;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getDeclare() {
        return declare;
    }

    public void setDeclare(String declare) {
        this.declare = declare;
    }

    public String getUsageNote() {
        return usageNote;
    }

    public void setUsageNote(String usageNote) {
        this.usageNote = usageNote;
    }
}

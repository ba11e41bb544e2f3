/*
 * Carries one coupon between screens: Gson fills the fields from the answer's keys, and the
 * setters let code build or change a coupon by hand. Every value but link_type is kept as text, so
 * money, dates and ids show exactly as the server gave them. A key the answer lacks leaves its
 * field null, or 0 for link_type. Being Serializable, a whole coupon can travel in an Intent extra
 * or a Bundle.
 */
package com.valvato.wzhouhui.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A coupon as the server's coupon lists and the order preview give it (Gson names are the JSON keys).
 */
public class Coupon implements Serializable {
    /**
     * The fields take their names from the answer's keys as they stand, so renaming one would stop
     * Gson from filling it.
     */
    private String id;
    private String code;
    private String name;
    private String tag;
    private String startDate;
    private String endDate;
    /**
     * The show* texts are ready to display as given; nothing here formats or checks them.
     */
    private String showAimTitle;
    private String showDiscountMoney;
    private String showDiscountTitle;
    private String code_desc;
    private String code_name;
    private String brand;
    private String cat_id;
    private String cat_name;
    private String goods_id;
    private String m_linkUrl;
    /**
     * An int, so Gson needs a number or numeric text here; a missing key leaves 0, and a
     * non-numeric value makes the read of the whole coupon fail.
     */
    private int link_type;
    private String link_url;
    /**
     * Null when the answer has no such key, so check it before iterating.
     */
    private ArrayList<String> link_values;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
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

    public String getShowDiscountTitle() {
        return showDiscountTitle;
    }

    public void setShowDiscountTitle(String showDiscountTitle) {
        this.showDiscountTitle = showDiscountTitle;
    }

    public String getCode_desc() {
        return code_desc;
    }

    public void setCode_desc(String code_desc) {
        this.code_desc = code_desc;
    }

    public String getCode_name() {
        return code_name;
    }

    public void setCode_name(String code_name) {
        this.code_name = code_name;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getCat_id() {
        return cat_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getM_linkUrl() {
        return m_linkUrl;
    }

    public void setM_linkUrl(String m_linkUrl) {
        this.m_linkUrl = m_linkUrl;
    }

    public int getLink_type() {
        return link_type;
    }

    public void setLink_type(int link_type) {
        this.link_type = link_type;
    }

    public String getLink_url() {
        return link_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }

    /**
     * Hands out the list itself, not a copy, so a change to the returned list changes this coupon.
     */
    public ArrayList<String> getLink_values() {
        return link_values;
    }

    /**
     * Stores the caller's list as given; later changes the caller makes to it show up here.
     */
    public void setLink_values(ArrayList<String> link_values) {
        this.link_values = link_values;
    }
}

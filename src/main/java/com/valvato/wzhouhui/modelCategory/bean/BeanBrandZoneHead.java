/*
 * Holds the header data for one brand zone: a banner image, a followed flag, brand identifiers and
 * logos, display and SEO strings, and two lists of brand goods. Every value except the followed
 * flag is kept as a String. Flags such as is_hot or is_display and numbers such as sort or
 * lowprice therefore stay in the text form they were given, and any reader must parse them. The
 * full constructor and the setters store the references they are passed, including both
 * ArrayLists. The class is Serializable, and so is BeanBrandZoneHeadItem, the element type of its
 * lists, so the whole header can be written out in one piece.
 */
package com.valvato.wzhouhui.modelCategory.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 品牌专区头部的实体类
 */

public class BeanBrandZoneHead implements Serializable{
    private String bannerImgUrl;// 品牌专区大图
    /**
     * The only non-String field. Its accessors are isCared() and setCared(boolean), so bean-style
     * introspection sees the property as "cared", not "isCared".
     */
    private boolean isCared;// 品牌是否被关注
    private String id;
    private String brand_name;
    private String brand_code;
    private String zhuanqu_logo;
    private String recommend_logo;
    private String brand_logo;
    private String is_hot;
    private String is_recommend;
    private String description;

    /**
     * Takes every field in one long list: bannerImgUrl, isCared, then id through app_brand_logo,
     * then the hot list and finally the new list. Nearly all parameters are Strings, so two
     * swapped arguments still compile. Callers must keep this exact order.
     */
    public BeanBrandZoneHead(String bannerImgUrl, boolean isCared, String id, String brand_name, String brand_code, String zhuanqu_logo, String recommend_logo, String brand_logo, String is_hot, String is_recommend, String description, String country_note, String sort, String is_display, String country_css, String lowprice, String m_banner_logo, String seo_title, String seo_keywords, String seo_description, String app_recommend, String app_sort, String app_img, String app_brand_logo, ArrayList<BeanBrandZoneHeadItem> beanBrandZoneHeadItemsHot, ArrayList<BeanBrandZoneHeadItem> beanBrandZoneHeadItemsNew) {
        this.bannerImgUrl = bannerImgUrl;
        this.isCared = isCared;
        this.id = id;
        this.brand_name = brand_name;
        this.brand_code = brand_code;
        this.zhuanqu_logo = zhuanqu_logo;
        this.recommend_logo = recommend_logo;
        this.brand_logo = brand_logo;
        this.is_hot = is_hot;
        this.is_recommend = is_recommend;
        this.description = description;
        this.country_note = country_note;
        this.sort = sort;
        this.is_display = is_display;
        this.country_css = country_css;
        this.lowprice = lowprice;
        this.m_banner_logo = m_banner_logo;
        this.seo_title = seo_title;
        this.seo_keywords = seo_keywords;
        this.seo_description = seo_description;
        this.app_recommend = app_recommend;
        this.app_sort = app_sort;
        this.app_img = app_img;
        this.app_brand_logo = app_brand_logo;
        // Both lists are stored as passed, not copied. A caller that changes a list afterwards
        // changes what the getters return, and a null argument makes the getter return null.
        this.beanBrandZoneHeadItemsHot = beanBrandZoneHeadItemsHot;
        this.beanBrandZoneHeadItemsNew = beanBrandZoneHeadItemsNew;
    }

    /**
     * These fields are declared below the constructor but are ordinary instance fields with no
     * initializers. They start as null and hold whatever the constructor or setters assign.
     */
    private String country_note;
    private String sort;
    private String is_display;
    private String country_css;
    private String lowprice;
    private String m_banner_logo;
    private String  seo_title;
    private String  seo_keywords;
    private String  seo_description;
    private String  app_recommend;
    private String  app_sort;
    private String  app_img;
    private String  app_brand_logo;

    /**
     * The two item lists are independent of each other. With the no-argument constructor both stay
     * null until their setters are called, so readers must check for null before iterating.
     */
    private ArrayList<BeanBrandZoneHeadItem> beanBrandZoneHeadItemsHot;
    private ArrayList<BeanBrandZoneHeadItem> beanBrandZoneHeadItemsNew;

    public String getBannerImgUrl() {
        return bannerImgUrl;
    }

    public void setBannerImgUrl(String bannerImgUrl) {
        this.bannerImgUrl = bannerImgUrl;
    }

    public boolean isCared() {
        return isCared;
    }

    public void setCared(boolean cared) {
        isCared = cared;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public String getBrand_code() {
        return brand_code;
    }

    public void setBrand_code(String brand_code) {
        this.brand_code = brand_code;
    }

    public String getZhuanqu_logo() {
        return zhuanqu_logo;
    }

    public void setZhuanqu_logo(String zhuanqu_logo) {
        this.zhuanqu_logo = zhuanqu_logo;
    }

    public String getRecommend_logo() {
        return recommend_logo;
    }

    public void setRecommend_logo(String recommend_logo) {
        this.recommend_logo = recommend_logo;
    }

    public String getBrand_logo() {
        return brand_logo;
    }

    public void setBrand_logo(String brand_logo) {
        this.brand_logo = brand_logo;
    }

    public String getIs_hot() {
        return is_hot;
    }

    public void setIs_hot(String is_hot) {
        this.is_hot = is_hot;
    }

    public String getIs_recommend() {
        return is_recommend;
    }

    public void setIs_recommend(String is_recommend) {
        this.is_recommend = is_recommend;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCountry_note() {
        return country_note;
    }

    public void setCountry_note(String country_note) {
        this.country_note = country_note;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getIs_display() {
        return is_display;
    }

    public void setIs_display(String is_display) {
        this.is_display = is_display;
    }

    public String getCountry_css() {
        return country_css;
    }

    public void setCountry_css(String country_css) {
        this.country_css = country_css;
    }

    public String getLowprice() {
        return lowprice;
    }

    public void setLowprice(String lowprice) {
        this.lowprice = lowprice;
    }

    public String getM_banner_logo() {
        return m_banner_logo;
    }

    public void setM_banner_logo(String m_banner_logo) {
        this.m_banner_logo = m_banner_logo;
    }

    public String getSeo_title() {
        return seo_title;
    }

    public void setSeo_title(String seo_title) {
        this.seo_title = seo_title;
    }

    public String getSeo_keywords() {
        return seo_keywords;
    }

    public void setSeo_keywords(String seo_keywords) {
        this.seo_keywords = seo_keywords;
    }

    public String getSeo_description() {
        return seo_description;
    }

    public void setSeo_description(String seo_description) {
        this.seo_description = seo_description;
    }

    public String getApp_recommend() {
        return app_recommend;
    }

    public void setApp_recommend(String app_recommend) {
        this.app_recommend = app_recommend;
    }

    public String getApp_sort() {
        return app_sort;
    }

    public void setApp_sort(String app_sort) {
        this.app_sort = app_sort;
    }

    public String getApp_img() {
        return app_img;
    }

    public void setApp_img(String app_img) {
        this.app_img = app_img;
    }

    public String getApp_brand_logo() {
        return app_brand_logo;
    }

    public void setApp_brand_logo(String app_brand_logo) {
        this.app_brand_logo = app_brand_logo;
    }

    /**
     * Returns the stored list itself. Adding or removing items through the result changes this
     * object's contents.
     */
    public ArrayList<BeanBrandZoneHeadItem> getBeanBrandZoneHeadItemsHot() {
        return beanBrandZoneHeadItemsHot;
    }

    public void setBeanBrandZoneHeadItemsHot(ArrayList<BeanBrandZoneHeadItem> beanBrandZoneHeadItemsHot) {
        this.beanBrandZoneHeadItemsHot = beanBrandZoneHeadItemsHot;
    }

    /**
     * Like the hot list, this returns the live list or null, never a copy.
     */
    public ArrayList<BeanBrandZoneHeadItem> getBeanBrandZoneHeadItemsNew() {
        return beanBrandZoneHeadItemsNew;
    }

    public void setBeanBrandZoneHeadItemsNew(ArrayList<BeanBrandZoneHeadItem> beanBrandZoneHeadItemsNew) {
        this.beanBrandZoneHeadItemsNew = beanBrandZoneHeadItemsNew;
    }

    /**
     * Leaves every String and list null and isCared false. The object is then filled field by
     * field through the setters.
     */
    public BeanBrandZoneHead() {
    }
}

/*
 * Holds the state of one goods row while a review is written: the goods id, title and picture, the
 * rating given, the text and the photo paths. Each field is null, or 0 for the rate, until its
 * setter runs.
 */
package com.valvato.wzhouhui.modelPersonal.bean;

import java.util.ArrayList;

/**
 * One row of the goods review form: the goods (id, title, picture), the rating given, the text written
 * and the paths of the photos added (up to three).
 */
public class BeanWriteGoodsComment {
    private String goodsId;
    private String goodsTitle;
    private String iconUrl;
    /**
     * A float that stays 0.0 until setRate is called.
     */
    private float rate;
    private String comment;
    /**
     * Null until setIcons is called, and held by reference. This class adds no size check, so the
     * limit of three is kept by whoever fills the list.
     */
    private ArrayList<String> icons;

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsTitle() {
        return goodsTitle;
    }

    public void setGoodsTitle(String goodsTitle) {
        this.goodsTitle = goodsTitle;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public ArrayList<String> getIcons() {
        return icons;
    }

    public void setIcons(ArrayList<String> icons) {
        this.icons = icons;
    }
}

/*
 * Six text values for the parameters table, each behind a plain getter and setter. None is checked
 * or required, so any value may be null or empty when the table is drawn.
 */
package com.valvato.wzhouhui.modelCart.bean;

import java.io.Serializable;

/**
 * The parameters table of a goods detail page (sku, title, country, category, remarks, source).
 */
public class ProductParamsBean implements Serializable {
    private String sku;
    private String goods_title;
    private String country;
    /**
     * Named in camel case, unlike goods_title beside it, so a name-based mapper fills this field
     * only from a key spelled catName.
     */
    private String catName;
    private String remarks;
    private String source;

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getGoods_title() {
        return goods_title;
    }

    public void setGoods_title(String goods_title) {
        this.goods_title = goods_title;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}

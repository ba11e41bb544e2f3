/*
 * Holds one product that a photo post can be tied to, with six String fields that are all null
 * until set. Its goods_id and goods_name share their names with those of RecommendData, so a
 * chosen record's values can be copied across field for field.
 */
package com.valvato.wzhouhui.modelZone.bean;

import java.io.Serializable;

/**
 * 晒图时可绑定的商品（浏览记录或搜索结果中的一条）
 */
public class RecordData implements Serializable {
    private String brand;
    private String country;
    private String goods_id;
    private String goods_name;
    private String goods_tag;
    /**
     * A plain String with no format check, so whatever value arrives is returned unchanged.
     */
    private String goods_thumb;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getGoods_tag() {
        return goods_tag;
    }

    public void setGoods_tag(String goods_tag) {
        this.goods_tag = goods_tag;
    }

    public String getGoods_thumb() {
        return goods_thumb;
    }

    public void setGoods_thumb(String goods_thumb) {
        this.goods_thumb = goods_thumb;
    }
}

/*
 * Describes a full-minus promotion attached to cart products: name, link, group type, prompt
 * texts, an id and a special link. The JSON constructor fills only name, url and groupType, and
 * the other fields stay null until their setters run. CartProduct.isUseful reads groupType from
 * this bean.
 */
package com.valvato.wzhouhui.modelCart.bean;

import java.util.ArrayList;

import org.json.JSONObject;

public class CartFullminusBean {
    private String name;
    private String url;
    private int groupType;
    private String high_code_desc;
    private String code_desc;//满减提示文本
    private String id;
    private String special_link;
    private ArrayList<String> code_desc_arr;

    /**
     * Leaves every field at null or 0, for callers that fill it through setters.
     */
    public CartFullminusBean() {
    }

    /**
     * Uses optString and optInt, so missing keys give an empty string or 0 instead of throwing.
     */
    public CartFullminusBean(JSONObject fullminusObject) {
        this.name = fullminusObject.optString("name");
        this.url = fullminusObject.optString("url");
        this.groupType = fullminusObject.optInt("groupType");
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

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public String getHigh_code_desc() {
        return high_code_desc;
    }

    public void setHigh_code_desc(String high_code_desc) {
        this.high_code_desc = high_code_desc;
    }

    public String getCode_desc() {
        return code_desc;
    }

    public void setCode_desc(String code_desc) {
        this.code_desc = code_desc;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<String> getCode_desc_arr() {
        return code_desc_arr;
    }

    public void setCode_desc_arr(ArrayList<String> code_desc_arr) {
        this.code_desc_arr = code_desc_arr;
    }

    public String getSpecial_link() {
        return special_link;
    }

    public void setSpecial_link(String special_link) {
        this.special_link = special_link;
    }

    @Override
    public String toString() {
        // Prints only id, code_desc_arr and special_link; name, url, groupType and both desc texts
        // are left out.
        return "CartFullminusBean{" +
                "id='" + id + '\'' +
                ", code_desc_arr=" + code_desc_arr +
                ", special_link='" + special_link + '\'' +
                '}';
    }
}

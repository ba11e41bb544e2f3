/*
 * Carries one brand the user follows: its id, name, code, icon address, description, and two int
 * flags, is_care and is_display. All values arrive through the seven-argument constructor and can
 * later be replaced by setters, with no validation. The flags are plain ints, so what a given
 * value means is decided by the code that reads them.
 */
package com.valvato.wzhouhui.modelPersonal.bean;

import java.io.Serializable;

/**
 * 已关注品牌
 */
public class BeanBrandCared implements Serializable {
    private String iconUrl;
    private String brand_id;
    private String brand_name;
    private String brand_code;
    private String description;
    private int is_care;
    private int is_display;

    /**
     * The parameter order differs from the field order: brand_id comes first and iconUrl second.
     * Both are Strings, so passing them the other way round compiles and silently swaps the id and
     * the icon.
     */
    public BeanBrandCared(String brand_id, String iconUrl, String brand_name, String brand_code, String description, int is_care, int is_display) {
        this.brand_id = brand_id;
        this.iconUrl = iconUrl;
        this.brand_name = brand_name;
        this.brand_code = brand_code;
        this.description = description;
        this.is_care = is_care;
        this.is_display = is_display;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIs_care() {
        return is_care;
    }

    public void setIs_care(int is_care) {
        this.is_care = is_care;
    }

    public int getIs_display() {
        return is_display;
    }

    public void setIs_display(int is_display) {
        this.is_display = is_display;
    }
}

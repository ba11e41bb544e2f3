/*
 * Holds one address as plain get/set pairs with no checks or defaults. Every field is null, and
 * passed is false, until set. Being Serializable, the object can travel between screens in an
 * Intent.
 */
package com.valvato.wzhouhui.modelCart.bean;

import java.io.Serializable;

/**
 * A delivery address as the address list and the order preview give it (Gson names are the JSON keys).
 * provinceId, cityId and regionId are the region ids; province, city and district their names.
 */
public class AddressInfo implements Serializable {
    /**
     * Getters keep the underscore form of these names, for example getAddress_id and getFix_tel.
     */
    private String address_id;
    private String username;
    private String tel;
    private String fix_tel;
    private String code;
    private String country;
    private String province;
    private String provinceId;
    private String city;
    private String cityId;
    private String district;
    private String regionId;
    private String addressline;
    private String zipcode;
    private String card_id;
    private String image1;
    private String image2;
    /**
     * Kept as a String, not a boolean, so it has to be compared as text.
     */
    private String is_default_address;
    /**
     * The only boolean field; it is false until set.
     */
    private boolean passed;

    public String getAddress_id() {
        return address_id;
    }

    public void setAddress_id(String address_id) {
        this.address_id = address_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getFix_tel() {
        return fix_tel;
    }

    public void setFix_tel(String fix_tel) {
        this.fix_tel = fix_tel;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getAddressline() {
        return addressline;
    }

    public void setAddressline(String addressline) {
        this.addressline = addressline;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getCard_id() {
        return card_id;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public String getImage1() {
        return image1;
    }

    public void setImage1(String image1) {
        this.image1 = image1;
    }

    public String getImage2() {
        return image2;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }

    public String getIs_default_address() {
        return is_default_address;
    }

    public void setIs_default_address(String is_default_address) {
        this.is_default_address = is_default_address;
    }

    public boolean isPassed() {
        return passed;
    }

    public void setPassed(boolean passed) {
        this.passed = passed;
    }
}

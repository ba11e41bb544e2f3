/*
 * Holds the personal details entered while binding a card. It is a plain bean with no checks, so
 * any field may be null or empty. It is Serializable and is also stored as JSON through
 * ModelCacheManager's bindCardUserInfoCache, which uses the field names as JSON keys.
 */
package com.dorrafen.www.paymentcenter.model;

import java.io.Serializable;

/**
 * 绑卡时填写的用户信息
 */
public class BindCardUserInfo implements Serializable {
    /**
     * These ten fields have the same names as the identity parameters of RegisterAndSignRequest.
     * Renaming a field changes the JSON that the cache stores and reads back.
     */
    private String realName;
    private String gender;
    private String country;
    private String certType;
    private String certNo;
    private String certValidDate;
    private String address;
    /**
     * phone and mobile are separate values, matching the separate phone and mobile parameters sent
     * when registering.
     */
    private String phone;
    private String profession;
    private String mobile;

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCertType() {
        return certType;
    }

    public void setCertType(String certType) {
        this.certType = certType;
    }

    public String getCertNo() {
        return certNo;
    }

    public void setCertNo(String certNo) {
        this.certNo = certNo;
    }

    public String getCertValidDate() {
        return certValidDate;
    }

    public void setCertValidDate(String certValidDate) {
        this.certValidDate = certValidDate;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}

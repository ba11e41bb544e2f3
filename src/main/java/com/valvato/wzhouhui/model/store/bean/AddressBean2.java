/*
 * Holds one shipping address, filled either field by field through the setters or all at once from
 * a JSON object by the second constructor. getFullAddress joins the region names, street line and
 * house number into one display text. The region codes and coordinates are kept beside the names
 * but take no part in that text.
 */
package com.valvato.wzhouhui.model.store.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A store shipping address (a row of "store.shippingAddressList"): consignee, phone, region codes and
 * names, street line, house number and its coordinates.
 */
public class AddressBean2 implements Serializable {
    private String addressId;
    private String userName;
    private String tel;
    private String provinceCode;
    private String cityCode;
    private String districtCode;
    private String provinceName;
    private String cityName;
    private String districtName;
    private String addressLine;
    private String houseNumber;
    /**
     * The coordinates read 0 when "lng" or "lat" is missing or is not a number, because of the
     * optDouble fallback.
     */
    private double longitude;
    private double latitude;
    private int isDefault;

    /**
     * Leaves every field null or zero, for filling through the setters.
     */
    public AddressBean2() {
    }

    /**
     * A missing string key becomes an empty string through optString, and a missing "is_default"
     * becomes 0. The JSON key "consignee" fills userName, and "province", "city" and "district"
     * fill the code fields, not the name fields.
     */
    public AddressBean2(JSONObject json) {
        addressId = json.optString("address_id");
        userName = json.optString("consignee");
        tel = json.optString("tel");
        provinceCode = json.optString("province");
        cityCode = json.optString("city");
        districtCode = json.optString("district");
        provinceName = json.optString("province_name");
        cityName = json.optString("city_name");
        districtName = json.optString("district_name");
        addressLine = json.optString("address");
        houseNumber = json.optString("house_number");
        longitude = json.optDouble("lng", 0);
        latitude = json.optDouble("lat", 0);
        isDefault = json.optInt("is_default");
    }

    /** The region names, street line and house number in one line. */
    public String getFullAddress() {
        StringBuilder sb = new StringBuilder();
        // The parts are joined in this fixed order with no separator. Names "A", "B" and "C", line
        // "Road 1" and number "2" give "ABCRoad 12".
        for (String part : new String[]{provinceName, cityName, districtName, addressLine, houseNumber}) {
            // Skips a null part, which the no-arg constructor leaves, and the literal text "null",
            // which optString returns for a JSON null value; an empty part adds nothing.
            if (part != null && !"null".equals(part)) {
                sb.append(part);
            }
        }
        return sb.toString();
    }

    /**
     * Reads the same field as getUserName, which the constructor fills from the "consignee" key.
     */
    public String getConsignee() {
        return userName;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getDistrictCode() {
        return districtCode;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getAddressLine() {
        return addressLine;
    }

    public void setAddressLine(String addressLine) {
        this.addressLine = addressLine;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }
}

/*
 * Holds the values that the store details head row shows, as plain fields with accessor pairs and
 * no parsing. Texts stay strings, the picture list is kept as given, and floorPrice is a double.
 */
package com.valvato.wzhouhui.model.store.bean;

import java.io.Serializable;

/**
 * The store details page's head row: the store's pictures, name, distance, phone, hours and address.
 */
public class StoreInfoItem implements Serializable {
    private String moreStoreUrl;
    private String id;
    private String storeName;
    /**
     * Distance is given as text, so any unit in it comes from the caller.
     */
    private String distance;
    private String phone;
    /**
     * An int state that reads 0 until set; no values are named here.
     */
    private int deliveryStatus;
    private String businessHours;
    private String storeAddress;
    /**
     * Null until set, and kept rather than copied, so later changes to the caller's list show
     * here.
     */
    private java.util.ArrayList<String> pictureList;
    /**
     * Reads 0 until set, which cannot be told apart from a floor price of zero.
     */
    private double floorPrice;

    public String getMoreStoreUrl() {
        return moreStoreUrl;
    }

    public void setMoreStoreUrl(String moreStoreUrl) {
        this.moreStoreUrl = moreStoreUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getDeliveryStatus() {
        return deliveryStatus;
    }

    public void setDeliveryStatus(int deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    public String getBusinessHours() {
        return businessHours;
    }

    public void setBusinessHours(String businessHours) {
        this.businessHours = businessHours;
    }

    public String getStoreAddress() {
        return storeAddress;
    }

    public void setStoreAddress(String storeAddress) {
        this.storeAddress = storeAddress;
    }

    public java.util.ArrayList<String> getPictureList() {
        return pictureList;
    }

    public void setPictureList(java.util.ArrayList<String> pictureList) {
        this.pictureList = pictureList;
    }

    public double getFloorPrice() {
        return floorPrice;
    }

    public void setFloorPrice(double floorPrice) {
        this.floorPrice = floorPrice;
    }
}

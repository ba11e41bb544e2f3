/*
 * Holds one store list row as plain fields with accessor pairs. These are texts for the picture,
 * name, address and distance, two int states, three display texts and an activity list.
 */
package com.valvato.wzhouhui.model.store.bean;

import java.io.Serializable;

/**
 * A store of the store list ("store_list" of "store.searchList").
 */
public class StoreItem implements Serializable {
    private String id;
    private String image;
    private String name;
    private String address;
    private String distance;
    /**
     * status and deliveryStatus read 0 until set and carry no named values here. statusText is a
     * separate text kept beside status, not derived from it.
     */
    private int status;
    private int deliveryStatus;
    private String statusText;
    private String promotionText;
    private String activityText;
    /**
     * Null until set, and kept rather than copied. activityText is a single text held separately,
     * and nothing here keeps it in step with this list.
     */
    private java.util.ArrayList<String> activityList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDeliveryStatus() {
        return deliveryStatus;
    }

    public void setDeliveryStatus(int deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getPromotionText() {
        return promotionText;
    }

    public void setPromotionText(String promotionText) {
        this.promotionText = promotionText;
    }

    public String getActivityText() {
        return activityText;
    }

    public void setActivityText(String activityText) {
        this.activityText = activityText;
    }

    public java.util.ArrayList<String> getActivityList() {
        return activityList;
    }

    public void setActivityList(java.util.ArrayList<String> activityList) {
        this.activityList = activityList;
    }
}

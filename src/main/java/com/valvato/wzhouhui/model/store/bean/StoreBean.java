/*
 * Holds one store's id, name, logo, address, phone, distance and two delivery amounts as plain
 * fields with accessors. There is no parsing and no checking.
 */
package com.valvato.wzhouhui.model.store.bean;

import java.io.Serializable;

/**
 * A store the store home shows (an item of "store.show"): id, name, logo, address, phone and delivery terms.
 */
public class StoreBean implements Serializable {
    private String id;
    private String name;
    private String logo;
    private String address;
    private String phone;
    /**
     * Distance is text, unlike the amounts, so it is shown as given and cannot be compared as a
     * number without parsing.
     */
    private String distance;
    /**
     * Both amounts are doubles that read 0 until set, so an unset store looks the same as one with
     * no minimum and no fee.
     */
    private double minDeliveryPrice;
    private double deliveryFee;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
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

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public double getMinDeliveryPrice() {
        return minDeliveryPrice;
    }

    public void setMinDeliveryPrice(double minDeliveryPrice) {
        this.minDeliveryPrice = minDeliveryPrice;
    }

    public double getDeliveryFee() {
        return deliveryFee;
    }

    public void setDeliveryFee(double deliveryFee) {
        this.deliveryFee = deliveryFee;
    }
}

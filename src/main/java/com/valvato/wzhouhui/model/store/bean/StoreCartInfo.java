/*
 * Carries four values fixed at construction, with getters only, so an instance can be passed
 * around without being changed.
 */
package com.valvato.wzhouhui.model.store.bean;

import java.io.Serializable;

/**
 * What a store's cart panel and checkout need of the store: id, name, the order amount it delivers from
 * and its delivery fee.
 */
public class StoreCartInfo implements Serializable {
    private String storeId;
    private String storeName;
    private double minDeliveryPrice;
    private double deliveryFee;

    /**
     * Values are kept as given, with no check that the amounts are non-negative or that the id is
     * non-null.
     */
    public StoreCartInfo(String storeId, String storeName, double minDeliveryPrice, double deliveryFee) {
        this.storeId = storeId;
        this.storeName = storeName;
        this.minDeliveryPrice = minDeliveryPrice;
        this.deliveryFee = deliveryFee;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public double getMinDeliveryPrice() {
        return minDeliveryPrice;
    }

    public double getDeliveryFee() {
        return deliveryFee;
    }
}

/*
 * Holds one banner's image address, which stays null until the setter is called.
 */
package com.valvato.wzhouhui.model.store.bean;

import java.io.Serializable;

/**
 * A banner of the store list.
 */
public class StoreBanner implements Serializable {
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}

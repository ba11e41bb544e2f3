/*
 * Carries the located position for the list's first row: a failure flag plus city, area and
 * address texts. All are set through setters and read as null or false until then.
 */
package com.valvato.wzhouhui.model.store.bean;

import java.io.Serializable;

/**
 * The city list's first row: where the phone is, or that it could not be located.
 */
public class CityItem implements Serializable {
    /**
     * Defaults to false, so an item that is never marked counts as located.
     */
    private boolean locationFailed;
    private String city;
    private String area;
    private String address;

    public boolean isLocationFailed() {
        return locationFailed;
    }

    public void setLocationFailed(boolean locationFailed) {
        this.locationFailed = locationFailed;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}

/*
 * Holds one place offered by the address search, filled through its setters, and is Serializable
 * so a chosen place can be passed to another screen.
 */
package com.valvato.wzhouhui.model.store.bean;

import java.io.Serializable;

/**
 * A place the address search suggests: its name, coordinates, city, district and region line.
 */
public class SuggestionAddress implements Serializable {
    private String name;
    /**
     * Both coordinates stay 0 until set, so an unset place reads as 0,0.
     */
    private double longitude;
    private double latitude;
    private String city;
    private String district;
    private String region;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /** The place as a line of text: its name. */
    public String getAddress() {
        // Gives the name alone, without city, district or region; with no name set it returns
        // null.
        return name;
    }
}

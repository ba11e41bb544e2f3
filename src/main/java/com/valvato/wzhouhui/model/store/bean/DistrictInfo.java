/*
 * Holds an id, a display name and a city text, all fixed at construction. SearchResultHolder shows
 * the name and passes the city and id to its listener on a tap.
 */
package com.valvato.wzhouhui.model.store.bean;

import java.io.Serializable;

/**
 * A city or district the city list offers: its region code, name and the city it lies in.
 */
public class DistrictInfo implements Serializable {
    private String id;
    private String name;
    private String city;

    public DistrictInfo(String id, String name, String city) {
        this.id = id;
        this.name = name;
        this.city = city;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }
}

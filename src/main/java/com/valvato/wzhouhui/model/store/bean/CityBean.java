/*
 * Holds a city's code and name, fixed at construction, and a district list. The list starts empty,
 * and callers fill it through the list object that the getters return.
 */
package com.valvato.wzhouhui.model.store.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A city of the store region tree: its region code, name and districts.
 */
public class CityBean implements Serializable {
    private String id;
    private String name;
    private ArrayList<AreaBean> areas = new ArrayList<>();

    public CityBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<AreaBean> getAreas() {
        return areas;
    }

    /**
     * Returns the same list object as getAreas.
     */
    public ArrayList<AreaBean> getAreaList() {
        return areas;
    }
}

/*
 * Holds a province's code and name, fixed at construction, and a mutable city list. It forms the
 * top of a province, city and district tree with CityBean and AreaBean.
 */
package com.valvato.wzhouhui.model.store.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A province of the store region tree: its region code, name and cities.
 */
public class ProvinceBean implements Serializable {
    private String id;
    private String name;
    private ArrayList<CityBean> cities = new ArrayList<>();

    public ProvinceBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<CityBean> getCities() {
        return cities;
    }

    /**
     * Returns the same list object as getCities.
     */
    public ArrayList<CityBean> getCityList() {
        return cities;
    }
}

/*
 * Pairs a province name with its city list; SearchResultHolder walks these lists and matches its
 * key word against both names.
 */
package com.valvato.wzhouhui.model.store.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A province of the city list with the cities under it.
 */
public class AreaInfo implements Serializable {
    private String name;
    private ArrayList<DistrictInfo> cities;

    public AreaInfo(String name, ArrayList<DistrictInfo> cities) {
        this.name = name;
        // The caller's list is kept, not copied.
        this.cities = cities;
    }

    public String getName() {
        return name;
    }

    public ArrayList<DistrictInfo> getCities() {
        return cities;
    }
}

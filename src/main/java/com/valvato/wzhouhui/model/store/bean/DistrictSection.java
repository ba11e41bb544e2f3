/*
 * Wraps a list of DistrictInfo entries set by the caller; getList returns null until setList has
 * been called.
 */
package com.valvato.wzhouhui.model.store.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The city list's row of hot cities.
 */
public class DistrictSection implements Serializable {
    private ArrayList<DistrictInfo> list;

    public ArrayList<DistrictInfo> getList() {
        return list;
    }

    public void setList(ArrayList<DistrictInfo> list) {
        this.list = list;
    }
}

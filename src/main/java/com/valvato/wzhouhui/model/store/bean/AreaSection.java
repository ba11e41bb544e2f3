/*
 * Wraps the province list that the city list's last row binds; the list stays null until setList
 * is called.
 */
package com.valvato.wzhouhui.model.store.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The city list's last row: all provinces with their cities, filtered by the search box.
 */
public class AreaSection implements Serializable {
    private ArrayList<AreaInfo> list;

    public ArrayList<AreaInfo> getList() {
        return list;
    }

    public void setList(ArrayList<AreaInfo> list) {
        this.list = list;
    }
}

/*
 * Read-only Gson holder; list is null, not empty, when the JSON has no list key.
 */
package com.valvato.wzhouhui.bean;

import java.util.ArrayList;

/**
 * A classify group of a root: its title and its entries.
 */
public class ClassifyBean {
    private String title;
    private ArrayList<ClassifyItem> list;

    public String getTitle() {
        return title;
    }

    public ArrayList<ClassifyItem> getList() {
        return list;
    }
}

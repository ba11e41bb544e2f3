/*
 * Carries the filter groups handed to FilterChooser.setData, which drops groups without items and
 * accepts a null list.
 */
package com.valvato.wzhouhui.model.category.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The filter groups a goods list answer offers.
 */
public class FilterResultBean implements Serializable {
    private ArrayList<FilterGroup> groups;

    public ArrayList<FilterGroup> getGroups() {
        return groups;
    }

    public void setGroups(ArrayList<FilterGroup> groups) {
        this.groups = groups;
    }
}

/*
 * Describes one filter group shown in the left column of FilterChooser, which lists only groups
 * whose items are non-null and non-empty.
 */
package com.valvato.wzhouhui.model.category.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One group of the goods filter (a key of the server's "filter" object): its name, its code, whether
 * several of its items may be chosen, and the items.
 */
public class FilterGroup implements Serializable {
    private String name;
    private String code;
    /**
     * When false, FilterChooser keeps at most one chosen item of this group, dropping the old one
     * when another is tapped.
     */
    private boolean multiSelect;
    private ArrayList<FilterItem> items;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public ArrayList<FilterItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<FilterItem> items) {
        this.items = items;
    }
}

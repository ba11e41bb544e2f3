/*
 * Describes one filter group and its options. singleChooser is false unless set; true marks a
 * group where only one option may be chosen.
 */
package com.valvato.wzhouhui.modelOthers.bean;

import java.util.ArrayList;

/**
 * One group of the filter chooser: its name and code, whether only one option may be chosen, and
 * its options.
 */
public class FilterChooserBeanParent {
    private String name;
    private String code;
    private boolean singleChooser;
    /**
     * Null until setChildren is called. The list is held by reference, so edits made through
     * getChildren change this group.
     */
    private ArrayList<FilterChooserBeanChild> children;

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

    public boolean isSingleChooser() {
        return singleChooser;
    }

    public void setSingleChooser(boolean singleChooser) {
        this.singleChooser = singleChooser;
    }

    public ArrayList<FilterChooserBeanChild> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<FilterChooserBeanChild> children) {
        this.children = children;
    }
}

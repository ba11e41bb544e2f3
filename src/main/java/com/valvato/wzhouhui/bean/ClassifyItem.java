/*
 * Holds one classify entry; ClassifyFragment shows its name as a row and opens its goods list with
 * its id.
 */
package com.valvato.wzhouhui.bean;

/**
 * One entry of a classify group: a sub-category or a brand (id, name, picture).
 */
public class ClassifyItem {
    private String id;
    private String name;
    private String img;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }
}

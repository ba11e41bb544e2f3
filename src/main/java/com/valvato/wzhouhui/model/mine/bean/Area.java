/*
 * Holds one region node that Gson fills from the short JSON keys, with nested nodes for the next
 * level down.
 */
package com.valvato.wzhouhui.model.mine.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One node of the region tree ("address.tree"): a province, city or district with its code, its name and
 * the next level, sent as {"c": code, "n": name, "childs": [...]}.
 */
public class Area implements Serializable {
    @SerializedName("c")
    private String id;
    @SerializedName("n")
    private String name;
    @SerializedName("childs")
    private ArrayList<Area> children;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Area> getChildren() {
        return children;
    }

    /** The wheel shows the name. */
    @Override
    public String toString() {
        return name;
    }
}

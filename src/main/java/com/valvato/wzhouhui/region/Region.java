/*
 * A node of the region tree as Gson maps it; children hold the next level down, so provinces hold
 * cities and cities hold districts.
 */
package com.valvato.wzhouhui.region;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A province, city or district of the region tree ("address.tree"), sent as {"c": code, "n": name,
 * "childs": [...]}.
 */
public class Region {
    @SerializedName("c")
    private String id;
    @SerializedName("n")
    private String name;
    @SerializedName("childs")
    private ArrayList<Region> children;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Null when the node had no "childs" key, since Gson then leaves the field unset.
     */
    public ArrayList<Region> getChildren() {
        return children;
    }

    /** The wheel shows the name. */
    @Override
    public String toString() {
        return name;
    }
}

/*
 * Holds a district's code and name, fixed at construction since there are no setters; CityBean
 * keeps a list of these.
 */
package com.valvato.wzhouhui.model.store.bean;

import java.io.Serializable;

/**
 * A district of the store region tree: its region code and name.
 */
public class AreaBean implements Serializable {
    private String id;
    private String name;

    public AreaBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

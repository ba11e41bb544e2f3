/*
 * Identifies one selectable filter option; FilterChooser treats two items as the same choice when
 * groupCode and code both match, whatever their object identity.
 */
package com.valvato.wzhouhui.model.category.bean;

import java.io.Serializable;

/**
 * One choice of a filter group: its name, its code, and the code of its group (the key the choice is
 * sent under).
 */
public class FilterItem implements Serializable {
    private String groupCode;
    private String name;
    /**
     * Compared together with groupCode to find a chosen option; name is only displayed.
     */
    private String code;

    public String getGroupCode() {
        return groupCode;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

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
}

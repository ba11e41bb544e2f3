/*
 * One selectable filter option: its display name, its code, the code of its category in
 * parentCode, and a checked flag the filter panel toggles.
 */
package com.valvato.wzhouhui.modelOthers.bean;

public class FilterChooserBeanChild {
    private String parentCode;
    private String name;
    private String code;
    private boolean isChecked;

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getParentCode() {
        return parentCode;
    }

    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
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

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        FilterChooserBeanChild that = (FilterChooserBeanChild) o;
        // Equality uses only name, so options with the same name in different categories or with
        // different codes are equal; contains and remove in the filter code depend on this. name
        // must be set before comparing.
        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        // Hashes name to stay consistent with equals.
        return name.hashCode();
    }

    @Override
    public String toString() {
        return "FilterChooserBeanChild{" +
                "parentCode='" + parentCode + '\'' +
                ", name='" + name + '\'' +
                ", code='" + code + '\'' +
                '}';
    }
}

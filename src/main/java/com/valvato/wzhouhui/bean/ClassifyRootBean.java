/*
 * Groups a root name with two ClassifyBean values, category and brand, and treats rootName as its
 * whole identity for equals and hashCode.
 */
package com.valvato.wzhouhui.bean;

public class ClassifyRootBean {
    private String rootName;

    private ClassifyBean category;
    private ClassifyBean brand;
    public String getRootName() {
        return rootName;
    }
    public void setRootName(String rootName) {
        this.rootName = rootName;
    }
    public ClassifyBean getCategory() {
        return category;
    }
    public void setCategory(ClassifyBean category) {
        this.category = category;
    }
    public ClassifyBean getBrand() {
        return brand;
    }
    public void setBrand(ClassifyBean brand) {
        this.brand = brand;
    }

    /**
     * Only rootName feeds the hash, so two roots with the same name but a different category or
     * brand collide and also compare equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((rootName == null) ? 0 : rootName.hashCode());
        return result;
    }
    /**
     * Two null rootNames count as equal; an object of a different runtime class, including a
     * subclass, never does.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ClassifyRootBean other = (ClassifyRootBean) obj;
        if (rootName == null) {
            if (other.rootName != null)
                return false;
        } else if (!rootName.equals(other.rootName))
            return false;
        return true;
    }
}

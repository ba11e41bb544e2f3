/*
 * Represents one node of a nested address tree: a code held in c, a name held in n, and an
 * optional list of child nodes one level down. Identity depends on the code alone, because equals
 * and hashCode ignore the name and the children. toString returns the name, so a node can be shown
 * directly as its label.
 */
package com.valvato.wzhouhui.modelPersonal.bean;

import java.util.ArrayList;

/**
 *
 * 地址
 *
 */

public class BeanAddr {
    private String c;
    private String n;
    //下一级
    private ArrayList<BeanAddr> childs;

    public BeanAddr(String code, String name){
        this.c = code;
        this.n = name;
    }
    public String getC() {
        return c;
    }
    public void setC(String c) {
        this.c = c;
    }
    public String getN() {
        return n;
    }
    public void setN(String n) {
        this.n = n;
    }

    public ArrayList<BeanAddr> getChilds() {
        return childs;
    }

    public void setChilds(ArrayList<BeanAddr> childs) {
        this.childs = childs;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // With prime 31 and a start of 1, a null code hashes to 31 and any other code to 31 plus
        // the code's hash. This matches equals, which compares codes only.
        result = prime * result + ((c == null) ? 0 : c.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        BeanAddr other = (BeanAddr) obj;
        if (c == null) {
            if (other.c != null)
                return false;
        } else if (!c.equals(other.c))
            return false;

        return true;
    }

    @Override
    public String toString() {
        return n;
    }
}

/*
 * Forms a tree of nodes: each keeps the constructor's code in c and its name in n, plus an
 * optional list of child nodes of the same type.
 */
package com.valvato.wzhouhui.bean;

import java.util.ArrayList;

public class BeanAddr {
    private String c;
    private String n;
    /**
     * Null until setChilds is called, so code walking the tree must check it before descending.
     */
    private ArrayList<BeanAddr> childs;

    public BeanAddr(String code,String name){
        this.c =code;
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


    /**
     * Equality and hashing use c alone, so two nodes with the same c but a different n or
     * different children count as equal.
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((c == null) ? 0 : c.hashCode());
        return result;
    }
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


    /**
     * Returns n alone, so printing a node or showing it through its string form displays only its
     * name.
     */
    @Override
    public String toString() {
        return n;
    }


}

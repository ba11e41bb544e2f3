/*
 * Pairs a banner string with a list of ZhutiItem entries; both start null, and the accessors store
 * and return the references directly.
 */
package com.valvato.wzhouhui.bean;

import java.util.ArrayList;

public class ZhutiData {
    private String banner;
    private ArrayList<ZhutiItem> list;

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public ArrayList<ZhutiItem> getList() {
        return list;
    }

    public void setList(ArrayList<ZhutiItem> list) {
        this.list = list;
    }


}

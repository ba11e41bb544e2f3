/*
 * Holds the same five fields as CartFullminusBean (an id, a list of description strings,
 * code_desc, high_code_desc and special_link), but defines no toString or equality of its own.
 */
package com.valvato.wzhouhui.bean;

import java.util.ArrayList;

public class GoodsDetailNyuanNjian {
    private String id;
    /**
     * Null until set; the setter stores the caller's list without copying it, so later changes to
     * that list show here.
     */
    private ArrayList<String> code_desc_arr;
    private String high_code_desc;
    private String code_desc;
    private String special_link;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<String> getCode_desc_arr() {
        return code_desc_arr;
    }

    public void setCode_desc_arr(ArrayList<String> code_desc_arr) {
        this.code_desc_arr = code_desc_arr;
    }

    public String getHigh_code_desc() {
        return high_code_desc;
    }

    public void setHigh_code_desc(String high_code_desc) {
        this.high_code_desc = high_code_desc;
    }

    public String getCode_desc() {
        return code_desc;
    }

    public void setCode_desc(String code_desc) {
        this.code_desc = code_desc;
    }



    public String getSpecial_link() {
        return special_link;
    }

    public void setSpecial_link(String special_link) {
        this.special_link = special_link;
    }
}

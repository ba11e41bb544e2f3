/*
 * Read-only search answer with no setters: only reflective reading, such as Gson's, fills code and
 * data.
 */
package com.valvato.wzhouhui.bean;

/**
 * A goods search answer; its data holds the goods of the page.
 */
public class SearchBean {
    private String code;
    private SearchData data;

    public String getCode() {
        return code;
    }

    public SearchData getData() {
        return data;
    }
}

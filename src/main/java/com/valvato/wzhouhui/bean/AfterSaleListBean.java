/*
 * Read-only: Gson sets the private fields by name, so a renamed field stops matching its JSON key
 * and stays null.
 */
package com.valvato.wzhouhui.bean;

/**
 * The answer of the after-sale list (user.applyList) as parsed by Gson: code, message, and the page
 * under data.data.
 */
public class AfterSaleListBean {
    private String code;
    private String msg;
    private AfterSaleListData data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public AfterSaleListData getData() {
        return data;
    }
}

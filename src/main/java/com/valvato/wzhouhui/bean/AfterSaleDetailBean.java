/*
 * Gson fills the private fields by name, so each name must match the server's key or the field
 * stays null; there are no setters.
 */
package com.valvato.wzhouhui.bean;

import java.io.Serializable;

/**
 * The answer of one after-sale's detail (user.applyDetail) as parsed by Gson: the application under
 * data.data. Serializable, so the detail screen hands it to the edit screen.
 */
public class AfterSaleDetailBean implements Serializable {
    private String code;
    private String msg;
    private Data data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    /**
     * Static so Gson can build it without an outer instance, and Serializable because serializing
     * the outer bean writes this object too.
     */
    public static class Data implements Serializable {
        private AfterSaleDetailDataBean data;

        public AfterSaleDetailDataBean getData() {
            return data;
        }
    }
}

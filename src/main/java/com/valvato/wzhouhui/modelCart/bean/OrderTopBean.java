/*
 * Pairs a string code with an OrderFatherBean payload; both fields are package-visible, with plain
 * accessors.
 */
package com.valvato.wzhouhui.modelCart.bean;

/**
 * http获取的顶层Bean  code、data
 */
public class OrderTopBean {

    String code;
    OrderFatherBean data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public OrderFatherBean getData() {
        return data;
    }

    public void setData(OrderFatherBean data) {
        this.data = data;
    }
}

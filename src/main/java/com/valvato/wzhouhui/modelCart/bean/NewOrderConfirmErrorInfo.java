/*
 * A code and a message with plain accessors; a new object has code 0 and msg null, so it carries
 * no message until both are set.
 */
package com.valvato.wzhouhui.modelCart.bean;

import java.io.Serializable;

/**
 * The error the order confirmation reports for the cart or a goods line: its code and message.
 */
public class NewOrderConfirmErrorInfo implements Serializable {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}

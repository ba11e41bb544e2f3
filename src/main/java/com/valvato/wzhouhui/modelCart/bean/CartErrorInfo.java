/*
 * Two-field get/set holder. code starts at 0 until set, and 0 means no note is shown.
 */
package com.valvato.wzhouhui.modelCart.bean;

import java.io.Serializable;

/**
 * A cart line's limit or error note from the server: shown under the line when code is not 0.
 */
public class CartErrorInfo implements Serializable {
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

/*
 * Get/set holder with no logic. code is an int that starts at 0, and every text stays null until
 * set.
 */
package com.valvato.wzhouhui.modelCart.bean;

import java.io.Serializable;

/**
 * A cart-wide error from the server that stops checkout: the dialog's message, its buttons and an optional page to open.
 */
public class CartDataError implements Serializable {
    private int code;
    private String msg;
    private String okButton;
    private String cancelButton;
    private String url;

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

    public String getOkButton() {
        return okButton;
    }

    public void setOkButton(String okButton) {
        this.okButton = okButton;
    }

    public String getCancelButton() {
        return cancelButton;
    }

    public void setCancelButton(String cancelButton) {
        this.cancelButton = cancelButton;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

/*
 * Getter-and-setter holder for Gson. Every envelope value, the time included, stays a string, so
 * callers compare the code as text and parse the time themselves.
 */
package com.valvato.wzhouhui.bean;

import com.valvato.wzhouhui.modelCart.bean.CartBeanData;

/**
 * The server's answer to a cart command, read by Gson: the envelope (code, msg, cmd, uid, time in
 * seconds) and the cart under data.
 */
public class CartBean {
    private String code;
    private String msg;
    private String cmd;
    private String uid;
    private String time;
    /**
     * Gson leaves this null when the answer has no data key, so reading the cart needs a null
     * check first.
     */
    private CartBeanData data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public CartBeanData getData() {
        return data;
    }

    public void setData(CartBeanData data) {
        this.data = data;
    }
}

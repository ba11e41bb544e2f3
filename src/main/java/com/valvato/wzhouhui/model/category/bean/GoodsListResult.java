/*
 * Models a goods page reply with its envelope fields; only data has a getter, so callers read the
 * page through getData and the envelope values are write-only here.
 */
package com.valvato.wzhouhui.model.category.bean;

/**
 * A goods page answer: the envelope's code, message, command, user and time, and the page.
 */
public class GoodsListResult {
    private String code;
    private String msg;
    private String cmd;
    private String uid;
    private String time;
    /**
     * Null until setData is called.
     */
    private CartGoodsListBean data;

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public CartGoodsListBean getData() {
        return data;
    }

    public void setData(CartGoodsListBean data) {
        this.data = data;
    }
}

/*
 * Plain envelope for a goods list reply whose data nests a GoodsPage inside ResponseData; every
 * field has a getter and setter and nothing is checked, so code arrives as text and each field
 * stays null until set.
 */
package com.valvato.wzhouhui.model.category.entity;

/**
 * A goods list answer: the envelope (code, msg, cmd, uid, time) and its data.
 */
public class ApiResponse {
    private String code;
    private String msg;
    private String cmd;
    private String uid;
    private String time;
    /**
     * The goods are reached through getData().getGoodsPage(); either step may return null.
     */
    private ResponseData data;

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

    public ResponseData getData() {
        return data;
    }

    public void setData(ResponseData data) {
        this.data = data;
    }
}

/*
 * Holds the preview answer as plain fields with setters. Every envelope value is kept as text, so
 * code must be compared as a string, and data stays null until setData is called.
 */
package com.valvato.wzhouhui.bean;


/**
 * The order preview answer: the envelope (code, msg, cmd, uid, time) and the preview under data,
 * filled by PreviewOrderBeanFromJson.
 */
public class PreviewOrderBean {
    /**
     * Text, not a number: compare it as a string, and expect null when it was never set.
     */
    private String code;
    private String msg;
    private String cmd;
    private String uid;
    private String time;
    /**
     * Null until setData runs, so check it before reading the preview.
     */
    private PreviewOrderData data;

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

    public PreviewOrderData getData() {
        return data;
    }

    public void setData(PreviewOrderData data) {
        this.data = data;
    }
}

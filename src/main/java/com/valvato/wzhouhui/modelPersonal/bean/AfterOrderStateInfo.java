/*
 * Pairs a display text with an int flag named check; both are plain get/set fields with no
 * validation, and the object is Serializable.
 */
package com.valvato.wzhouhui.modelPersonal.bean;

import java.io.Serializable;

/**
 * 售后管理状态信息
 */
public class AfterOrderStateInfo implements Serializable {
    private String sta_text;
    private int check;

    public String getSta_text() {
        return sta_text;
    }

    public void setSta_text(String sta_text) {
        this.sta_text = sta_text;
    }

    public int getCheck() {
        return check;
    }

    public void setCheck(int check) {
        this.check = check;
    }
}

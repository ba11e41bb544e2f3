/*
 * Holds the answer on cancelling an order as two strings, text and remark, both null until set.
 */
package com.valvato.wzhouhui.modelPersonal.bean;

import java.io.Serializable;

/**
 * Whether an order may still be cancelled: an empty text means it may; else the text says why not and
 * the remark tells more.
 */
public class CancelInfo implements Serializable {
    /**
     * Read first to decide whether the cancel may go ahead; remark only adds detail.
     */
    private String text;
    private String remark;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}

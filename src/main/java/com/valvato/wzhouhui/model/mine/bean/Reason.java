/*
 * An id and text pair that implements Serializable, so RefundApplyInfo, which is serializable and
 * holds lists of these, can be serialized whole.
 */
package com.valvato.wzhouhui.model.mine.bean;

import java.io.Serializable;

/**
 * One reason the user may pick (cancel, refund, after-sale type): its id and its text.
 */
public class Reason implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

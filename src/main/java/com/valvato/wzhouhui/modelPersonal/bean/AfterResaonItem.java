/*
 * Holds one refund reason as an id and display text; RefundReasonBean.init fills both from the key
 * and value of one JSON object in a reason list.
 */
package com.valvato.wzhouhui.modelPersonal.bean;

import java.io.Serializable;

/**
 * 退款原因
 */
public class AfterResaonItem implements Serializable {
    private String reason_id;
    private String reason_str;

    public String getReason_id() {
        return reason_id;
    }

    public void setReason_id(String reason_id) {
        this.reason_id = reason_id;
    }

    public String getReason_str() {
        return reason_str;
    }

    public void setReason_str(String reason_str) {
        this.reason_str = reason_str;
    }
}

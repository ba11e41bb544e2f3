/*
 * Read-only holder whose every value, numbers and times included, is kept as the server's string.
 * Callers parse these values and must handle null or non-numeric text themselves.
 */
package com.valvato.wzhouhui.bean;

import java.io.Serializable;

/**
 * One after-sale application: its id, order and goods, type (1 return and refund, 2 refund only),
 * status (1 applied, 2 reviewed, 3 done, 4 withdrawn, 5 refused), amount, count, reason, description,
 * up to three proof pictures, and its times (seconds since 1970, "0" when not yet reached).
 */
public class AfterSaleDetailDataBean implements Serializable {
    private String afterSaleId;
    private String orderSn;
    private String goodsId;
    /**
     * The count and the amount are text. A caller that needs numbers parses them, and a missing
     * key leaves null.
     */
    private String number;
    private String apply_type;
    private String apply_status;
    private String apply_money;
    private String apply_reason;
    private String apply_desc;
    /**
     * Each picture slot is separate and stays null when its key is absent, so a caller checks each
     * one.
     */
    private String img1;
    private String img2;
    private String img3;
    /**
     * Times parse with Long.valueOf. "0" parses without error, so a caller detects "not yet
     * reached" by checking the value, not by a failed parse.
     */
    private String create_time;
    private String update_time;
    private String finish_time;

    public String getAfterSaleId() {
        return afterSaleId;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getNumber() {
        return number;
    }

    public String getApply_type() {
        return apply_type;
    }

    public String getApply_status() {
        return apply_status;
    }

    public String getApply_money() {
        return apply_money;
    }

    public String getApply_reason() {
        return apply_reason;
    }

    public String getApply_desc() {
        return apply_desc;
    }

    public String getImg1() {
        return img1;
    }

    public String getImg2() {
        return img2;
    }

    public String getImg3() {
        return img3;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getFinish_time() {
        return finish_time;
    }
}

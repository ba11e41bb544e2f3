/*
 * Read-only holder for one coupon centre entry: with no setters, only reflective reading such as
 * Gson's fills it, and a claimed state can't be changed in place. All values stay text, and any
 * key the answer lacks makes its getter return null.
 */
package com.valvato.wzhouhui.bean;

import java.io.Serializable;

/**
 * One coupon of the coupon centre ("coupon.center"), read by Gson: its code, what it takes off and where,
 * its validity, and receive "1" once the user has claimed it.
 */
public class CouponCenterBean implements Serializable {
    private String code;
    private String code_desc;
    /**
     * Text, not a boolean; null when the answer has no such key.
     */
    private String receive;
    private String showDiscountMoney;
    private String showDiscountTitle;
    private String showAimTitle;
    private String startDate;
    private String endDate;

    public String getCode() {
        return code;
    }

    public String getCode_desc() {
        return code_desc;
    }

    public String getReceive() {
        return receive;
    }

    public String getShowDiscountMoney() {
        return showDiscountMoney;
    }

    public String getShowDiscountTitle() {
        return showDiscountTitle;
    }

    public String getShowAimTitle() {
        return showAimTitle;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}

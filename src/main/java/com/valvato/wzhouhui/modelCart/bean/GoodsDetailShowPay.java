/*
 * Holds the note's flag, title and detail with plain accessors. is_show is an int that is 0 on a
 * new object, so the note stays hidden until it is set to 1; title and detail stay null until set.
 */
package com.valvato.wzhouhui.modelCart.bean;

import java.io.Serializable;

/**
 * The "slow pay" note of a goods detail page: shown when is_show is 1.
 */
public class GoodsDetailShowPay implements Serializable {
    private int is_show;
    private String title;
    private String detail;

    public int getIs_show() {
        return is_show;
    }

    public void setIs_show(int is_show) {
        this.is_show = is_show;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}

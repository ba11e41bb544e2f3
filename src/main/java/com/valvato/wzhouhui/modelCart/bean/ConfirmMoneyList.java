/*
 * Holds one amount row as six strings that plain getters and setters store and return, with no
 * checks or conversion. money keeps the text the server sent, so totalling rows means parsing it
 * first, and any field reads null until it is set.
 */
package com.valvato.wzhouhui.modelCart.bean;

import java.io.Serializable;

/**
 * One money line of the order confirmation (goods amount, freight, tax, discounts): its name, the
 * amount, a remark, a tag, whether it is struck through, and a page that explains it.
 */
public class ConfirmMoneyList implements Serializable {
    private String name;
    private String money;
    private String remark;
    private String tag;
    /**
     * A string, not a boolean, so it carries whatever marker the server uses; nothing in this
     * class turns it into true or false.
     */
    private String underline;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getUnderline() {
        return underline;
    }

    public void setUnderline(String underline) {
        this.underline = underline;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

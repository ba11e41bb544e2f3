/*
 * Carries one order line. All four values are text, so qty and sub_total must be parsed before
 * anything is summed. Serializable lets a line travel in an Intent or Bundle, and the setters
 * allow a line to be built by hand.
 */
package com.valvato.wzhouhui.bean;

import java.io.Serializable;

/**
 * One goods line of an order (product_list of the order detail), read by Gson: goodsId, qty, sub_total
 * and the bill number bill_No it ships under.
 */
public class OrderGoodsBean implements Serializable {
    private String goodsId;
    private String qty;
    /**
     * Money as text, shown as the server formats it; null when the key is absent.
     */
    private String sub_total;
    private String bill_No;

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getSub_total() {
        return sub_total;
    }

    public void setSub_total(String sub_total) {
        this.sub_total = sub_total;
    }

    public String getBill_No() {
        return bill_No;
    }

    public void setBill_No(String bill_No) {
        this.bill_No = bill_No;
    }
}

/*
 * Holds the details of one after-sales application row: the order and application numbers, the
 * goods shown with it, a numeric state with its display text, and the quantity and amount to
 * refund. Each field has a plain getter and setter and nothing is computed or checked, so every
 * value is exactly what was last set. Fields never set keep Java defaults: null for strings and 0
 * for numbers. Instances are Serializable, so they can be passed whole where Java serialization is
 * used.
 */
package com.valvato.wzhouhui.modelPersonal.bean;

import java.io.Serializable;

/**
 * 仅退款/退货退款申请信息
 */
public class AfterManagerItemDetailInfo implements Serializable {
    private String order_sn;
    private String apply_sn;
    private String goods_image;
    private String goods_title;
    private String goods_id;
    /**
     * The numeric state and sta_text are set independently and nothing here keeps them in step, so
     * code that changes one must change the other.
     */
    private int sta;
    private String sta_text;
    private int refund_goods_number;
    private double refund_amount;
    private String apply_time;


    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public String getApply_sn() {
        return apply_sn;
    }

    public void setApply_sn(String apply_sn) {
        this.apply_sn = apply_sn;
    }

    public String getGoods_image() {
        return goods_image;
    }

    public void setGoods_image(String goods_image) {
        this.goods_image = goods_image;
    }

    public String getGoods_title() {
        return goods_title;
    }

    public void setGoods_title(String goods_title) {
        this.goods_title = goods_title;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public int getSta() {
        return sta;
    }

    public void setSta(int sta) {
        this.sta = sta;
    }

    public String getSta_text() {
        return sta_text;
    }

    public void setSta_text(String sta_text) {
        this.sta_text = sta_text;
    }

    public int getRefund_goods_number() {
        return refund_goods_number;
    }

    public void setRefund_goods_number(int refund_goods_number) {
        this.refund_goods_number = refund_goods_number;
    }

    public double getRefund_amount() {
        return refund_amount;
    }

    public void setRefund_amount(double refund_amount) {
        this.refund_amount = refund_amount;
    }

    public String getApply_time() {
        return apply_time;
    }

    public void setApply_time(String apply_time) {
        this.apply_time = apply_time;
    }
}

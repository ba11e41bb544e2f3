/*
 * Holds one list row as server strings. setApply_status is the only setter, so the list adapter
 * can mark a row withdrawn locally after the detail screen reports it.
 */
package com.valvato.wzhouhui.bean;

/**
 * 售后申请列表的一项：申请号、订单、商品、申请类型、状态（1 已申请，2 已审核，3 已完成，4 已撤销，5 审核失败）、金额和时间
 */
public class AftersaleInfo {
    private String afterSaleId;
    private String orderSn;
    private String goods_name;
    private String goods_img;
    private String apply_type;
    private String apply_status;
    private String apply_money;
    /**
     * The list adapter parses this as a long before formatting; null or non-numeric text leaves
     * its time blank.
     */
    private String create_time;

    public String getAfterSaleId() {
        return afterSaleId;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getGoods_img() {
        return goods_img;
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

    public String getCreate_time() {
        return create_time;
    }

    public void setApply_status(String apply_status) {
        this.apply_status = apply_status;
    }
}

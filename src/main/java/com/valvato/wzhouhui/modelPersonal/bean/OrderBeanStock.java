/*
 * Describes one stock order for a list view: stock name, order id and number, status code and
 * text, order amount, original goods amount, shipping fee, a remaining time, the goods lines,
 * cancellation info, a tracking number and two flags. Fields are filled by setters after default
 * construction. Nothing is checked or derived here; for example, order_amount is stored as given
 * and is not computed from the goods and shipping values.
 */
package com.valvato.wzhouhui.modelPersonal.bean;

import com.valvato.wzhouhui.modelCart.bean.OrderBeanStockGoods;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 库存订单
 */
public class OrderBeanStock implements Serializable {
    private String stock_name;
    private int product_num;//商品数量
    private String order_id;//订单id
    private String order_sn;
    /**
     * order_status and status_name are set separately and nothing ties the code to its text, so
     * both must be updated together.
     */
    private int order_status;
    private String status_name;
    /**
     * Amounts are doubles, so sums of them can carry binary rounding error; format them before
     * display.
     */
    private double order_amount;
    private double yuan_goods_amount;
    private double shipping_fee;
    /**
     * No unit or reference clock is applied to left_time here, so whatever unit the source
     * supplies is kept unchanged.
     */
    private long left_time;
    /**
     * The goods lines use OrderBeanStockGoods from the cart module. The getter returns this same
     * list, so edits made through it change the order.
     */
    private ArrayList<OrderBeanStockGoods> orderBeanStockGoodses;
    private CancelInfo cancelInfo;
    private String shipping_no;//物流号
    private boolean store_order;//门店订单
    private boolean multi_shipping;//分包裹发货

    public String getStock_name() {
        return stock_name;
    }

    public void setStock_name(String stock_name) {
        this.stock_name = stock_name;
    }

    public int getProduct_num() {
        return product_num;
    }

    public void setProduct_num(int product_num) {
        this.product_num = product_num;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getShipping_no() {
        return shipping_no;
    }

    public void setShipping_no(String shipping_no) {
        this.shipping_no = shipping_no;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public int getOrder_status() {
        return order_status;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public String getStatus_name() {
        return status_name;
    }

    public void setStatus_name(String status_name) {
        this.status_name = status_name;
    }

    public double getOrder_amount() {
        return order_amount;
    }

    public void setOrder_amount(double order_amount) {
        this.order_amount = order_amount;
    }

    public double getYuan_goods_amount() {
        return yuan_goods_amount;
    }

    public void setYuan_goods_amount(double yuan_goods_amount) {
        this.yuan_goods_amount = yuan_goods_amount;
    }

    public double getShipping_fee() {
        return shipping_fee;
    }

    public void setShipping_fee(double shipping_fee) {
        this.shipping_fee = shipping_fee;
    }

    public long getLeft_time() {
        return left_time;
    }

    public void setLeft_time(long left_time) {
        this.left_time = left_time;
    }

    public ArrayList<OrderBeanStockGoods> getOrderBeanStockGoodses() {
        return orderBeanStockGoodses;
    }

    public void setOrderBeanStockGoodses(ArrayList<OrderBeanStockGoods> orderBeanStockGoodses) {
        this.orderBeanStockGoodses = orderBeanStockGoodses;
    }

    public CancelInfo getCancelInfo() {
        return cancelInfo;
    }

    public void setCancelInfo(CancelInfo cancelInfo) {
        this.cancelInfo = cancelInfo;
    }

    public void setStore_order(boolean store_order) {
        this.store_order = store_order;
    }

    public void setMulti_shipping(boolean multi_shipping) {
        this.multi_shipping = multi_shipping;
    }
}

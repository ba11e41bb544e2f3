/*
 * Serializable order record: an order's amount, product count, order number, id, shipping fee and
 * status, all kept as strings, plus its list of OrderGoodsBean lines. The fields are public and
 * also have accessors. Two instances count as the same order only by order_sn, so lookups in
 * hash-based collections ignore every other field.
 */
package com.valvato.wzhouhui.modelCart.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderDetailItemBean implements Serializable {

    /**
     * Java serialization checks this id when reading an object back, so changing it makes data
     * written under the old id unreadable.
     */
    private static final long serialVersionUID = 1L;

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * Public, so they can be changed directly as well as through the setters; changing order_sn on
     * an object already stored in a HashSet or HashMap leaves it under its old hash.
     */
    public String order_amount, product_num, order_sn, order_id, shipping_fee, order_status;

    /**
     * The whole bean serializes only if each OrderGoodsBean in this list is itself serializable.
     */
    public ArrayList<OrderGoodsBean> goods_list;

    public String getOrder_amount() {
        return order_amount;
    }

    public void setOrder_amount(String order_amount) {
        this.order_amount = order_amount;
    }

    public String getProduct_num() {
        return product_num;
    }

    public void setProduct_num(String product_num) {
        this.product_num = product_num;
    }

    public String getShipping_fee() {
        return shipping_fee;
    }

    public void setShipping_fee(String shipping_fee) {
        this.shipping_fee = shipping_fee;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public ArrayList<OrderGoodsBean> getGoods_list() {
        return goods_list;
    }

    public void setGoods_list(ArrayList<OrderGoodsBean> goods_list) {
        this.goods_list = goods_list;
    }

    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((order_sn == null) ? 0 : order_sn.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        OrderDetailItemBean other = (OrderDetailItemBean) obj;
        if (order_sn == null) {
            if (other.order_sn != null)
                return false;
        } else if (!order_sn.equals(other.order_sn))
            return false;
        return true;
    }
}

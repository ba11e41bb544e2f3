/*
 * Holds one order as public fields that the caller fills, with its goods, progress steps and
 * buttons in lists that start empty. Amounts are doubles, while times, phone and address stay as
 * text.
 */
package com.valvato.wzhouhui.model.store.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A store order as "store.orderDetail" answers it: the order, its goods, its progress, the store and the
 * buttons the order offers now (the first is the main one).
 */
public class OrderDetail implements Serializable {
    public String orderId;
    public String orderSn;
    public String statusText;
    public double payAmount;
    public double goodsAmount;
    public double shippingFee;
    public double minOrderAmount;
    public String consignee;
    public String tel;
    public String address;
    public String receivingTime;
    public String postscript;
    public String addTime;
    public String storeId;
    public String storeName;
    public String storeLogo;
    public String storeAddress;
    public String storePhone;
    /**
     * OrderGoods keeps its price and quantity as text, unlike the double amounts here, so any sum
     * over goodsList needs parsing.
     */
    public ArrayList<OrderGoods> goodsList = new ArrayList<>();
    public ArrayList<Progress> progress = new ArrayList<>();
    public ArrayList<ActionButton> actionButtons = new ArrayList<>();

    /** A button of the order: its text, the action it starts and the notice shown before. */
    public static class ActionButton implements Serializable {
        public String text;
        public String action;
        public String tip;
    }

    /** A step of the order's progress. */
    public static class Progress implements Serializable {
        public String title;
        public String time;
    }
}

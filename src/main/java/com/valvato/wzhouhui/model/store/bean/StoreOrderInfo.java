/*
 * Holds one store order as the checkout answer describes it, for a screen to show and fill in
 * before the order is placed. The products list and the DeliveryTime object are created with the
 * instance and have only getters, so callers change them in place rather than replace them. The
 * postscript starts as an empty string rather than null. The class and both nested types are
 * Serializable so the whole order can be passed between screens, which also needs StoreCartItem
 * and AddressBean2 to be serializable whenever those fields are set.
 */
package com.valvato.wzhouhui.model.store.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A store order being confirmed ("store.checkout"): the answer's code and message, the store and its
 * state, the goods, the amounts, the delivery times to choose from, the address and the buyer's note.
 */
public class StoreOrderInfo implements Serializable {
    private int code;
    private String msg;
    private String storeName;
    private Status storeStatus;
    /**
     * Never replaced, since there is no setter: goods are added to or removed from this same list.
     */
    private ArrayList<StoreCartItem> products = new ArrayList<>();
    /**
     * Each of the three amounts is stored as set; this class derives none of them from the others.
     */
    private double goodsAmount;
    private double shippingFee;
    private double payAmount;
    /**
     * Created with the order and only read through its getter, so the offered times and the chosen
     * index are changed on this same object.
     */
    private DeliveryTime deliveryTime = new DeliveryTime();
    private AddressBean2 address;
    /**
     * Starts empty, so a note the buyer never wrote reads as "" and not null.
     */
    private String postscript = "";

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public Status getStoreStatus() {
        return storeStatus;
    }

    public void setStoreStatus(Status storeStatus) {
        this.storeStatus = storeStatus;
    }

    public ArrayList<StoreCartItem> getProducts() {
        return products;
    }

    public double getGoodsAmount() {
        return goodsAmount;
    }

    public void setGoodsAmount(double goodsAmount) {
        this.goodsAmount = goodsAmount;
    }

    public double getShippingFee() {
        return shippingFee;
    }

    public void setShippingFee(double shippingFee) {
        this.shippingFee = shippingFee;
    }

    public double getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(double payAmount) {
        this.payAmount = payAmount;
    }

    public DeliveryTime getDeliveryTime() {
        return deliveryTime;
    }

    public AddressBean2 getAddress() {
        return address;
    }

    public void setAddress(AddressBean2 address) {
        this.address = address;
    }

    public String getPostscript() {
        return postscript;
    }

    public void setPostscript(String postscript) {
        this.postscript = postscript;
    }

    /** The delivery times offered and the one chosen (-1: none yet). */
    public static class DeliveryTime implements Serializable {
        private ArrayList<String> timeList = new ArrayList<>();
        /**
         * An index into timeList, with -1 meaning no choice yet; setSelectedIndex stores any
         * value, so callers must keep it between -1 and timeList.size() - 1 before indexing the
         * list.
         */
        private int selectedIndex = -1;

        public ArrayList<String> getTimeList() {
            return timeList;
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }
    }

    /** The store's state for this order: code 0 it takes orders, else msg says why not. */
    public static class Status implements Serializable {
        private int code;
        private String msg;

        /**
         * The only way to set a Status: it has no setters, so a new store state means a new Status
         * object.
         */
        public Status(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }
}

/*
 * Public-field holder that is read field by field. Every class here is Serializable, so the whole
 * order can be passed between screens. The sums come in mixed types: orderAmount, shippingFee and
 * yuanGoodsAmount are doubles, while the savings, tariff and cash fields are strings shown as
 * sent.
 */
package com.valvato.wzhouhui.model.cart.bean;

import com.valvato.wzhouhui.modelPersonal.bean.CancelInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An order as the order detail shows it (orderinfo of user.orderInfo): receiver, sums, state and its
 * progress, the price lines, and the goods grouped by parcel.
 */
public class OrderDetail implements Serializable {
    public CancelInfo cancelInfo;
    public String addTime;
    /**
     * The remaining time as a long; this class does not count it down.
     */
    public long leftTime;
    public int productNum;
    public int shippingNum;
    public String address;
    public String couponSaving;
    public String fullMinusSaving;
    public String giftMoney;
    public double orderAmount;
    public String orderId;
    public String orderSn;
    public boolean isStoreOrder;
    public String storeId;
    public String newestShippingInfo;
    public int orderStatus;
    public String payTime;
    public String phoneNum;
    public double shippingFee;
    public String statusName;
    public String stockName;
    public String tariff;
    public String tuanMoney;
    public String userCash;
    public String username;
    public double yuanGoodsAmount;
    public ArrayList<PriceItem> moneyList;
    public ArrayList<ShippingGroup> shippings;
    public ShippingProgress progress;

    /** A line of the price breakdown; underline "1" strikes the money through. */
    public static class PriceItem implements Serializable {
        public String money;
        public String name;
        public String tag;
        public String remark;
        public String url;
        /**
         * A string, so the check is against the text "1", not against a number or a boolean.
         */
        public String underline;
    }

    /** One parcel: its carrier, number, title and goods. */
    public static class ShippingGroup implements Serializable {
        public String shippingName;
        public String shippingNo;
        public String title;
        public ArrayList<GoodsItem> goodsList;
    }

    /** The order's stages (steps), the one reached (index, from 1) and a line of text. */
    public class ShippingProgress implements Serializable {
        /**
         * ShippingProgress is an inner class, not a static one, so each instance keeps a reference
         * to an OrderDetail. Because index counts from 1, the step reached is steps[index - 1].
         */
        public int index;
        public String text;
        public String[] steps;
    }
}

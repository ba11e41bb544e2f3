/*
 * Public-field value with a single getter, for the id. It is Serializable so a line, its tags
 * included, can be passed in an Intent.
 */
package com.valvato.wzhouhui.model.cart.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One goods line of the order detail: the goods, its count and price, its tags, its after-sale state,
 * and for the first line of a parcel the parcel's carrier, number and title.
 */
public class GoodsItem implements Serializable {
    public String stockName;
    public String goodsId;
    public String goodsImg;
    public String goodsName;
    public int goodsNumber;
    /**
     * The price is a double and the count an int; this class keeps no line total, so the caller
     * computes it.
     */
    public double goodsPrice;
    public String goodsSn;
    public String applyStatusName;
    public int applyStatus;
    public ArrayList<GoodsTag> tags;
    public String shippingName;
    public String shippingNo;
    public String shippingTitle;

    public String getGoodsId() {
        return goodsId;
    }
}

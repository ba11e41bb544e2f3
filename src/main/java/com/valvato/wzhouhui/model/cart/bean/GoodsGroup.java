/*
 * Mutable holder of one ArrayList of CartGoods, which is null until it is set or read. It is
 * Serializable so it travels with the rest of CheckoutResponse.
 */
package com.valvato.wzhouhui.model.cart.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The goods of the checkout that ship together (one group of cartInfo.goodsGroups).
 */
public class GoodsGroup implements Serializable {
    private ArrayList<CartGoods> goodsList;

    public ArrayList<CartGoods> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(ArrayList<CartGoods> goodsList) {
        this.goodsList = goodsList;
    }
}

/*
 * Receives a page's "data" object from Gson in CategoryParser and BrandProductFragment; it has no
 * setters, so its fields are filled only by Gson's reflection.
 */
package com.valvato.wzhouhui.model.category.brand;

import com.google.gson.annotations.SerializedName;
import com.valvato.wzhouhui.model.cart.bean.CartGoodsItem;

import java.util.ArrayList;

/**
 * One page of a goods list or goods search answer ("data"): the page number, the page count and the
 * goods of this page.
 */
public class GoodsListData {
    private int pageNo;
    private int pageCount;
    /**
     * Gson accepts the goods under either "list" or "goods_list"; if neither key is present the
     * list stays null.
     */
    @SerializedName(value = "list", alternate = {"goods_list"})
    private ArrayList<CartGoodsItem> goodsList;

    public int getPageNo() {
        return pageNo;
    }

    public int getPageCount() {
        return pageCount;
    }

    public ArrayList<CartGoodsItem> getGoodsList() {
        return goodsList;
    }
}

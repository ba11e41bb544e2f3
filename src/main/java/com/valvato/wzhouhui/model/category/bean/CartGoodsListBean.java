/*
 * Holds one goods page: pageNo, pageCount and goods can be read back, while resultCount and
 * pageSize only have setters.
 */
package com.valvato.wzhouhui.model.category.bean;

import com.valvato.wzhouhui.model.cart.bean.CartGoodsItem;

import java.util.ArrayList;

/**
 * One page of goods: how many there are in all, this page's number and size, the page count, and its goods.
 */
public class CartGoodsListBean {
    private int resultCount;
    private int pageNo;
    /**
     * A String, unlike the other page numbers, so whatever fills it must pass text.
     */
    private String pageSize;
    private int pageCount;
    /**
     * Null until setGoods is called; getGoods then returns that same list.
     */
    private ArrayList<CartGoodsItem> goods;

    public void setResultCount(int resultCount) {
        this.resultCount = resultCount;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public ArrayList<CartGoodsItem> getGoods() {
        return goods;
    }

    public void setGoods(ArrayList<CartGoodsItem> goods) {
        this.goods = goods;
    }
}

/*
 * Plain holder for one goods page inside ResponseData; page and pageCount are ints while pageNum
 * is a String, and nothing here checks page against pageCount or ties pageNum to page.
 */
package com.valvato.wzhouhui.model.category.entity;

import com.valvato.wzhouhui.model.cart.bean.CartGoodsItem;
import java.util.ArrayList;

/**
 * One page of goods: its number, the number of pages and the goods.
 */
public class GoodsPage {
    private int page;
    private String pageNum;
    private int pageCount;
    /**
     * Null until set; getGoodsList returns the same list that was set.
     */
    private ArrayList<CartGoodsItem> goodsList;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getPageNum() {
        return pageNum;
    }

    public void setPageNum(String pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public ArrayList<CartGoodsItem> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(ArrayList<CartGoodsItem> goodsList) {
        this.goodsList = goodsList;
    }
}

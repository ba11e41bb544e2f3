/*
 * Holds one page of goods records: a list of GoodsInfo items with the result count, page number,
 * page size and page count that go with it. Every value is reached through a plain getter and
 * setter pair, with no checks and no derived values.
 */
package com.valvato.wzhouhui.modelCart.bean;

import java.util.ArrayList;

public class GoodsInfosBean {
    private ArrayList<GoodsInfo> cart_list;
    /**
     * The ints read as 0 and cart_list reads as null until they are set; the getter returns the
     * stored list itself, so a caller's changes to it alter this bean.
     */
    private int result_count, pageNo, page_size, pageCount;

    public ArrayList<GoodsInfo> getCart_list() {
        return cart_list;
    }

    public void setCart_list(ArrayList<GoodsInfo> cart_list) {
        this.cart_list = cart_list;
    }

    public int getResult_count() {
        return result_count;
    }

    public void setResult_count(int result_count) {
        this.result_count = result_count;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPage_size() {
        return page_size;
    }

    public void setPage_size(int page_size) {
        this.page_size = page_size;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}

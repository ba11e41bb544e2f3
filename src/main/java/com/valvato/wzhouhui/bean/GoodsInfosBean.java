/*
 * Carries one page of goods entries under cart_list, with integer paging counters for result
 * count, page number, page size and page count.
 */
package com.valvato.wzhouhui.bean;

import java.util.ArrayList;

public class GoodsInfosBean {
    private ArrayList<GoodsInfo> cart_list;
    /**
     * Counters are primitive ints, so unlike the String counters of AfterSaleListDataBean they
     * read as 0 rather than null when never set.
     */
    private int result_count;
    private int pageNo;
    private int page_size;
    private int pageCount;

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

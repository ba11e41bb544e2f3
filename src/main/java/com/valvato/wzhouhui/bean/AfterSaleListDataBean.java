/*
 * Carries one page of after-sale records together with its paging counters, all set and read
 * through plain accessors.
 */
package com.valvato.wzhouhui.bean;

import java.util.ArrayList;

public class AfterSaleListDataBean {
    /**
     * Null until set; the setter stores the caller's list itself, so later changes to that list
     * show here.
     */
    private ArrayList<AftersaleInfo> afterSaleList;
    /**
     * Paging values are kept as Strings, unlike the int fields of GoodsInfosBean, so callers must
     * parse them before doing arithmetic and may get null when they were never set.
     */
    private String page_size;
    private String pageCount;
    private String pageNo;
    private String result_count;

    public ArrayList<AftersaleInfo> getAfterSaleList() {
        return afterSaleList;
    }

    public void setAfterSaleList(ArrayList<AftersaleInfo> afterSaleList) {
        this.afterSaleList = afterSaleList;
    }

    public String getPage_size() {
        return page_size;
    }

    public void setPage_size(String page_size) {
        this.page_size = page_size;
    }

    public String getPageCount() {
        return pageCount;
    }

    public void setPageCount(String pageCount) {
        this.pageCount = pageCount;
    }

    public String getPageNo() {
        return pageNo;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public String getResult_count() {
        return result_count;
    }

    public void setResult_count(String result_count) {
        this.result_count = result_count;
    }
}

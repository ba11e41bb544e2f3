/*
 * Holds one page of orders as a plain value object: four int paging numbers and the list of orders
 * for that page. Each value is set and read through matching accessors, with no checks between
 * them.
 */
package com.valvato.wzhouhui.modelPersonal.bean;

import java.util.ArrayList;

/**
 * One page of the order list: the paging numbers and the orders of the page.
 */
public class OrderBean {
    private int pageCount;
    private int pageNow;
    private int totalCount;
    private int pageSize;
    /**
     * Null until setOrderBeanStocks is called; the getter hands back this same list, so changes
     * made through it change this page.
     */
    private ArrayList<OrderBeanStock> orderBeanStocks;

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getPageNow() {
        return pageNow;
    }

    public void setPageNow(int pageNow) {
        this.pageNow = pageNow;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public ArrayList<OrderBeanStock> getOrderBeanStocks() {
        return orderBeanStocks;
    }

    public void setOrderBeanStocks(ArrayList<OrderBeanStock> orderBeanStocks) {
        this.orderBeanStocks = orderBeanStocks;
    }
}

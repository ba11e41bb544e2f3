/*
 * Holds one page of after-sales rows plus the page counters as public fields that the caller
 * fills. The list starts as an empty list rather than null.
 */
package com.valvato.wzhouhui.model.store.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of the store after-sales list ("store.aftersalesList"): its rows and the page counters.
 */
public class AfterSalePage implements Serializable {
    public ArrayList<Item> list = new ArrayList<>();
    /**
     * Both counters are kept as given; nothing here checks currentPage against totalPage.
     */
    public int currentPage;
    public int totalPage;

    /** An after-sale of a store goods. */
    public static class Item implements Serializable {
        public String orderSn;
        public String goodsId;
        public String goodsName;
        public String goodsImage;
        public String statusText;
        public String storeName;
        public double refundAmount;
    }
}

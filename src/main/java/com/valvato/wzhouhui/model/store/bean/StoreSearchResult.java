/*
 * Carries one page of goods search results with its page counters; it has only getters, so the
 * fields keep their defaults (a null list and 0 pages) unless something outside this class fills
 * them.
 */
package com.valvato.wzhouhui.model.store.bean;

import java.util.List;

/**
 * One page of a store goods search answer ("data"): its goods and the page counters.
 */
public class StoreSearchResult {
    private List<StoreGoodsItem> items;
    private int totalPages;
    private int currentPage;

    public List<StoreGoodsItem> getItems() {
        return items;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public int getCurrentPage() {
        return currentPage;
    }
}

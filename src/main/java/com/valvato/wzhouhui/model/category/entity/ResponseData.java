/*
 * Wraps the single GoodsPage of a reply; getGoodsPage returns null until setGoodsPage is called.
 */
package com.valvato.wzhouhui.model.category.entity;

/**
 * The data of a goods list answer: one page of goods.
 */
public class ResponseData {
    private GoodsPage goodsPage;

    public GoodsPage getGoodsPage() {
        return goodsPage;
    }

    public void setGoodsPage(GoodsPage goodsPage) {
        this.goodsPage = goodsPage;
    }
}

/*
 * Holds one SearchProducts value behind a getter and setter.
 */
package com.valvato.wzhouhui.modelOthers.bean;

public class SearchData {

    SearchProducts products;

    public SearchProducts getProducts() {
        return products;
    }

    public void setProducts(SearchProducts products) {
        this.products = products;
    }
}

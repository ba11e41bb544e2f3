/*
 * Wraps the search products result in a single field with plain accessors.
 */
package com.valvato.wzhouhui.bean;

public class SearchData {

    SearchProducts products;

    public SearchProducts getProducts() {
        return products;
    }

    public void setProducts(SearchProducts products) {
        this.products = products;
    }

}

/*
 * Wraps the page's goods as Product items; getList hands out the list itself, which is null when
 * it was never filled.
 */
package com.valvato.wzhouhui.bean;

import com.valvato.wzhouhui.modelCart.bean.Product;

import java.util.ArrayList;

/**
 * The goods of one search page.
 */
public class SearchProducts {
    private ArrayList<Product> list;

    public ArrayList<Product> getList() {
        return list;
    }
}

/*
 * Serializable holder for an order's product list, nested inside the order detail bean; the list
 * stays null until it is set.
 */
package com.valvato.wzhouhui.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductNextBean implements Serializable {
    private static final long serialVersionUID = 1L;

    ArrayList<OrderGoodsBean> product_list;

    public ArrayList<OrderGoodsBean> getProduct_list() {
        return product_list;
    }

    public void setProduct_list(ArrayList<OrderGoodsBean> product_list) {
        this.product_list = product_list;
    }

}

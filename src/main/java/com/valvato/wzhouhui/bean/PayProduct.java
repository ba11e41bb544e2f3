/*
 * Wraps the cart products that an order preview pays for; the list stays null until setCart_list
 * is called.
 */
package com.valvato.wzhouhui.bean;

import com.valvato.wzhouhui.modelCart.bean.CartProduct;

import java.util.ArrayList;

public class PayProduct {
    ArrayList<CartProduct> cart_list;

    public ArrayList<CartProduct> getCart_list() {
        return cart_list;
    }

    public void setCart_list(ArrayList<CartProduct> cart_list) {
        this.cart_list = cart_list;
    }

}

/*
 * Wraps a single list of CartProduct items, with a plain getter and setter.
 */
package com.valvato.wzhouhui.modelCart.bean;

import java.util.ArrayList;

/**
 * 预览订单商品信息
 * 
 */
public class PayProduct {

	ArrayList<CartProduct> cart_list;

	public ArrayList<CartProduct> getCart_list() {
		return cart_list;
	}

	public void setCart_list(ArrayList<CartProduct> cart_list) {
		this.cart_list = cart_list;
	}

}

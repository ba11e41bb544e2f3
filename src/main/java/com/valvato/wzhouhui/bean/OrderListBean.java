/*
 * Wraps one list of OrderDetailItemBean items; the getter returns the stored list itself, which
 * stays null until set.
 */
package com.valvato.wzhouhui.bean;

import java.util.ArrayList;

public class OrderListBean {
	ArrayList<OrderDetailItemBean> order_list;

	public ArrayList<OrderDetailItemBean> getOrder_list() {
		return order_list;
	}

	public void setOrder_list(ArrayList<OrderDetailItemBean> order_list) {
		this.order_list = order_list;
	}
	
}

/*
 * Serializable holder for a package-visible list of OrderGoodsBean items.
 */
package com.valvato.wzhouhui.modelCart.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductNextBean implements Serializable{
	
	private static final long serialVersionUID = 1L;
	ArrayList<OrderGoodsBean> product_list;
}

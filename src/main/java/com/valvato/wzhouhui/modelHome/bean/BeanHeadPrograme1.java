/*
 * Brand-selection section of the home header: a title plus a list of items, both stored and
 * returned by reference through the getters and setters.
 */
package com.valvato.wzhouhui.modelHome.bean;

import java.io.Serializable;
import java.util.ArrayList;

//品牌精选
public class BeanHeadPrograme1 implements Serializable {
	private String mTitle;//标题
	private ArrayList<BeanHeadPrograme1Item> items;
	
	public ArrayList<BeanHeadPrograme1Item> getItems() {
		return items;
	}

	public void setItems(ArrayList<BeanHeadPrograme1Item> items) {
		this.items = items;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}
}

/*
 * A category's id and title with the brands under it. The brand list is stored and returned as the
 * same reference, so changes made through getBeanBrandItems show in this object; null means no
 * list was set.
 */
package com.valvato.wzhouhui.modelCategory.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 品牌分组：一个分类和它下面的品牌
 */
public class BeanBrand implements Serializable {
	private String id;
	private String title;
	private ArrayList<BeanBrandItem> beanBrandItems;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<BeanBrandItem> getBeanBrandItems() {
		return beanBrandItems;
	}

	public void setBeanBrandItems(ArrayList<BeanBrandItem> beanBrandItems) {
		this.beanBrandItems = beanBrandItems;
	}
}

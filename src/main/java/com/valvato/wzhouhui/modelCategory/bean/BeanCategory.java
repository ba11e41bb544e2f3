/*
 * Serializable first-level category holding an id, a name, a banner and a sort value, together
 * with the list of second-level BeanCategoryItem entries under it. There is only the full
 * constructor, so every instance is built with all five values at once. Setters can change any of
 * them afterwards.
 */
package com.valvato.wzhouhui.modelCategory.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 分类一级数据
 */
public class BeanCategory implements Serializable {
	private String cat_id,banner;
	private String cat_name;
	
	/**
	 * The sort value is text, so it brings no numeric ordering of its own.
	 */
	private String app_sort;
	/**
	 * Held by reference from the constructor or setter, so edits to the caller's list also change
	 * this category's children.
	 */
	private ArrayList<BeanCategoryItem> beanCategoryItems;
	
	
	
	
	/**
	 * Banner is the second argument, between cat_id and cat_name, so callers must follow this
	 * order.
	 */
	public BeanCategory(String cat_id, String banner, String cat_name,
			String app_sort,ArrayList<BeanCategoryItem> beanCategoryItems) {
		super();
		this.cat_id = cat_id;
		this.banner = banner;
		
		this.cat_name = cat_name;
		this.app_sort = app_sort;
		this.beanCategoryItems = beanCategoryItems;
	}
	
	
	/**
	 * @return the banner
	 */
	public String getBanner() {
		return banner;
	}
	/**
	 * @param banner the banner to set
	 */
	public void setBanner(String banner) {
		this.banner = banner;
	}
	/**
	 * @return the cat_id
	 */
	public String getCat_id() {
		return cat_id;
	}
	/**
	 * @param cat_id the cat_id to set
	 */
	public void setCat_id(String cat_id) {
		this.cat_id = cat_id;
	}
	/**
	 * @return the cat_name
	 */
	public String getCat_name() {
		return cat_name;
	}
	/**
	 * @param cat_name the cat_name to set
	 */
	public void setCat_name(String cat_name) {
		this.cat_name = cat_name;
	}
	/**
	 * @return the app_sort
	 */
	public String getApp_sort() {
		return app_sort;
	}
	/**
	 * @param app_sort the app_sort to set
	 */
	public void setApp_sort(String app_sort) {
		this.app_sort = app_sort;
	}
	/**
	 * @return the beanCategoryItems
	 */
	public ArrayList<BeanCategoryItem> getBeanCategoryItems() {
		return beanCategoryItems;
	}
	/**
	 * @param beanCategoryItems the beanCategoryItems to set
	 */
	public void setBeanCategoryItems(
			ArrayList<BeanCategoryItem> beanCategoryItems) {
		this.beanCategoryItems = beanCategoryItems;
	}
	
	
	
	
	
	
}

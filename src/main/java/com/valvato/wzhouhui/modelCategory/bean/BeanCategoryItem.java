/*
 * Serializable second-level category entry holding an id, a title, a link, a sort value and a
 * highlight value, all as strings. It is built only through its five-argument constructor, changed
 * through setters, and its toString gives the title.
 */
package com.valvato.wzhouhui.modelCategory.bean;

import java.io.Serializable;

/**
 * 各数据二级分类选项
 */
public class BeanCategoryItem implements Serializable {
	
	private String id,tag_url;	//2级ID ,url
	/**
	 * sort_order is text, so ordering items by it compares characters unless the caller parses it:
	 * as strings, "10" sorts before "9".
	 */
	private String sort_order,tag_hightlight;//分类排序 ,hightlight
	private String title; 	//标题
	
	
	
	/**
	 * Arguments run id, title, tag_url, sort_order, tag_hightlight, which is not the field
	 * declaration order; callers must follow this list.
	 */
	public BeanCategoryItem(String id, String title, String tag_url,
			String sort_order, String tag_hightlight) {
		super();
		this.id = id;
		this.title = title;
		this.tag_url = tag_url;
		this.sort_order = sort_order;
		this.tag_hightlight = tag_hightlight;
	}
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * @return the tag_url
	 */
	public String getTag_url() {
		return tag_url;
	}
	/**
	 * @param tag_url the tag_url to set
	 */
	public void setTag_url(String tag_url) {
		this.tag_url = tag_url;
	}
	/**
	 * @return the sort_order
	 */
	public String getSort_order() {
		return sort_order;
	}
	/**
	 * @param sort_order the sort_order to set
	 */
	public void setSort_order(String sort_order) {
		this.sort_order = sort_order;
	}
	/**
	 * @return the tag_hightlight
	 */
	public String getTag_hightlight() {
		return tag_hightlight;
	}
	/**
	 * @param tag_hightlight the tag_hightlight to set
	 */
	public void setTag_hightlight(String tag_hightlight) {
		this.tag_hightlight = tag_hightlight;
	}
	
	
	@Override
	public String toString() {
		// Returns the title directly, or null if none was given.
		return  title;
	}
	
	

	
	
	
}

/*
 * Extends SortableItem and overrides getName to return title, so wherever SortableItem uses the
 * name it works on the title, and setTitle changes that name as well. The other fields, app_sort
 * included, are plain strings with getters and setters and no checks.
 */
package com.valvato.wzhouhui.modelCategory.bean;

import com.global.team.library.widget.sortablelist.SortableItem;

import java.io.Serializable;

/**
 * 一个品牌：编号、名称、品牌码、logo、排序，以及全部品牌列表按拼音分组用的首字母
 */
public class BeanBrandItem extends SortableItem implements Serializable {
	private String id;
	private String title;
	private String brand_code;
	private String iconImg;
	private String app_sort;

	@Override
	public String getName() {
		return title;
	}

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

	public String getBrand_code() {
		return brand_code;
	}

	public void setBrand_code(String brand_code) {
		this.brand_code = brand_code;
	}

	public String getIconImg() {
		return iconImg;
	}

	public void setIconImg(String iconImg) {
		this.iconImg = iconImg;
	}

	public String getApp_sort() {
		return app_sort;
	}

	public void setApp_sort(String app_sort) {
		this.app_sort = app_sort;
	}
}

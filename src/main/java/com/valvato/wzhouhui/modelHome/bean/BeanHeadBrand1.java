/*
 * Holds a page of brand cells as a list of inner Items, each with a picture, an action, a brand id
 * and a brand name. emptyItem, false until set, tells the closing see-more cell apart from a brand
 * cell without looking at its other fields.
 */
package com.valvato.wzhouhui.modelHome.bean;

import java.io.Serializable;
import java.util.ArrayList;

//品牌街1: 分页的品牌格子,最后一项是"查看更多"
public class BeanHeadBrand1 implements Serializable {
	private ArrayList<Item> items;

	public ArrayList<Item> getItems() {
		return items;
	}

	public void setItems(ArrayList<Item> items) {
		this.items = items;
	}

	/**
	 * Inner class: each Item keeps a reference to the BeanHeadBrand1 that created it and needs one
	 * to be constructed.
	 */
	public class Item implements Serializable {
		private String iconUrl;
		private int actionType;
		private String actionValue;
		private String brandId;
		private String brandName;
		private boolean emptyItem;

		public String getIconUrl() {
			return iconUrl;
		}

		public void setIconUrl(String iconUrl) {
			this.iconUrl = iconUrl;
		}

		public void setActionType(int actionType) {
			this.actionType = actionType;
		}

		public void setActionValue(String actionValue) {
			this.actionValue = actionValue;
		}

		public String getBrandId() {
			return brandId;
		}

		public void setBrandId(String brandId) {
			this.brandId = brandId;
		}

		public String getBrandName() {
			return brandName;
		}

		public void setBrandName(String brandName) {
			this.brandName = brandName;
		}

		public boolean isEmptyItem() {
			return emptyItem;
		}

		public void setEmptyItem(boolean emptyItem) {
			this.emptyItem = emptyItem;
		}
	}
}

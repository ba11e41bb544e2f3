/*
 * Base class for the icon and advert modules, which add nothing to it, so all of them share one
 * row type and one set of accessors. items is kept by reference and may be null until set.
 */
package com.valvato.wzhouhui.modelHome.bean;

import java.io.Serializable;
import java.util.ArrayList;

// The rows of a home module made of picture links (icons, advert grids): each a title, a picture and its link.
public class BeanHeadLinks implements Serializable {
	private ArrayList<Item> items;

	public ArrayList<Item> getItems() {
		return items;
	}

	public void setItems(ArrayList<Item> items) {
		this.items = items;
	}

	/**
	 * One inner class is shared by every subclass, so a row read from an icon module and a row
	 * from an advert module are the same type. Each row holds a reference to the BeanHeadLinks
	 * object it belongs to.
	 */
	public class Item implements Serializable {
		private String id;
		private String actionTitle;
		private String iconUrl;
		private int actionType;
		private String actionValue;
		private String brandId;

		public void setId(String id) {
			this.id = id;
		}

		public String getActionTitle() {
			return actionTitle;
		}

		public void setActionTitle(String actionTitle) {
			this.actionTitle = actionTitle;
		}

		public String getIconUrl() {
			return iconUrl;
		}

		public void setIconUrl(String iconUrl) {
			this.iconUrl = iconUrl;
		}

		public int getActionType() {
			return actionType;
		}

		public void setActionType(int actionType) {
			this.actionType = actionType;
		}

		public String getActionValue() {
			return actionValue;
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
	}
}

/*
 * A titled list of shop cells. The title lives in mTitle behind getTitle and setTitle, and each
 * cell is an inner Item that pairs a picture with the action it opens.
 */
package com.valvato.wzhouhui.modelHome.bean;

import java.io.Serializable;
import java.util.ArrayList;

//店铺专区
public class BeanHeadPrograme2 implements Serializable {
	private String mTitle;//标题
	private ArrayList<Item> items;

	public ArrayList<Item> getItems() {
		return items;
	}

	public void setItems(ArrayList<Item> items) {
		this.items = items;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	/**
	 * Inner class: each cell keeps a reference to its enclosing BeanHeadPrograme2.
	 */
	public class Item implements Serializable {
		private String iconUrl;
		/**
		 * Reads 0 until set, while actionValue and actionTitle stay null until set.
		 */
		private int actionType;
		private String actionValue;
		private String actionTitle;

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

		public String getActionTitle() {
			return actionTitle;
		}

		public void setActionTitle(String actionTitle) {
			this.actionTitle = actionTitle;
		}
	}
}

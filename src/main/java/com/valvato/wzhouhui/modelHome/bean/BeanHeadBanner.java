/*
 * Holds the slides as a list of inner Items, each with an id, a title, two picture addresses and
 * an action type and value. The list is kept by reference and nothing is checked.
 */
package com.valvato.wzhouhui.modelHome.bean;

import java.io.Serializable;
import java.util.ArrayList;

//轮播图
public class BeanHeadBanner implements Serializable {
	private ArrayList<Item> items;

	public ArrayList<Item> getItems() {
		return items;
	}

	public void setItems(ArrayList<Item> items) {
		this.items = items;
	}

	/**
	 * An inner, not static, class, so each Item holds a reference to the BeanHeadBanner it was
	 * created with and needs one to be constructed.
	 */
	public class Item implements Serializable {
		private String id;
		private String actionTitle;
		private String iconUrl;		//按屏宽选的图片
		private String oriUrl;		//原图
		/**
		 * An int that reads 0 until set; the actionValue beside it is stored as text.
		 */
		private int actionType;
		private String actionValue;
		private String channel;

		public String getId() {
			return id;
		}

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

		public String getOriUrl() {
			return oriUrl;
		}

		public void setOriUrl(String oriUrl) {
			this.oriUrl = oriUrl;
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

		public void setChannel(String channel) {
			this.channel = channel;
		}
	}
}

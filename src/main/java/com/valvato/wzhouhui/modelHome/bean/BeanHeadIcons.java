package com.valvato.wzhouhui.modelHome.bean;

import java.io.Serializable;
import java.util.ArrayList;

//icons图标
public class BeanHeadIcons implements Serializable {
	private ArrayList<Item> items;

	public ArrayList<Item> getItems() {
		return items;
	}

	public void setItems(ArrayList<Item> items) {
		this.items = items;
	}

	public class Item implements Serializable {
		private String id;
		private String actionTitle;
		private String iconUrl;
		private int actionType;
		private String actionValue;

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
	}
}

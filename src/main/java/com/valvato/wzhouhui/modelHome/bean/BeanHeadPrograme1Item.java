/*
 * One row of the brand selection. It holds the row's own picture link (title, action value and
 * type, icon and remark) plus two lists of inner classes: horizontal goods cells and vertical
 * pictures. All values are stored as given, with no checks or conversion, and unset fields read
 * null, or 0 for actionType.
 */
package com.valvato.wzhouhui.modelHome.bean;

import java.io.Serializable;
import java.util.ArrayList;

//品牌精选的一行: 顶部图片,横向商品,竖向图片
public class BeanHeadPrograme1Item implements Serializable {
	private String actionTitle;
	private String actionValue;
	private int actionType;
	private String iconUrl;
	private String remark;
	/**
	 * Kept by reference: the list given to setItemHorizontals is the one getItemHorizontals
	 * returns, so edits through either show in the other.
	 */
	private ArrayList<ItemHorizontal> itemHorizontals;
	private ArrayList<ItemVertical> itemVerticals;

	public String getActionTitle() {
		return actionTitle;
	}

	public void setActionTitle(String actionTitle) {
		this.actionTitle = actionTitle;
	}

	public String getActionValue() {
		return actionValue;
	}

	public void setActionValue(String actionValue) {
		this.actionValue = actionValue;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public ArrayList<ItemHorizontal> getItemHorizontals() {
		return itemHorizontals;
	}

	public void setItemHorizontals(ArrayList<ItemHorizontal> itemHorizontals) {
		this.itemHorizontals = itemHorizontals;
	}

	/**
	 * Null until a list is set; nothing fills it from the server's answer.
	 */
	public ArrayList<ItemVertical> getItemVerticals() {
		return itemVerticals;
	}

	//横向商品
	public class ItemHorizontal implements Serializable {
		private String id;
		private String iconUrl;
		private String title;
		/**
		 * price and oriPrice are text shown as sent; nothing here compares or computes them.
		 */
		private String price;
		private String oriPrice;
		/**
		 * Text too, not a count, so reading it as a number means parsing it first.
		 */
		private String goodsNumber;
		private boolean emptyItem;	//"查看更多"

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getIconUrl() {
			return iconUrl;
		}

		public void setIconUrl(String iconUrl) {
			this.iconUrl = iconUrl;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public String getOriPrice() {
			return oriPrice;
		}

		public void setOriPrice(String oriPrice) {
			this.oriPrice = oriPrice;
		}

		public String getGoodsNumber() {
			return goodsNumber;
		}

		public void setGoodsNumber(String goodsNumber) {
			this.goodsNumber = goodsNumber;
		}

		public boolean isEmptyItem() {
			return emptyItem;
		}

		public void setEmptyItem(boolean emptyItem) {
			this.emptyItem = emptyItem;
		}
	}

	//竖向图片
	public class ItemVertical implements Serializable {
		/**
		 * The only field of a vertical picture, read through getIconUrl.
		 */
		private String iconUrl;

		public String getIconUrl() {
			return iconUrl;
		}
	}
}

/*
 * Holds the timed offer module: three clock values, a more link and the goods on offer as inner
 * Items. The longs are stored as given and nothing here computes with them, so any countdown built
 * from server_time, native_time and next_time is worked out by the caller. Unset longs read 0,
 * which cannot be told apart from a real 0.
 */
package com.valvato.wzhouhui.modelHome.bean;

import java.io.Serializable;
import java.util.ArrayList;

//每日推荐(限时特卖)
public class BeanHeadPromp implements Serializable {
	private long server_time;		//服务器时间
	private long native_time;		//解析时的本机时间(毫秒)
	private long next_time;			//距下一场的时间(毫秒)
	/**
	 * Text link for the module's more entry; null until set.
	 */
	private String more_link;
	private ArrayList<Item> items;

	public long getServer_time() {
		return server_time;
	}

	public void setServer_time(long server_time) {
		this.server_time = server_time;
	}

	public long getNative_time() {
		return native_time;
	}

	public void setNative_time(long native_time) {
		this.native_time = native_time;
	}

	public long getNext_time() {
		return next_time;
	}

	public void setNext_time(long next_time) {
		this.next_time = next_time;
	}

	public String getMore_link() {
		return more_link;
	}

	public void setMore_link(String more_link) {
		this.more_link = more_link;
	}

	public ArrayList<Item> getItems() {
		return items;
	}

	public void setItems(ArrayList<Item> items) {
		this.items = items;
	}

	/**
	 * Inner class: each goods Item keeps a reference to its BeanHeadPromp and needs one to be
	 * created.
	 */
	public class Item implements Serializable {
		private String goods_id;
		private String goods_title;
		private String goods_img;
		/**
		 * promote_number is an int and both prices are doubles, unlike the text prices of the
		 * other goods beans; each reads 0 until set.
		 */
		private int promote_number;
		private double promote_price;
		private double market_price;
		/**
		 * A long like the module's clock values; this class does not state its unit.
		 */
		private long promote_end_date;
		private String left_description;

		public String getGoods_id() {
			return goods_id;
		}

		public void setGoods_id(String goods_id) {
			this.goods_id = goods_id;
		}

		public String getGoods_title() {
			return goods_title;
		}

		public void setGoods_title(String goods_title) {
			this.goods_title = goods_title;
		}

		public String getGoods_img() {
			return goods_img;
		}

		public void setGoods_img(String goods_img) {
			this.goods_img = goods_img;
		}

		public int getPromote_number() {
			return promote_number;
		}

		public void setPromote_number(int promote_number) {
			this.promote_number = promote_number;
		}

		public double getPromote_price() {
			return promote_price;
		}

		public void setPromote_price(double promote_price) {
			this.promote_price = promote_price;
		}

		public double getMarket_price() {
			return market_price;
		}

		public void setMarket_price(double market_price) {
			this.market_price = market_price;
		}

		public void setPromote_end_date(long promote_end_date) {
			this.promote_end_date = promote_end_date;
		}

		public String getLeft_description() {
			return left_description;
		}

		public void setLeft_description(String left_description) {
			this.left_description = left_description;
		}
	}
}

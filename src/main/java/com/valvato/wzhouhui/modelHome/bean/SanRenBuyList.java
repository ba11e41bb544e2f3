/*
 * Carries one goods of the team-buy list as text fields set one by one. Prices and status stay
 * strings, so readers parse numbers and compare status as text. Each field is null until set.
 */
package com.valvato.wzhouhui.modelHome.bean;

import java.io.Serializable;

/**
 * One goods of the team-buy list (three.list); status is a number in text.
 */
public class SanRenBuyList implements Serializable {
	private String goods_title;
	private String goods_img;
	/**
	 * activity_price and goods_price are both text, and this class never compares them. A reader
	 * that wants the difference parses both first; for example, "99" and "129" become 99 and 129.
	 */
	private String activity_price;
	private String goods_id;
	private String short_desc;
	private String goods_number;
	private String goods_price;
	/**
	 * A number in text. Compare it with String.equals, and check for null before parsing.
	 */
	private String status;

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

	public String getActivity_price() {
		return activity_price;
	}

	public void setActivity_price(String activity_price) {
		this.activity_price = activity_price;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getShort_desc() {
		return short_desc;
	}

	public void setShort_desc(String short_desc) {
		this.short_desc = short_desc;
	}

	public void setGoods_number(String goods_number) {
		this.goods_number = goods_number;
	}

	public String getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}

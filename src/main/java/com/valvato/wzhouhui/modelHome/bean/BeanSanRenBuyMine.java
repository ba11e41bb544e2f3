/*
 * Carries one entry of the signed-in user's team-buy list, filled field by field through setters.
 * Every value is held as text, including prices, counts and status, so readers parse before any
 * arithmetic and compare as strings. Each field stays null until its setter runs.
 */
package com.valvato.wzhouhui.modelHome.bean;

import java.io.Serializable;

/**
 * One team buy of the signed-in user (three.mylist); status is a number in text.
 */
public class BeanSanRenBuyMine implements Serializable {
	/**
	 * A number in text. Compare it with String.equals, not ==, because == on strings tests
	 * identity rather than content.
	 */
	private String status;
	private String id;
	private String activity_id;
	private String goods_id;
	private String goods_sn;
	private String goods_title;
	private String goods_desc;
	/**
	 * goods_price and activity_price are text. A reader that formats or compares them must parse
	 * first and handle null or non-numeric values. For example, Double.parseDouble("12.5") gives
	 * 12.5, while null throws.
	 */
	private String goods_price;
	private String activity_price;
	private String goods_number;
	private String goods_img;
	private String goods_order;
	private String total;
	private String order_id;
	private String status_remark;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setActivity_id(String activity_id) {
		this.activity_id = activity_id;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public void setGoods_sn(String goods_sn) {
		this.goods_sn = goods_sn;
	}

	public String getGoods_title() {
		return goods_title;
	}

	public void setGoods_title(String goods_title) {
		this.goods_title = goods_title;
	}

	public String getGoods_desc() {
		return goods_desc;
	}

	public void setGoods_desc(String goods_desc) {
		this.goods_desc = goods_desc;
	}

	public String getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}

	public String getActivity_price() {
		return activity_price;
	}

	public void setActivity_price(String activity_price) {
		this.activity_price = activity_price;
	}

	public void setGoods_number(String goods_number) {
		this.goods_number = goods_number;
	}

	public String getGoods_img() {
		return goods_img;
	}

	public void setGoods_img(String goods_img) {
		this.goods_img = goods_img;
	}

	public void setGoods_order(String goods_order) {
		this.goods_order = goods_order;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public void setStatus_remark(String status_remark) {
		this.status_remark = status_remark;
	}
}

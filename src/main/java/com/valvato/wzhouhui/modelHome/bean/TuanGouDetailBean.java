/*
 * Describes a team-buy goods together with the user's own team: goods fields, the team's status
 * and remark, left_time, join_count, total, tuan_id, secret and the member list. Every scalar is
 * text, counts and time included, so readers parse before arithmetic. For example,
 * Integer.parseInt("2") gives 2, while null or an empty value throws NumberFormatException.
 */
package com.valvato.wzhouhui.modelHome.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A team-buy goods with the user's team, if any (three.detail's goods).
 */
public class TuanGouDetailBean implements Serializable {
	private String goods_id;
	private String goods_title;
	private String shop_price;
	private String activity_price;
	private String goods_number;
	private String goods_img;
	private String short_desc;
	private String goods_desc;
	private String status;
	private String status_remark;
	/**
	 * Text in whatever unit the server sends. Parse it before any arithmetic.
	 */
	private String left_time;
	private String join_count;
	private String total;
	/**
	 * Stays null until setTuan_id is called, which is how a bean without a team reads.
	 */
	private String tuan_id;
	private String secret;
	/**
	 * Null until setUsers is called. The list is stored and returned as the same reference, so
	 * changes made through getUsers alter this bean's list.
	 */
	private ArrayList<TuanPerson> users;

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

	public String getShop_price() {
		return shop_price;
	}

	public void setShop_price(String shop_price) {
		this.shop_price = shop_price;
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

	public String getShort_desc() {
		return short_desc;
	}

	public void setShort_desc(String short_desc) {
		this.short_desc = short_desc;
	}

	public String getGoods_desc() {
		return goods_desc;
	}

	public void setGoods_desc(String goods_desc) {
		this.goods_desc = goods_desc;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStatus_remark(String status_remark) {
		this.status_remark = status_remark;
	}

	public String getLeft_time() {
		return left_time;
	}

	public void setLeft_time(String left_time) {
		this.left_time = left_time;
	}

	public String getJoin_count() {
		return join_count;
	}

	public void setJoin_count(String join_count) {
		this.join_count = join_count;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getTuan_id() {
		return tuan_id;
	}

	public void setTuan_id(String tuan_id) {
		this.tuan_id = tuan_id;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public ArrayList<TuanPerson> getUsers() {
		return users;
	}

	public void setUsers(ArrayList<TuanPerson> users) {
		this.users = users;
	}
}

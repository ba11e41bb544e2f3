/*
 * Serializable data bean for one team-buy goods and its team. Every field, including prices,
 * counts and the remaining time, is stored as the raw String it was set with, and nothing here
 * parses or checks it. The member list holds TuanMember objects, which are Serializable too, so
 * the whole bean can be written out with Java serialization.
 */
package com.valvato.wzhouhui.model.home.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A team-buy goods with the user's team, if any (three.detail's goods). The now price is the team (activity) price.
 */
public class TuanDetail implements Serializable {
	private String goodsId;
	private String goodsTitle;
	/**
	 * Shop price as a String; unlike activityPrice, it is not what getNowPrice returns.
	 */
	private String shopPrice;
	private String activityPrice;
	private String goodsImg;
	private String goodsImage;
	private String shortDesc;
	private String goodsDesc;
	private String status;
	private String statusRemark;
	/**
	 * leftTime, joinCount and total stay Strings, so the caller must parse them before doing any
	 * arithmetic.
	 */
	private String leftTime;
	private String joinCount;
	private String total;
	private String tuanId;
	private String secret;
	/**
	 * Null until setUsers runs. The getter and setter share this one list with the caller, and no
	 * copy is made.
	 */
	private ArrayList<TuanMember> users;

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsTitle() {
		return goodsTitle;
	}

	public void setGoodsTitle(String goodsTitle) {
		this.goodsTitle = goodsTitle;
	}

	public void setShopPrice(String shopPrice) {
		this.shopPrice = shopPrice;
	}

	public String getShopPrice() {
		return shopPrice;
	}

	/**
	 * The price a team member pays now: the activity price.
	 */
	public String getNowPrice() {
		// Reads the same field as getActivityPrice, so setActivityPrice changes both results at
		// once.
		return activityPrice;
	}

	public String getActivityPrice() {
		return activityPrice;
	}

	public void setActivityPrice(String activityPrice) {
		this.activityPrice = activityPrice;
	}

	public void setGoodsImg(String goodsImg) {
		this.goodsImg = goodsImg;
	}

	public String getGoodsImage() {
		return goodsImage;
	}

	public void setGoodsImage(String goodsImage) {
		this.goodsImage = goodsImage;
	}

	public String getShortDesc() {
		return shortDesc;
	}

	public void setShortDesc(String shortDesc) {
		this.shortDesc = shortDesc;
	}

	public String getGoodsDesc() {
		return goodsDesc;
	}

	public void setGoodsDesc(String goodsDesc) {
		this.goodsDesc = goodsDesc;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStatusRemark(String statusRemark) {
		this.statusRemark = statusRemark;
	}

	public String getLeftTime() {
		return leftTime;
	}

	public void setLeftTime(String leftTime) {
		this.leftTime = leftTime;
	}

	public String getJoinCount() {
		return joinCount;
	}

	public void setJoinCount(String joinCount) {
		this.joinCount = joinCount;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getTuanId() {
		return tuanId;
	}

	public void setTuanId(String tuanId) {
		this.tuanId = tuanId;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public ArrayList<TuanMember> getUsers() {
		return users;
	}

	public void setUsers(ArrayList<TuanMember> users) {
		this.users = users;
	}
}

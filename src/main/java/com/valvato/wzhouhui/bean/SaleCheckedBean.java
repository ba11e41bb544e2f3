/*
 * Carries one order's summary for display and hand-off: number, time, total, status text and
 * numeric id, goods count and the goods list. Being Serializable, it can be passed whole between
 * screens.
 */
package com.valvato.wzhouhui.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SaleCheckedBean implements Serializable {
	/**
	 * Fixed so that a stored form stays readable after compatible edits. Writing a non-empty
	 * listBean also needs OrderGoodsBean to be Serializable, or serialization throws.
	 */
	private static final long serialVersionUID = 1L;
	String orderNumber;//订单编号

	String time;
	/**
	 * The total is stored as text, so any sum must parse it first.
	 */
	String totlePrice;
	String orderStutus;// 订单状态
	String goodsNum;//订单里的商品数量

	String orderUid;// 订单id
	String yunfei;// 运费
	/**
	 * This numeric status and the text orderStutus are set separately; nothing here keeps them
	 * consistent.
	 */
	int orderStutusId;// 订单状态id
	ArrayList<OrderGoodsBean> listBean;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getOrderStutus() {
		return orderStutus;
	}

	public void setOrderStutus(String orderStutus) {
		this.orderStutus = orderStutus;
	}

	public String getGoodsNum() {
		return goodsNum;
	}

	public void setGoodsNum(String goodsNum) {
		this.goodsNum = goodsNum;
	}

	public String getTotlePrice() {
		return totlePrice;
	}

	public void setTotlePrice(String totlePrice) {
		this.totlePrice = totlePrice;
	}

	public String getYunfei() {
		return yunfei;
	}

	public void setYunfei(String yunfei) {
		this.yunfei = yunfei;
	}

	public String getOrderUid() {
		return orderUid;
	}

	public void setOrderUid(String orderUid) {
		this.orderUid = orderUid;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public int getOrderStutusId() {
		return orderStutusId;
	}

	public void setOrderStutusId(int orderStutusId) {
		this.orderStutusId = orderStutusId;
	}

	public ArrayList<OrderGoodsBean> getListBean() {
		return listBean;
	}

	public void setListBean(ArrayList<OrderGoodsBean> listBean) {
		this.listBean = listBean;
	}
}

/*
 * Groups the parts of an order-confirmation cart: a list of goods groups plus base and error info
 * objects, kept as plain references with getters and setters. It is Serializable, so for
 * serialization to succeed, the objects it holds must be serializable too.
 */
package com.valvato.wzhouhui.modelCart.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class NewCartInfoBean implements Serializable {

	/**
	 * Null until setGroupList is called; the setter stores the given list itself.
	 */
	ArrayList<NewOrderGoodsAndInfo> groupList;

	NewOrderConfirmBaseInfo baseInfo;

	NewOrderConfirmErrorInfo errorInfo;

	public ArrayList<NewOrderGoodsAndInfo> getGroupList() {
		return groupList;
	}

	public void setGroupList(ArrayList<NewOrderGoodsAndInfo> groupList) {
		this.groupList = groupList;
	}

	public NewOrderConfirmBaseInfo getBaseInfo() {
		return baseInfo;
	}

	public void setBaseInfo(NewOrderConfirmBaseInfo baseInfo) {
		this.baseInfo = baseInfo;
	}

	public NewOrderConfirmErrorInfo getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(NewOrderConfirmErrorInfo errorInfo) {
		this.errorInfo = errorInfo;
	}

}

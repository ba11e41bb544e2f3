/*
 * Holds one list of CouponCenterBean items; the getter returns the stored list itself, which is
 * null until set.
 */
package com.valvato.wzhouhui.bean;

import java.util.ArrayList;

public class CouponParentBean {
	ArrayList<CouponCenterBean> coupon_list;

	public ArrayList<CouponCenterBean> getCoupon_list() {
		return coupon_list;
	}

	public void setCoupon_list(ArrayList<CouponCenterBean> coupon_list) {
		this.coupon_list = coupon_list;
	}
	
}

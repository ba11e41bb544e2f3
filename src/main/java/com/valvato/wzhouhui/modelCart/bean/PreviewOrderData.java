/*
 * Holds the figures for an order preview: address, goods, shipping, tariff, discount and payable
 * amounts as strings, the coupon list, the product wrapper and a free-tax flag. Most getters
 * return the stored value unchanged, which may be null. The full-minus, shipping-fee and tariff
 * getters return "0" in place of a null or empty value, so callers can read those three amounts
 * without a null check.
 */
package com.valvato.wzhouhui.modelCart.bean;

import android.text.TextUtils;

import com.valvato.wzhouhui.bean.Coupon;

import java.util.ArrayList;

/**
 * 预览订单返回数据
 * 
 */
public class PreviewOrderData {

	private AddressInfo address;
	private String goodsAmount;
	// 物流费用
	private String totalShipFee;
	// 订单总金额
	private String orderAmount;
	// 优惠金额
	private String discountMoney;
	// 金币抵扣掉的钱  
	private String bargainMoney;
    //满减值
	private String fullMinusMoney;
    // 礼品卡使用金额
	private String giftcardMoney;
	//  需要支付的金额
	private String payAmount;
	/**
	 * Read through getTotalTariff, which turns null or empty into "0".
	 */
	private String totalTariff;
	// 优惠券列表
	private ArrayList<Coupon> coupons;

	/**
	 * No default applies here: the getter returns null when it was never set.
	 */
	private String totalThreeSaving;

	// 商品列表
	private PayProduct products;
	/**
	 * Defaults to false until setHasFreeTax is called.
	 */
	private boolean isHasFreeTax;

	public AddressInfo getAddress() {
		return address;
	}

	public void setAddress(AddressInfo address) {
		this.address = address;
	}

	public String getFullMinusMoney() {
		// TextUtils.isEmpty is true for null and for "", so both give "0"; "5" is returned as "5",
		// and a blank " " is not empty, so it comes back unchanged.
		return TextUtils.isEmpty(fullMinusMoney)? "0" : fullMinusMoney;
	}

	public void setFullMinusMoney(String fullMinusMoney) {
		this.fullMinusMoney = fullMinusMoney;
	}

	public String getTotalThreeSaving() {
		return totalThreeSaving;
	}

	public void setTotalThreeSaving(String totalThreeSaving) {
		this.totalThreeSaving = totalThreeSaving;
	}


	
	public ArrayList<Coupon> getCoupons() {
		return coupons;
	}

	public void setCoupons(ArrayList<Coupon> coupons) {
		this.coupons = coupons;
	}

	public PayProduct getProducts() {
		return products;
	}

	public void setProducts(PayProduct products) {
		this.products = products;
	}

	public String getGoodsAmount() {
		return goodsAmount;
	}

	public void setGoodsAmount(String goodsAmount) {
		this.goodsAmount = goodsAmount;
	}

	public String getTotalShipFee() {
		// Same rule as getFullMinusMoney: a null or "" fee reads as "0".
		return TextUtils.isEmpty(totalShipFee)? "0" : totalShipFee;
	}

	public void setTotalShipFee(String totalShipFee) {
		this.totalShipFee = totalShipFee;
	}

	public String getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(String orderAmount) {
		this.orderAmount = orderAmount;
	}

	public String getDiscountMoney() {
		return discountMoney;
	}

	public void setDiscountMoney(String discountMoney) {
		this.discountMoney = discountMoney;
	}

	public String getBargainMoney() {
		return bargainMoney;
	}

	public void setBargainMoney(String bargainMoney) {
		this.bargainMoney = bargainMoney;
	}

	public String getGiftcardMoney() {
		return giftcardMoney;
	}

	public void setGiftcardMoney(String giftcardMoney) {
		this.giftcardMoney = giftcardMoney;
	}

	public String getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(String payAmount) {
		this.payAmount = payAmount;
	}

	public String getTotalTariff() {
		// Same null-or-empty to "0" rule as the shipping fee.
		return TextUtils.isEmpty(totalTariff)? "0" : totalTariff;
	}

	public void setTotalTariff(String totalTariff) {
		this.totalTariff = totalTariff;
	}

	public boolean isHasFreeTax() {
		return isHasFreeTax;
	}

	public void setHasFreeTax(boolean isHasFreeTax) {
		this.isHasFreeTax = isHasFreeTax;
	}

}

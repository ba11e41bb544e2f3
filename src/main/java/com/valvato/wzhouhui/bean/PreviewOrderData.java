/*
 * Holds the amounts, address, coupons and products of an order preview, as filled by the JSON
 * parser. Money values stay strings as received. The getters for full-minus money, tariff and
 * shipping fee return "0" when the value is null or empty; the other getters return the stored
 * value, which may be null.
 */
package com.valvato.wzhouhui.bean;

import android.text.TextUtils;

import com.valvato.wzhouhui.modelCart.bean.AddressInfo;

import java.util.ArrayList;

public class PreviewOrderData {
	private String discountMoney; // 折扣价
	private String goodsAmount; // 商品总价格
	private String totalShipFee; // 总运费
	private String orderAmount; // 订单总价
	private String fullMinusMoney;  //满减三免优惠
	private String totalThreeSaving;  //满减三免优惠总节省
	
	public AddressInfo getAddress() {
		return address;
	}
	public void setAddress(AddressInfo address) {
		this.address = address;
	}
	/**
	 * Null or empty becomes "0", so an unset field reads as "0"; any other text, including "null",
	 * is returned unchanged.
	 */
	public String getFullMinusMoney() {
		if(TextUtils.isEmpty(fullMinusMoney)){
			return "0";
		}
		return fullMinusMoney;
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
	/**
	 * Set from the response's isHasFreeTax flag; the default false stands when that key is absent.
	 */
	private boolean isHasFreeTax; //开通免费关税服务
    
    /**
     * Same "0" fallback for a null or empty tariff total.
     */
    public String getTotalTariff() {
		if(TextUtils.isEmpty(totalTariff)){
			return "0";
		}
		return totalTariff;
	}

	public void setTotalTariff(String totalTariff) {
		this.totalTariff = totalTariff;
	}

	private String totalTariff;  //  关税总费用
    /**
     * The preview parser shown here does not set this field or giftcardMoney, so after parsing
     * both read as null.
     */
    private String bargainMoney; // 砍价优惠钱数
    private String giftcardMoney;//礼品卡抵扣钱数
    private String payAmount; 
    private PayProduct products;
	private AddressInfo address;
    /**
     * After a parse that reaches the coupon step, this holds a list, possibly empty; before that
     * it is null.
     */
    private ArrayList<Coupon> coupons;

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

	/**
	 * A null or empty shipping total reads as "0".
	 */
	public String getTotalShipFee() {
		if(TextUtils.isEmpty(totalShipFee)){
			return "0";
		}
		return totalShipFee;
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

	public boolean isHasFreeTax() {
		return isHasFreeTax;
	}

	public void setHasFreeTax(boolean isHasFreeTax) {
		this.isHasFreeTax = isHasFreeTax;
	}
	
}

/*
 * Response model holding four partner settings as plain strings: baseAmount, color, nfcPay and
 * singleMaxAmount. Nothing here parses or checks them, so amounts and flags come back exactly as
 * they were set, and callers convert them; each is null until set.
 */
package com.dorrafen.www.data.model;

import com.dorrafen.www.data.framework.model.BaseResponseModel;

public class QueryPartnerConfigResponseModel extends BaseResponseModel {
	
	private String baseAmount;
	private String color;
	private String nfcPay;
	private String singleMaxAmount;


	public String getBaseAmount() {
		return baseAmount;
	}
	public void setBaseAmount(String baseAmount) {
		this.baseAmount = baseAmount;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public String getSingleMaxAmount() {
		return singleMaxAmount;
	}
	public void setSingleMaxAmount(String singleMaxAmount) {
		this.singleMaxAmount = singleMaxAmount;
	}
	public String getNfcPay() {
		return nfcPay;
	}
	public void setNfcPay(String nfcPay) {
		this.nfcPay = nfcPay;
	}
	
}

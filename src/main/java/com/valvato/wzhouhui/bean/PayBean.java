/*
 * Describes one payment option as eight String fields with plain getters and setters. No value is
 * checked, defaulted or converted, so each getter returns exactly what was last stored, or null.
 * PayMethod holds four of these.
 */
package com.valvato.wzhouhui.bean;

public class PayBean {

	private String pay_id;
	private String pay_code;
	private String pay_name;
	private String pay_shuoming;
	private String pay_desc;
	private String logo;
	/**
	 * Kept as text rather than a number, so any numeric ordering needs parsing first.
	 */
	private String sort_order;
	private String enabled;

	public String getPay_id() {
		return pay_id;
	}

	public void setPay_id(String pay_id) {
		this.pay_id = pay_id;
	}

	public String getPay_code() {
		return pay_code;
	}

	public void setPay_code(String pay_code) {
		this.pay_code = pay_code;
	}

	public String getPay_name() {
		return pay_name;
	}

	public void setPay_name(String pay_name) {
		this.pay_name = pay_name;
	}

	public String getPay_shuoming() {
		return pay_shuoming;
	}

	public void setPay_shuoming(String pay_shuoming) {
		this.pay_shuoming = pay_shuoming;
	}

	public String getPay_desc() {
		return pay_desc;
	}

	public void setPay_desc(String pay_desc) {
		this.pay_desc = pay_desc;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getSort_order() {
		return sort_order;
	}

	public void setSort_order(String sort_order) {
		this.sort_order = sort_order;
	}

	public String getEnabled() {
		return enabled;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}

}

/*
 * Holds one seckill goods as Gson reads it. Every value stays text, so prices print as given and
 * the times must be parsed first; CountdownUtils turns unreadable ones into 0.
 */
package com.valvato.wzhouhui.bean;

/**
 * One seckill goods. sy_start_time and sy_end_time are the seconds left, when the answer came,
 * until the sale starts and ends ("0" when passed).
 */
public class MiaoShaBean {
	private String goods_id;
	private String goods_name;
	private String goods_img;
	private String shop_price;
	private String market_price;
	/**
	 * Seconds as text; CountdownUtils subtracts the time elapsed since loading to get what is left
	 * now.
	 */
	private String sy_start_time;
	private String sy_end_time;

	public String getGoods_id() {
		return goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getGoods_img() {
		return goods_img;
	}

	public String getShop_price() {
		return shop_price;
	}

	public String getMarket_price() {
		return market_price;
	}

	public String getSy_start_time() {
		return sy_start_time;
	}

	public String getSy_end_time() {
		return sy_end_time;
	}
}

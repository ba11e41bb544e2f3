/*
 * Holds one goods row for the small home style: picture, title, ids, prices and moudle_name. It is
 * built from the same argument list as BeanItemType1, so both styles can be made from one set of
 * parsed values.
 */
package com.valvato.wzhouhui.modelHome.bean;

import java.io.Serializable;

/**
 * A goods row of a home tab in the small style (show_type 2): picture, title and prices. It takes
 * the same values as {@link BeanItemType1}.
 */
public class BeanItemType2 implements Serializable {
	private String goods_number;
	private String goods_img;
	private String goods_title;
	private String goods_id;
	private double shop_price;
	private double market_price;
	private String moudle_name;
	/**
	 * The constructor leaves this alone, so it starts false until setShow_moudle_name is called.
	 */
	private boolean show_moudle_name;

	/**
	 * Of the 21 arguments, only goods_number, goods_img, goods_title, goods_id, shop_price,
	 * market_price and moudle_name are kept. The rest are accepted and dropped. The argument order
	 * must still match BeanItemType1's, or the kept values land in the wrong fields.
	 */
	public BeanItemType2(String goods_number, String goods_img, String goods_title, String remark, String goods_id,
						 double shop_price, double market_price, String brand_id, String brand_name, String brand_logo,
						 String maidian, String goods_remarks, String coutry_flag, int bind_num, int bind_type,
						 double manage_fee, int comment_count, int favorite_count, int collect_type, String moudle_name,
						 int points) {
		this.goods_number = goods_number;
		this.goods_img = goods_img;
		this.goods_title = goods_title;
		this.goods_id = goods_id;
		this.shop_price = shop_price;
		this.market_price = market_price;
		this.moudle_name = moudle_name;
	}

	public String getGoods_number() {
		return goods_number;
	}

	public String getGoods_img() {
		return goods_img;
	}

	public String getGoods_title() {
		return goods_title;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public double getShop_price() {
		return shop_price;
	}

	public double getMarket_price() {
		return market_price;
	}

	public String getMoudle_name() {
		return moudle_name;
	}

	public boolean isShow_moudle_name() {
		return show_moudle_name;
	}

	public void setShow_moudle_name(boolean show_moudle_name) {
		this.show_moudle_name = show_moudle_name;
	}
}

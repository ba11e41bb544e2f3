/*
 * Holds one goods row for the large home style. Almost every value is fixed once through the
 * constructor and then only read. Three values can still change after construction:
 * favorite_count, collect_type and show_moudle_name. This lets a row follow a favourite change
 * without being rebuilt. Prices and manage_fee are doubles; the counts, the flags and points are
 * ints.
 */
package com.valvato.wzhouhui.modelHome.bean;

import java.io.Serializable;

/**
 * A goods row of a home tab in the large style (show_type 1): picture, brand, selling point,
 * origin, prices, comments, favourites and share.
 */
public class BeanItemType1 implements Serializable {
	private String goods_number;
	private String goods_img;
	private String goods_title;
	private String remark;
	private String goods_id;
	private double shop_price;
	private double market_price;
	private String brand_id;
	private String brand_name;
	private String brand_logo;
	private String maidian;			//卖点
	private String goods_remarks;	//产地说明
	private String coutry_flag;		//国旗
	private int bind_num;
	private int bind_type;
	private double manage_fee;
	private int comment_count;
	private int favorite_count;
	private int collect_type;		//1: 已收藏
	private String moudle_name;
	private int points;
	/**
	 * The constructor does not set this, so it starts false until setShow_moudle_name is called.
	 */
	private boolean show_moudle_name;

	/**
	 * The 21 arguments are positional, and many neighbours share a type. Examples are shop_price
	 * and market_price (double), bind_num and bind_type (int), and comment_count, favorite_count
	 * and collect_type (int). Swapping two of these still compiles, so every call site must follow
	 * this exact order.
	 */
	public BeanItemType1(String goods_number, String goods_img, String goods_title, String remark, String goods_id,
						 double shop_price, double market_price, String brand_id, String brand_name, String brand_logo,
						 String maidian, String goods_remarks, String coutry_flag, int bind_num, int bind_type,
						 double manage_fee, int comment_count, int favorite_count, int collect_type, String moudle_name,
						 int points) {
		this.goods_number = goods_number;
		this.goods_img = goods_img;
		this.goods_title = goods_title;
		this.remark = remark;
		this.goods_id = goods_id;
		this.shop_price = shop_price;
		this.market_price = market_price;
		this.brand_id = brand_id;
		this.brand_name = brand_name;
		this.brand_logo = brand_logo;
		this.maidian = maidian;
		this.goods_remarks = goods_remarks;
		this.coutry_flag = coutry_flag;
		this.bind_num = bind_num;
		this.bind_type = bind_type;
		this.manage_fee = manage_fee;
		this.comment_count = comment_count;
		this.favorite_count = favorite_count;
		this.collect_type = collect_type;
		this.moudle_name = moudle_name;
		this.points = points;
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

	public String getBrand_id() {
		return brand_id;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public String getBrand_logo() {
		return brand_logo;
	}

	public String getMaidian() {
		return maidian;
	}

	/**
	 * Returns goods_remarks, the origin note, despite its name. The flag picture is read
	 * separately through getCoutry_flag.
	 */
	public String getCountry() {
		return goods_remarks;
	}

	public String getCoutry_flag() {
		return coutry_flag;
	}

	public int getComment_count() {
		return comment_count;
	}

	public int getFavorite_count() {
		return favorite_count;
	}

	/**
	 * favorite_count and collect_type are the only values that change after construction. Nothing
	 * ties the two together, so callers update both when a favourite is added or removed.
	 */
	public void setFavorite_count(int favorite_count) {
		this.favorite_count = favorite_count;
	}

	public int getCollect_type() {
		return collect_type;
	}

	/**
	 * collect_type 1 marks the goods as favourited. Any other value, including the default 0,
	 * means not favourited.
	 */
	public void setCollect_type(int collect_type) {
		this.collect_type = collect_type;
	}

	public String getMoudle_name() {
		return moudle_name;
	}

	public int getPoints() {
		return points;
	}

	public boolean isShow_moudle_name() {
		return show_moudle_name;
	}

	public void setShow_moudle_name(boolean show_moudle_name) {
		this.show_moudle_name = show_moudle_name;
	}
}

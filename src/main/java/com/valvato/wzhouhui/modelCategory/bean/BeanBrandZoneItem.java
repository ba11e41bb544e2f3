/*
 * Holds one product entry of a brand zone list as a serializable data bean: product, price,
 * shipping, origin and bundle values, plus an emptyItem flag. Values come in either all at once
 * through the long constructor or one at a time through setters, and are read back through
 * matching getters. No value is checked or converted, so prices and fees stay exactly the strings
 * they were given. toString yields the goods title, so string conversion of an item shows its
 * title.
 */
package com.valvato.wzhouhui.modelCategory.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 名牌专区列表信息Bean
 */
public class BeanBrandZoneItem implements Serializable {
	/**
	 * Getter and setter names reuse each field name as written, underscores and spelling included,
	 * so coutry_flag is reached through getCoutry_flag and setCoutry_flag.
	 */
	private String buy_tips;	//购买提示
	private String country;
	private String coutry_flag;
	private String discount;	//折扣
	private String goodsImg;	//商品主缩略图
	/**
	 * Stock is an int, unlike the price fields, so it is 0 when the no-arg constructor is used and
	 * nothing sets it.
	 */
	private int goods_num;	//商品库存 
	/**
	 * Prices, discount, saving and fees are raw strings; nothing here parses them, so any
	 * arithmetic or comparison needs the caller to convert them first.
	 */
	private String goods_price;	//商品价格
	private String goods_title;	//商品名称
	private String goodsId;	//商品ID
	private String market_price;	//市场价
	private String saving;	//为您节省
	private String shipping_fee;	//运费
	private String source;
	private String tariff;
	/**
	 * The constructor and setPics both keep the caller's list object itself, so later changes to
	 * that list show through this item.
	 */
	private ArrayList<String> pics;
	/**
	 * These five strings stay null unless passed to the constructor or set through their setters.
	 */
	private String bindtype,bindprice,week2sale,is_on_sale_time,logo;
	/**
	 * These ints are 0 when left unset.
	 */
	private int new_goods,app_tag,bind_num;
	/**
	 * Neither constructor takes this value, so it starts false and only setEmptyItem changes it.
	 */
	private boolean emptyItem;
	
	

	/**
	 * Leaves every field at its Java default (null, 0 or false), ready to be filled through
	 * setters.
	 */
	public BeanBrandZoneItem() {
		super();
	}
	
	/**
	 * The argument order does not follow the field declarations: the ints come late as app_tag,
	 * new_goods, bind_num, and logo comes after them. Callers must match this signature, not the
	 * field list. emptyItem is not an argument.
	 */
	public BeanBrandZoneItem(String buy_tips, String country,
			String coutry_flag, String discount, String goodsImg,
			int goods_num, String goods_price, String goods_title,
			String goodsId, String market_price, String saving,
			String shipping_fee, String source, String tariff,
			ArrayList<String> pics, String bindtype, String bindprice,
			String week2sale, String is_on_sale_time, int app_tag,
			int new_goods, int bind_num, String logo) {
		super();
		this.buy_tips = buy_tips;
		this.country = country;
		this.coutry_flag = coutry_flag;
		this.discount = discount;
		this.goodsImg = goodsImg;
		this.goods_num = goods_num;
		this.goods_price = goods_price;
		this.goods_title = goods_title;
		this.goodsId = goodsId;
		this.market_price = market_price;
		this.saving = saving;
		this.shipping_fee = shipping_fee;
		this.source = source;
		this.tariff = tariff;
		this.pics = pics;
		this.bindtype = bindtype;
		this.bindprice = bindprice;
		this.week2sale = week2sale;
		this.is_on_sale_time = is_on_sale_time;
		this.app_tag = app_tag;
		this.new_goods = new_goods;
		this.bind_num = bind_num;
		this.logo = logo;
	}


	/**
	 * @return the emptyItem
	 */
	public boolean isEmptyItem() {
		// Returns false unless setEmptyItem(true) was called, since no constructor sets it.
		return emptyItem;
	}



	/**
	 * @param emptyItem the emptyItem to set
	 */
	public void setEmptyItem(boolean emptyItem) {
		this.emptyItem = emptyItem;
	}



	/**
	 * @return the goodsImg
	 */
	public String getGoodsImg() {
		return goodsImg;
	}

	/**
	 * @param goodsImg the goodsImg to set
	 */
	public void setGoodsImg(String goodsImg) {
		this.goodsImg = goodsImg;
	}

	/**
	 * @return the buy_tips
	 */
	public String getBuy_tips() {
		return buy_tips;
	}
	/**
	 * @param buy_tips the buy_tips to set
	 */
	public void setBuy_tips(String buy_tips) {
		this.buy_tips = buy_tips;
	}
	/**
	 * @return the country
	 */
	public String getCountry() {
		return country;
	}
	/**
	 * @param country the country to set
	 */
	public void setCountry(String country) {
		this.country = country;
	}
	/**
	 * @return the coutry_flag
	 */
	public String getCoutry_flag() {
		return coutry_flag;
	}
	/**
	 * @param coutry_flag the coutry_flag to set
	 */
	public void setCoutry_flag(String coutry_flag) {
		this.coutry_flag = coutry_flag;
	}
	/**
	 * @return the discount
	 */
	public String getDiscount() {
		return discount;
	}
	/**
	 * @param discount the discount to set
	 */
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	/**
	 * @return the goods_num
	 */
	public int getGoods_num() {
		return goods_num;
	}
	/**
	 * @param goods_num the goods_num to set
	 */
	public void setGoods_num(int goods_num) {
		this.goods_num = goods_num;
	}
	/**
	 * @return the goods_price
	 */
	public String getGoods_price() {
		return goods_price;
	}
	/**
	 * @param goods_price the goods_price to set
	 */
	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}
	/**
	 * @return the goods_title
	 */
	public String getGoods_title() {
		return goods_title;
	}
	/**
	 * @param goods_title the goods_title to set
	 */
	public void setGoods_title(String goods_title) {
		this.goods_title = goods_title;
	}
	/**
	 * @return the goodsId
	 */
	public String getGoodsId() {
		return goodsId;
	}
	/**
	 * @param goodsId the goodsId to set
	 */
	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}
	/**
	 * @return the market_price
	 */
	public String getMarket_price() {
		return market_price;
	}
	/**
	 * @param market_price the market_price to set
	 */
	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}

	
	
	
	/**
	 * @return the logo
	 */
	public String getLogo() {
		return logo;
	}

	/**
	 * @param logo the logo to set
	 */
	public void setLogo(String logo) {
		this.logo = logo;
	}

	/**
	 * @return the saving
	 */
	public String getSaving() {
		return saving;
	}
	/**
	 * @param saving the saving to set
	 */
	public void setSaving(String saving) {
		this.saving = saving;
	}
	
	
	/**
	 * @return the shipping_fee
	 */
	public String getShipping_fee() {
		return shipping_fee;
	}

	/**
	 * @param shipping_fee the shipping_fee to set
	 */
	public void setShipping_fee(String shipping_fee) {
		this.shipping_fee = shipping_fee;
	}

	/**
	 * @return the source
	 */
	public String getSource() {
		return source;
	}

	/**
	 * @param source the source to set
	 */
	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * @return the tariff
	 */
	public String getTariff() {
		return tariff;
	}

	/**
	 * @param tariff the tariff to set
	 */
	public void setTariff(String tariff) {
		this.tariff = tariff;
	}

	/**
	 * @return the pics
	 */
	public ArrayList<String> getPics() {
		return pics;
	}

	/**
	 * @param pics the pics to set
	 */
	public void setPics(ArrayList<String> pics) {
		// Stores the reference as given; passing null makes getPics return null.
		this.pics = pics;
	}

	/**
	 * @return the bindtype
	 */
	public String getBindtype() {
		return bindtype;
	}

	/**
	 * @param bindtype the bindtype to set
	 */
	public void setBindtype(String bindtype) {
		this.bindtype = bindtype;
	}

	/**
	 * @return the bindprice
	 */
	public String getBindprice() {
		return bindprice;
	}

	/**
	 * @param bindprice the bindprice to set
	 */
	public void setBindprice(String bindprice) {
		this.bindprice = bindprice;
	}

	/**
	 * @return the week2sale
	 */
	public String getWeek2sale() {
		return week2sale;
	}

	/**
	 * @param week2sale the week2sale to set
	 */
	public void setWeek2sale(String week2sale) {
		this.week2sale = week2sale;
	}

	/**
	 * @return the is_on_sale_time
	 */
	public String getIs_on_sale_time() {
		return is_on_sale_time;
	}

	/**
	 * @param is_on_sale_time the is_on_sale_time to set
	 */
	public void setIs_on_sale_time(String is_on_sale_time) {
		this.is_on_sale_time = is_on_sale_time;
	}

	/**
	 * @return the app_tag
	 */
	public int getApp_tag() {
		return app_tag;
	}

	/**
	 * @param app_tag the app_tag to set
	 */
	public void setApp_tag(int app_tag) {
		this.app_tag = app_tag;
	}

	/**
	 * @return the new_goods
	 */
	public int getNew_goods() {
		return new_goods;
	}

	/**
	 * @param new_goods the new_goods to set
	 */
	public void setNew_goods(int new_goods) {
		this.new_goods = new_goods;
	}

	/**
	 * @return the bind_num
	 */
	public int getBind_num() {
		return bind_num;
	}

	/**
	 * @param bind_num the bind_num to set
	 */
	public void setBind_num(int bind_num) {
		this.bind_num = bind_num;
	}

	/**
	 * Returns the title itself, so the result is null when no title was set.
	 */
	@Override
	public String toString() {
		return getGoods_title();
	}

	

}

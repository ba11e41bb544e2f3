/*
 * Carries one product's detail data as a Serializable bean. Most fields are plain Strings, and
 * nested beans hold coupons, comments, bundle-buy data, forum data and title tags. Nearly every
 * accessor just reads or writes its field, so values pass through unchanged from whoever fills the
 * object to whoever reads it. Two getters differ: getSource substitutes "0" for a null or empty
 * source without touching the field, and getPic fills the picture array on first read when it is
 * null or empty. Because getPic writes the field, its result depends on goods_img at the time of
 * that first call.
 */
package com.valvato.wzhouhui.modelCart.bean;

import android.text.TextUtils;

import com.valvato.wzhouhui.modelOthers.bean.CommentListBean;
import com.valvato.wzhouhui.bean.Coupon;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Implementing Serializable lets the whole object be written with Java serialization, which only
 * succeeds when every non-null nested value (coupons, reviews, title tags and so on) is itself
 * serializable.
 */
public class GoodsDetail implements Serializable {
	/**
	 * Prices here are kept as text, so any arithmetic on market_price, shop_price, promote_price
	 * or goods_price needs the reader to parse them first; only price_limit and humen_save are
	 * doubles.
	 */
	public String market_price;
	public String country;
	public String shop_price;
	public String discount;
	/**商品goodsId*/
	public String goodsId;
	/**
	 * is_promote, app_tag and new_goods are ints, so they read as 0 when never set, unlike the
	 * String fields, which stay null.
	 */
	public int is_promote;
	public String promote_start_date;
	public String promote_end_date;
	public String promote_price;
	
	public String sy_start_time;
	public String sy_end_time;
	public int app_tag;
	public int new_goods;
	/** 品牌logo*/
	public String brand_logo;
	/**品牌码头id*/
	public String brand_id;
	/**品牌码头名*/
	public String brand_name;
	/**是否收藏*/
	public String is_care;
	/**商品类目id*/
	public String cat_id;
	/**商品来源，为空时按"0"返回*/
	public String source;
	/** 商品税费(总税额)*/
	public String tariff;
	/**收藏商品参数化*/
	ProductParamsBean productParams;
	/** 图片*/
	String[] pic;
	/**商品描述*/
	String description;
	/**评论*/
	CommentListBean reviews;
	/** 跳入商品详情页的点击事件*/
	public String maidian;
	
	/**商品图片*/
	public String goods_img;
	/**品牌信息*/
	public String brand;
	/** goods_num：库存*/
	public String goods_num;
	public String points;
	public String reviewCount;
	public String coutry_flag;
	public String tariffRemark;
	/**购买提示信息*/
	public String buy_tips;
	/**商品配送的运费*/
	public String shipping_fee;
	/**
	 * show_toast has a setter but no getter in this class, so its value is read only through the
	 * public field.
	 */
	public boolean show_toast;
	public String goods_price;
	/**
	 * Being private and a primitive double, price_limit defaults to 0.0 and is reachable only
	 * through getPrice_limit and setPrice_limit.
	 */
	private double price_limit;
	public String addToBuy;
	public String addToCart;
	public String goods_title;
	public String tariff_percent;
	/**收藏类型*/
	public String collect_type;
	/**N元N减*/
	private GoodsDetailNyuanNjian goodsDetailNyuanNjian;
	/**添购数据*/
	private String bindtype;
	/**
	 * bindprice, like bindtype above it, is private and held as text; neither value is checked or
	 * parsed anywhere in this class.
	 */
	private String bindprice;
	/**商品是否在售*/
	public String is_on_sale;
	/**
	 * humen_save defaults to 0.0, so an unset value cannot be told apart from an explicit zero.
	 */
	private double humen_save;
	/**是否享受N元N减免税费活动*/
	boolean isHasFreeTax;
	/**商品对应的优惠券列表*/
	public ArrayList<Coupon> couponList;
	/**标题*/
	public String couponTitle;
	/**商品广告*/
	public String adverUrl;
	public String adverImg;
	public String adverTitle;
	/**添购的各种数据*/
	private GoodsDetailShowPay goodsDetailShowPay;
	/**BBS*/
	public GoodsDetailBBS bbs;
	/**
	 * The accessors drop the m prefix, so getFaqUrl and setFaqUrl are the only names that read or
	 * write this value from outside the class.
	 */
	private String mFaqUrl;
	/**标题tag，每个标签为一个实体bean*/
	private ArrayList<GoodsTitleTag> mTitleTagList;
	
	public String getIs_on_sale() {
		return is_on_sale;
	}

	public void setIs_on_sale(String is_on_sale) {
		this.is_on_sale = is_on_sale;
	}

	/**
	 * The list is handed out and taken in by reference, so adding or removing coupons through the
	 * returned list changes this object's list; null comes back if none was set.
	 */
	public ArrayList<Coupon> getCouponList() {
		return couponList;
	}

	public void setCouponList(ArrayList<Coupon> couponList) {
		this.couponList = couponList;
	}

	public String getCouponTitle() {
		return couponTitle;
	}

	public void setCouponTitle(String couponTitle) {
		this.couponTitle = couponTitle;
	}

	public String getAdverUrl() {
		return adverUrl;
	}

	public void setAdverUrl(String adverUrl) {
		this.adverUrl = adverUrl;
	}

	public String getAdverImg() {
		return adverImg;
	}

	public void setAdverImg(String adverImg) {
		this.adverImg = adverImg;
	}

	public String getAdverTitle() {
		return adverTitle;
	}

	public void setAdverTitle(String adverTitle) {
		this.adverTitle = adverTitle;
	}

	public int getIs_promote() {
		return is_promote;
	}

	public void setIs_promote(int is_promote) {
		this.is_promote = is_promote;
	}

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public void setShow_toast(boolean show_toast) {
		this.show_toast = show_toast;
	}

	public String getAddToCart() {
		return addToCart;
	}

	public void setAddToCart(String addToCart) {
		this.addToCart = addToCart;
	}

	public String getAddToBuy() {
		return addToBuy;
	}

	public void setAddToBuy(String addToBuy) {
		this.addToBuy = addToBuy;
	}

	public String getTariff_percent() {
		return tariff_percent;
	}

	public void setTariff_percent(String tariff_percent) {
		this.tariff_percent = tariff_percent;
	}

	public String getMaidian() {
		return maidian;
	}

	public void setMaidian(String maidian) {
		this.maidian = maidian;
	}

	public String getTariffRemark() {
		return tariffRemark;
	}

	public void setTariffRemark(String tariffRemark) {
		this.tariffRemark = tariffRemark;
	}

	public String getBindtype() {
		return bindtype;
	}

	public void setBindtype(String bindtype) {
		this.bindtype = bindtype;
	}

	public String getBindprice() {
		return bindprice;
	}

	public void setBindprice(String bindprice) {
		this.bindprice = bindprice;
	}

	public String getCoutry_flag() {
		return coutry_flag;
	}

	public void setCoutry_flag(String coutry_flag) {
		this.coutry_flag = coutry_flag;
	}

	public String getBuy_tips() {
		return buy_tips;
	}

	public void setBuy_tips(String buy_tips) {
		this.buy_tips = buy_tips;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getGoods_img() {
		return goods_img;
	}

	public void setGoods_img(String goods_img) {
		this.goods_img = goods_img;
	}

	public String getGoods_num() {
		return goods_num;
	}

	public void setGoods_num(String goods_num) {
		this.goods_num = goods_num;
	}

	public String getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}

	public String getShop_price() {
		return shop_price;
	}

	public void setShop_price(String shop_price) {
		this.shop_price = shop_price;
	}

	public String getGoods_title() {
		return goods_title;
	}

	public void setGoods_title(String goods_title) {
		this.goods_title = goods_title;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getMarket_price() {
		return market_price;
	}

	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}

	public String getShipping_fee() {
		return shipping_fee;
	}

	public void setShipping_fee(String shipping_fee) {
		this.shipping_fee = shipping_fee;
	}

	/**
	 * Only the returned value is substituted; the field keeps null or "" as set, so serializing
	 * the object or reading the public field still sees the raw value. Example: after
	 * setSource(""), getSource() returns "0" while source is still "".
	 */
	public String getSource() {
		return TextUtils.isEmpty(source) ? "0" : source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getTariff() {
		return tariff;
	}

	public void setTariff(String tariff) {
		this.tariff = tariff;
	}

	/**
	 * productParams has no access modifier, so outside this package it is reachable only through
	 * this getter and setter, as are pic, description, reviews and isHasFreeTax.
	 */
	public ProductParamsBean getProductParams() {
		return productParams;
	}

	public void setProductParams(ProductParamsBean productParams) {
		this.productParams = productParams;
	}

	/**
	 * A null array and a zero-length array are treated alike, and the built array is stored back
	 * into the field, so later calls return it without checking goods_img again. Example: with pic
	 * null and goods_img starting with "https", the first call stores and returns a one-element
	 * array holding that string; a later setGoods_img does not change it, but setPic does.
	 */
	public String[] getPic() {
		if (pic == null || pic.length == 0 ) {
			// fall back to the goods image, or a placeholder URL
			String pic = getGoods_img();
			// startsWith("http") also accepts values beginning with "https". A null or empty
			// goods_img, or one without that prefix such as a relative path, takes the else
			// branch. The isEmpty check runs first, so startsWith is never called on null.
			if (!TextUtils.isEmpty(pic) && pic.startsWith("http")) {
				this.pic = new String[]{pic};
			} else {
				// Each such case receives the same fixed literal URL rather than an empty array,
				// so a caller of getPic always gets an array with at least one entry.
				this.pic = new String[]{"http://www.baidu.com"};
			}
		}
		return pic;
	}

	/**
	 * The array is stored as given, without copying; passing null or an empty array makes the next
	 * getPic call rebuild it from goods_img.
	 */
	public void setPic(String[] pic) {
		this.pic = pic;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getReviewCount() {
		return reviewCount;
	}

	public void setReviewCount(String reviewCount) {
		this.reviewCount = reviewCount;
	}

	public CommentListBean getReviews() {
		return reviews;
	}

	public void setReviews(CommentListBean reviews) {
		this.reviews = reviews;
	}

	public String getPromote_start_date() {
		return promote_start_date;
	}

	public void setPromote_start_date(String promote_start_date) {
		this.promote_start_date = promote_start_date;
	}

	public String getPromote_end_date() {
		return promote_end_date;
	}

	public void setPromote_end_date(String promote_end_date) {
		this.promote_end_date = promote_end_date;
	}

	public String getPromote_price() {
		return promote_price;
	}

	public void setPromote_price(String promote_price) {
		this.promote_price = promote_price;
	}

	public String getSy_start_time() {
		return sy_start_time;
	}

	public void setSy_start_time(String sy_start_time) {
		this.sy_start_time = sy_start_time;
	}

	public String getSy_end_time() {
		return sy_end_time;
	}

	public void setSy_end_time(String sy_end_time) {
		this.sy_end_time = sy_end_time;
	}

	public int getApp_tag() {
		return app_tag;
	}

	public void setApp_tag(int app_tag) {
		this.app_tag = app_tag;
	}

	public int getNew_goods() {
		return new_goods;
	}

	public void setNew_goods(int new_goods) {
		this.new_goods = new_goods;
	}

	public String getBrand_logo() {
		return brand_logo;
	}

	public void setBrand_logo(String brand_logo) {
		this.brand_logo = brand_logo;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getCat_id() {
		return cat_id;
	}

	public void setCat_id(String cat_id) {
		this.cat_id = cat_id;
	}
	public String getBrand_name() {
		return brand_name;
	}

	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}

	public String getBrand_id() {
		return brand_id;
	}

	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}

	public String getIs_care() {
		return is_care;
	}

	public void setIs_care(String is_care) {
		this.is_care = is_care;
	}
	public String getCollect_type() {
		return collect_type;
	}

	public void setCollect_type(String collect_type) {
		this.collect_type = collect_type;
	}

	public GoodsDetailNyuanNjian getGoodsDetailNyuanNjian() {
		return goodsDetailNyuanNjian;
	}

	public void setGoodsDetailNyuanNjian(GoodsDetailNyuanNjian goodsDetailNyuanNjian) {
		this.goodsDetailNyuanNjian = goodsDetailNyuanNjian;
	}
	public GoodsDetailBBS getBbs() {
		return bbs;
	}

	public void setBbs(GoodsDetailBBS bbs) {
		this.bbs = bbs;
	}

	/**
	 * The flag is a primitive boolean, so it reads false until setHasFreeTax is called.
	 */
	public boolean isHasFreeTax() {
		return isHasFreeTax;
	}

	public void setHasFreeTax(boolean isHasFreeTax) {
		this.isHasFreeTax = isHasFreeTax;
	}

	public double getPrice_limit() {
		return price_limit;
	}

	public void setPrice_limit(double price_limit) {
		this.price_limit = price_limit;
	}

	public double getHumen_save() {
		return humen_save;
	}

	public void setHumen_save(double humen_save) {
		this.humen_save = humen_save;
	}

	public GoodsDetailShowPay getGoodsDetailShowPay() {
		return goodsDetailShowPay;
	}

	public void setGoodsDetailShowPay(GoodsDetailShowPay goodsDetailShowPay) {
		this.goodsDetailShowPay = goodsDetailShowPay;
	}
	
	public String getFaqUrl() {
		return mFaqUrl;
	}

	public void setFaqUrl(String faqUrl) {
		this.mFaqUrl = faqUrl;
	}

	/**
	 * Returns the stored list itself, so a caller's changes to it are visible through this object;
	 * null comes back when no list was set.
	 */
	public ArrayList<GoodsTitleTag> getTitleTagList() {
		return mTitleTagList;
	}

	public void setTitleTagList(ArrayList<GoodsTitleTag> titleTagList) {
		this.mTitleTagList = titleTagList;
	}
}

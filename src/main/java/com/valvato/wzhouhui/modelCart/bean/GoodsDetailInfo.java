/*
 * Turns one goods-detail JSON response into this object and a GoodsDetail tree attached to it.
 * init first reads the top-level status strings, the flash-sale block into a PrompBean and the tag
 * array into TagBean entries. Only when data.goods exists does it fill one GoodsDetail with goods
 * fields, title tags, pictures, a full-minus promotion, reviews, payment, forum, coupon and ad
 * blocks. The inner beans are non-static, so they can only be created through an enclosing
 * instance, as init does. Callers must use the value init returns, because it is null when there
 * is no goods object.
 */
package com.valvato.wzhouhui.modelCart.bean;

import android.text.TextUtils;

import com.valvato.wzhouhui.modelOthers.bean.CommentBean;
import com.valvato.wzhouhui.modelOthers.bean.CommentListBean;
import com.valvato.wzhouhui.bean.Coupon;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Once init has set them, the string fields hold what optString returns, so a missing key gives ""
 * rather than null.
 */
public class GoodsDetailInfo {
	String code;
	String msg;
	String cmd;
	String uid;
	String time;
	GoodsDetail goods;
	/**
	 * Assigned only when data.miaosha is present; otherwise it keeps whatever it held before init
	 * ran.
	 */
	PrompBean miaosha;
	/**
	 * Stays null unless at least one tag with a non-empty name has been parsed.
	 */
	ArrayList<TagBean> tags;

	/**
	 * Parses json into this instance and returns it, or returns null when data has no goods
	 * object. Errors are caught and printed, not thrown. For example, if "data" is missing, the
	 * first data call throws NullPointerException and init returns this with no field set. miaosha
	 * and tags are written before the goods check, so they change on this instance even when null
	 * is returned.
	 */
	public GoodsDetailInfo init(String json) {
		GoodsDetailInfo info = this;
		try {
			JSONObject root = NBSJSONObjectInstrumentation.init(json);
			// These locals shadow the fields of the same name; they reach the fields only through
			// the setters further down, after miaosha and tags are parsed.
			String code = root.optString("code");
			String msg = root.optString("msg");
			String cmd = root.optString("cmd");
			String uid = root.optString("uid");
			String time = root.optString("time");
			JSONObject data = root.optJSONObject("data");

			JSONObject miaosha_obj = data.optJSONObject("miaosha");

			if (miaosha_obj != null) {
				int is_show = miaosha_obj.optInt("is_show");
				String name = miaosha_obj.optString("name");
				String start_name = miaosha_obj.optString("start_name");
				String end_name = miaosha_obj.optString("end_name");
				// optLong yields 0 when the key is missing or not a number, so a countdown of 0
				// may also mean the value was absent.
				long start_left_time = miaosha_obj.optLong("start_left_time");
				long end_left_time = miaosha_obj.optLong("end_left_time");
				String price_name = miaosha_obj.optString("price_name");
				String price = miaosha_obj.optString("price");
				// PrompBean is an inner class, hence this.new; a fresh bean replaces any earlier
				// one.
				miaosha = this.new PrompBean();
				miaosha.setName(name);
				miaosha.setIs_show(is_show);
				miaosha.setStart_name(start_name);
				miaosha.setEnd_name(end_name);
				miaosha.setStart_left_time(start_left_time);
				miaosha.setEnd_left_time(end_left_time);
				miaosha.setPrice_name(price_name);
				miaosha.setPrice(price);
			}

			JSONArray tags_json = data.optJSONArray("tags");

			// Entries that are not objects, or that have an empty name, are dropped. For example,
			// [{name:"A"},{name:""},5] keeps only A.
			if (tags_json != null) {
				for (int m = 0; m < tags_json.length(); m++) {

					JSONObject tag_json = tags_json.optJSONObject(m);
					if (tag_json != null) {
						String name = tag_json.optString("name");
						String title = tag_json.optString("title");
						String url = tag_json.optString("url");
						if (!TextUtils.isEmpty(name)) {
							// The list is created lazily and then appended to, so calling init
							// twice on the same instance adds the new tags after the old ones.
							if (tags == null) {
								tags = new ArrayList<GoodsDetailInfo.TagBean>();
							}
							TagBean bean = new TagBean();
							bean.setName(name);
							bean.setTitle(title);
							bean.setUrl(url);
							tags.add(bean);
						}
					}

				}
			}

			// Created before the goods check, but attached only when goods is present.
			GoodsDetail goods_detail = new GoodsDetail();

			// Status fields are set here, after miaosha and tags, so an exception in those earlier
			// steps leaves them unset.
			setCode(code);
			setMsg(msg);
			setCmd(cmd);
			setUid(uid);
			setTime(time);
			JSONObject goodsObj = data.optJSONObject("goods");
			// Without goods, init returns null, although miaosha and tags have already been set on
			// this instance.
			if (goodsObj != null) {
				// Attached before it is filled, so every later setter on goods_detail shows
				// through getGoods.
				setGoods(goods_detail);
				String goods_id = goodsObj.optString("goods_id");
				String goods_sn = goodsObj.optString("goods_sn");
				String cat_id = goodsObj.optString("cat_id");
				String brand = goodsObj.optString("brand");
				String goods_title = goodsObj.optString("goods_title");
				String goods_num = goodsObj.optString("goods_number");
				String market_price = goodsObj.optString("market_price");
				String shop_price = goodsObj.optString("shop_price");
				String promote_price = goodsObj.optString("promote_price");
				String promote_start_date = goodsObj.optString("promote_start_date");
				String promote_end_date = goodsObj.optString("promote_end_date");
				String promote_num = goodsObj.optString("promote_number");
				int is_promote = goodsObj.optInt("is_promote");
				String description = goodsObj.optString("goods_desc");
				String img = goodsObj.optString("original_img");
				String tariff_percent = goodsObj.optString("tariff_percent");
				String is_on_sale = goodsObj.optString("is_on_sale");
				String is_delete = goodsObj.optString("is_delete");
				String week2sale = goodsObj.optString("week2sale");
				String seo_title = goodsObj.optString("seo_title");
				String country = goodsObj.optString("country");
				String remark = goodsObj.optString("goods_remarks");
				String source = goodsObj.optString("source");
				String maidian = goodsObj.optString("maidian");
				String mobile_exclusive = goodsObj.optString("mobile_exclusive");
				String supplier_bind_type = goodsObj.optString("supplier_bind_type");
				String supplier_bind_sku = goodsObj.optString("supplier_bind_sku");
				String supplier_bind_num = goodsObj.optString("supplier_bind_num");
				String is_on_sale_time = goodsObj.optString("is_on_sale_time");
				String img_type = goodsObj.optString("img_type");
				String shipping_fee = goodsObj.optString("shipping_fee");
				String reviews_count = goodsObj.optString("review_count");

				// 商品标签

				ArrayList<GoodsTitleTag> titleTagList = new ArrayList<GoodsTitleTag>();

				// Only object entries become tags, kept in array order; the list is passed on even
				// when it is empty.
				JSONArray title_tags = goodsObj.optJSONArray("title_tags");
				if (title_tags != null &&  title_tags.length() > 0) {
					for (int a = 0; a < title_tags.length(); a++) {
						JSONObject title_tag_obj = title_tags.optJSONObject(a);
						if (title_tag_obj != null) {
							GoodsTitleTag bean = new GoodsTitleTag();
							bean.color = title_tag_obj.optString("color");
							bean.name = title_tag_obj.optString("name");
							titleTagList.add(bean);
						}
					}
				}

				String avg_rate = goodsObj.optString("avg_rate");// 好评度
				String goods_price = goodsObj.optString("goods_price");
				String start_left_time = goodsObj.optString("start_left_time");
				String end_left_time = goodsObj.optString("end_left_time");
				String discount = goodsObj.optString("discount");
				String tariff = goodsObj.optString("tariff");
				String tariffRemark = goodsObj.optString("tariffRemark");
				String comment_avg_rate = goodsObj.optString("avg_price");
				String comment_content = goodsObj.optString("total_price");
				String binding_num = goodsObj.optString("bind_num");
				String binding_price = goodsObj.optString("bindprice");
				String binding_type = goodsObj.optString("bindtype");

				JSONArray pictures = goodsObj.optJSONArray("pictures");
				String[] pics = null;

				// pics stays null when the key is absent, but becomes a zero-length array when the
				// array is present and empty.
				if (pictures != null) {
					pics = new String[pictures.length()];
					for (int i = 0; i < pictures.length(); i++) {
						pics[i] = pictures.optString(i);
					}
				}
				String countryName = goodsObj.optString("country_name");
				String countryLogo = goodsObj.optString("country_logo");
				String catName = goodsObj.optString("cat_name");
				String shoppingNote = goodsObj.optString("xuzhi");
				String brand_name = goodsObj.optString("brand_name");
				String brand_logo = goodsObj.optString("brand_logo");
				String brand_id = goodsObj.optString("brand_id");
				String brand_code = goodsObj.optString("brand_code");

				JSONObject kv_json = goodsObj.optJSONObject("fullMinusSign");

				// Stays null when fullMinusSign is absent. When present, code_desc_arr is never
				// null, though it may be empty.
				GoodsDetailNyuanNjian nyuanNjian = null;

				if (kv_json != null) {
					String id = kv_json.optString("id");
					String high_code_desc = kv_json.optString("high_code_desc");
					String code_desc = kv_json.optString("code_desc");
					String special_link = kv_json.optString("special_link");

					JSONArray code_desc_arr_json = kv_json.optJSONArray("code_desc_arr");

					ArrayList<String> code_desc_arr = new ArrayList<String>();

					if (code_desc_arr_json != null) {
						for (int i = 0; i < code_desc_arr_json.length(); i++) {
							String v = code_desc_arr_json.optString(i);
							code_desc_arr.add(v);
						}
					}

					nyuanNjian = new GoodsDetailNyuanNjian();

					nyuanNjian.setId(id);
					nyuanNjian.setHigh_code_desc(high_code_desc);
					nyuanNjian.setCode_desc(code_desc);
					nyuanNjian.setSpecial_link(special_link);
					nyuanNjian.setCode_desc_arr(code_desc_arr);

				}

				// When the value is missing or not numeric, humen_save defaults to 0 and
				// price_limit to Integer.MAX_VALUE (2147483647.0).
				double humen_save = goodsObj.optDouble("humen_save", 0);
				String addCart = goodsObj.optString("addToCart");
				String addBuy = goodsObj.optString("addToBuy");
				// optBoolean gives false when the key is missing; the strings "true" and "false"
				// are accepted as well.
				boolean isHasFreeTax = goodsObj.optBoolean("isHasFreeTax");
				double price_limit = goodsObj.optDouble("price_limit", Integer.MAX_VALUE);
				String good_rate = goodsObj.optString("good_rate");
				JSONArray reviewarray = goodsObj.optJSONArray("reviews");

				// The comment list is attached before it is filled and is never null; review_count
				// and good_rate are stored as received.
				CommentListBean cmtListBean = new CommentListBean();
				cmtListBean.setResult_count(reviews_count);
				cmtListBean.setGoodPercent(good_rate);
				ArrayList<CommentBean> commentList = new ArrayList<CommentBean>();
				cmtListBean.setList(commentList);
				if (reviewarray != null) {
					for (int i = 0; i < reviewarray.length(); i++) {
						JSONObject reviewJson = reviewarray.optJSONObject(i);
						if (reviewJson != null) {
							CommentBean comment = new CommentBean();
							String userName = reviewJson.optString("userName");
							String userId = reviewJson.optString("userId");
							String date = reviewJson.optString("date");
							String rate = reviewJson.optString("rate");
							String content = reviewJson.optString("content");
							String avatar = reviewJson.optString("avatar");
							String reviewId = reviewJson.optString("reviewId");
							JSONArray pictures_json = reviewJson.optJSONArray("pictures");
							String[] picture = null;
							// A review picture may be an object carrying src_img or a bare string.
							// For example, [{"src_img":"a.jpg"},"b.jpg"] gives {"a.jpg","b.jpg"}.
							if (pictures_json != null) {
								picture = new String[pictures_json.length()];
								for (int k = 0; k < pictures_json.length(); k++) {
									JSONObject pictureJson = pictures_json.optJSONObject(k);
									if (pictureJson != null) {
										String src_img = pictureJson.optString("src_img");
										picture[k] = src_img;
									} else {
										String src_img = pictures_json.optString(k);
										picture[k] = src_img;
									}

								}
							}
							comment.setUserName(userName);
							comment.setUserId(userId);
							comment.setDate(date);
							comment.setRate(rate);
							comment.setContent(content);
							comment.setAvatar(avatar);
							comment.setReviewId(reviewId);
							comment.setPictures(picture);
							commentList.add(comment);
						}
					}
				}

				// From here on, values come from data, beside goods rather than inside it, yet
				// they are read only when goods exists.
				String is_care = data.optString("is_care");
				boolean isCollect = data.optBoolean("is_collect");
				// The boolean is_collect is stored as the string "1" or "0".
				String collect_type = isCollect ? "1" : "0";

				JSONObject slow_pay_obj = data.optJSONObject("slow_pay");
				// pay is always attached; without slow_pay its fields keep their defaults of
				// is_show 0 and null strings.
				GoodsDetailShowPay pay = new GoodsDetailShowPay();
				if (slow_pay_obj != null) {
					int is_show = slow_pay_obj.optInt("is_show");
					String title = slow_pay_obj.optString("title");
					String detail = slow_pay_obj.optString("detail");
					pay.setIs_show(is_show);
					pay.setTitle(title);
					pay.setDetail(detail);
				}

				int show_toast = data.optInt("show_toast");

				String points = data.optString("points");

				JSONObject bbs_json = data.optJSONObject("bbs");

				// bbs is left unset on goods_detail when the block is missing.
				if (bbs_json != null) {
					GoodsDetailBBS bbs = new GoodsDetailBBS();
					String id = bbs_json.optString("id");
					String bbs_uid = bbs_json.optString("uid");
					String dateline = bbs_json.optString("dateline");
					String bbs_type = bbs_json.optString("type");
					String fineline = bbs_json.optString("fineline");
					String message = bbs_json.optString("message");
					String head_img = bbs_json.optString("head_img");
					String nickname = bbs_json.optString("nickname");
					bbs.setId(id);
					bbs.setUid(bbs_uid);
					bbs.setDateline(dateline);
					bbs.setType(bbs_type);
					bbs.setFineline(fineline);
					bbs.setMessage(message);
					bbs.setHead_img(head_img);
					bbs.setNickname(nickname);
					goods_detail.setBbs(bbs);
				}

				JSONObject coupons_json = data.optJSONObject("coupons");

				if (coupons_json != null) {
					String coupon_title = coupons_json.optString("title");
					JSONArray coupon_list_json = coupons_json.optJSONArray("coupon_list");

					ArrayList<Coupon> coupon_list = new ArrayList<Coupon>();

					// The coupon list and title are set only when coupon_list has at least one
					// entry; an empty or missing list leaves both unset, the title included.
					if (coupon_list_json != null && coupon_list_json.length()>0) {
						for (int b = 0; b < coupon_list_json.length(); b++) {
							JSONObject coupon_json = coupon_list_json.optJSONObject(b);
							Coupon coupon = new Coupon();
							coupon.setCode(coupon_json.optString("code"));
							coupon.setId(coupon_json.optString("couponId"));
							coupon.setStartDate(coupon_json.optString("startDate"));
							coupon.setEndDate(coupon_json.optString("endDate"));
							coupon.setShowDiscountMoney(coupon_json.optString("showDiscountMoney"));
							coupon.setShowDiscountTitle(coupon_json.optString("showDiscountTitle"));
							coupon_list.add(coupon);
						}
						
						goods_detail.setCouponList(coupon_list);
						goods_detail.setCouponTitle(coupon_title);
					}

				}

				JSONObject ad_json = data.optJSONObject("ad");

				if (ad_json != null) {
					String link_url = ad_json.optString("link_url");
					String pic_path = ad_json.optString("pic_path");
					String title = ad_json.optString("title");
					goods_detail.setAdverImg(pic_path);
					goods_detail.setAdverUrl(link_url);
					goods_detail.setAdverTitle(title);

				}

				String faq_url = data.optString("faq_url");
				goods_detail.setFaqUrl(faq_url);

				// Parameter sheet built from goods fields; its country comes from country_name.
				ProductParamsBean params = new ProductParamsBean();
				params.setSku(goods_sn);
				params.setGoods_title(goods_title);
				params.setCountry(countryName);
				params.setCatName(catName);
				params.setRemarks(remark);
				params.setSource(source);

				goods_detail.setIs_on_sale(is_on_sale);
				goods_detail.setBuy_tips(shoppingNote);
				goods_detail.setCountry(remark);
				goods_detail.setDiscount(discount);
				goods_detail.setGoods_img(img);
				goods_detail.setGoods_num(goods_num);
				goods_detail.setGoods_price(goods_price);
				goods_detail.setShop_price(shop_price);
				goods_detail.setGoods_title(goods_title);
				goods_detail.setGoodsId(goods_id);
				goods_detail.setMarket_price(market_price);
				goods_detail.setShipping_fee(shipping_fee);
				goods_detail.setSource(source);
				goods_detail.setTariff(tariff);
				goods_detail.setTariffRemark(tariffRemark);
				goods_detail.setTariff_percent(tariff_percent);
				goods_detail.setCoutry_flag(countryLogo);
				goods_detail.setIs_promote(is_promote);
				goods_detail.setPromote_start_date(promote_start_date);
				goods_detail.setPromote_end_date(promote_end_date);
				goods_detail.setPromote_price(promote_price);
				goods_detail.setSy_start_time(start_left_time);
				goods_detail.setSy_end_time(end_left_time);
				goods_detail.setMaidian(maidian);
				goods_detail.setAddToCart(addCart);
				goods_detail.setTitleTagList(titleTagList);
				goods_detail.setBrand_logo(brand_logo);
				goods_detail.setBrand(brand);
				goods_detail.setBrand_name(brand_name);
				goods_detail.setBrand_id(brand_id);
				goods_detail.setCat_id(cat_id);
				goods_detail.setIs_care(is_care);
				goods_detail.setPoints(points);
				goods_detail.setCollect_type(collect_type);
				goods_detail.setGoodsDetailShowPay(pay);
				goods_detail.setBindtype(binding_type);
				goods_detail.setBindprice(binding_price);
				goods_detail.setHasFreeTax(isHasFreeTax);
				goods_detail.setPic(pics);
				goods_detail.setDescription(description);
				goods_detail.setReviewCount(reviews_count);
				// Only show_toast exactly equal to 1 counts as true; 0, 2 or a missing key give
				// false.
				goods_detail.setShow_toast((show_toast == 1) ? true : false);
				goods_detail.setAddToBuy(addBuy);
				goods_detail.setPrice_limit(price_limit);
				goods_detail.setHumen_save(humen_save);
				goods_detail.setReviews(cmtListBean);
				goods_detail.setGoodsDetailNyuanNjian(nyuanNjian);
				goods_detail.setProductParams(params);
			} else {
				info = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns this on success and after a caught exception, and null only in the no-goods
		// branch.
		return info;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public GoodsDetail getGoods() {
		return goods;
	}

	public void setGoods(GoodsDetail goods) {
		this.goods = goods;
	}

	public PrompBean getMiaosha() {
		return miaosha;
	}

	public void setMiaosha(PrompBean miaosha) {
		this.miaosha = miaosha;
	}

	public ArrayList<TagBean> getTags() {
		return tags;
	}

	public void setTags(ArrayList<TagBean> tags) {
		this.tags = tags;
	}

	/**
	 * Holds one data.tags entry; init creates it only for a non-empty name. As an inner class, it
	 * needs an enclosing GoodsDetailInfo.
	 */
	public class TagBean {
		String name;
		String title;
		String url;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

	}

	/**
	 * Holds the flash-sale block from data.miaosha. Its two left_time values are longs that
	 * default to 0, unlike the string countdowns stored on GoodsDetail.
	 */
	public class PrompBean {
		int is_show;
		String name;
		String start_name;
		String end_name;
		long start_left_time;
		long end_left_time;
		String price_name;
		String price;

		public int getIs_show() {
			return is_show;
		}

		public void setIs_show(int is_show) {
			this.is_show = is_show;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getStart_name() {
			return start_name;
		}

		public void setStart_name(String start_name) {
			this.start_name = start_name;
		}

		public String getEnd_name() {
			return end_name;
		}

		public void setEnd_name(String end_name) {
			this.end_name = end_name;
		}

		public long getStart_left_time() {
			return start_left_time;
		}

		public void setStart_left_time(long start_left_time) {
			this.start_left_time = start_left_time;
		}

		public long getEnd_left_time() {
			return end_left_time;
		}

		public void setEnd_left_time(long end_left_time) {
			this.end_left_time = end_left_time;
		}

		public String getPrice_name() {
			return price_name;
		}

		public void setPrice_name(String price_name) {
			this.price_name = price_name;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}
	}
}

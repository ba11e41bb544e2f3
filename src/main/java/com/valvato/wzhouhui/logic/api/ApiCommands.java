/*
 * Names the command strings for each area (user, coupons, orders, goods, brands and posts), most
 * of them aliases of ApiPaths so each server path has one source. Several pairs share a value,
 * such as FOLLOW and FOLLOW_USER, so either name sends the same command. SHARE_INFO, SECKILL_CMD
 * and TAG_POST_LIST are written out here, so changing ApiPaths does not affect them.
 */
package com.valvato.wzhouhui.logic.api;

import com.valvato.wzhouhui.logic.config.ApiPaths;

/**
 * The "cmd" values sent with requests to the shop's API.
 */
public class ApiCommands {

    public static final String LOGIN = ApiPaths.userLogin;
    public static final String REGISTER = ApiPaths.userRegister;
    public static final String FEEDBACK = ApiPaths.userFeedback;
    /**
     * FEEDBACK_CMD equals FEEDBACK, so either one may be used.
     */
    public static final String FEEDBACK_CMD = ApiPaths.userFeedback;
    public static final String UPDATE_USER_INFO = ApiPaths.userEdit;
    public static final String SHARE_INFO = "user.shareMsg";
    /**
     * A lower-case alias holding the same text as SHARE_INFO.
     */
    public static final String shareInfo = SHARE_INFO;

    public static final String COUPON_LIST = ApiPaths.couponList;
    public static final String EXCHANGE_COUPON = ApiPaths.couponConversion;
    /**
     * couponExchange equals EXCHANGE_COUPON, and RECEIVE_COUPON below equals COUPON_RECEIVE.
     */
    public static final String couponExchange = EXCHANGE_COUPON;
    public static final String COUPON_RECEIVE = ApiPaths.couponGetCoupon;
    public static final String RECEIVE_COUPON = COUPON_RECEIVE;

    public static final String ORDER_LIST = ApiPaths.userOrder;
    public static final String ORDER_ACTION = ApiPaths.userOrderInfo;
    public static final String CANCEL_ORDER = ApiPaths.userOrderCancel;
    public static final String CONFIRM_RECEIPT = ApiPaths.userOrderConfirm;
    public static final String SHIPPING_INFO = ApiPaths.userShippingInfo;

    public static final String GOODS_LIST = ApiPaths.goodsList;
    public static final String GOODS_DETAIL = ApiPaths.goodsDetail;
    /**
     * goodsDetail and goodsDetailCommand both equal GOODS_DETAIL.
     */
    public static final String goodsDetail = GOODS_DETAIL;
    public static final String goodsDetailCommand = GOODS_DETAIL;
    public static final String RELATED_GOODS = ApiPaths.goodsSimilar;
    public static final String COLLECT_GOODS = ApiPaths.goodsCollect;
    /**
     * COLLECT_GOODS and COLLECT send the same command.
     */
    public static final String COLLECT = ApiPaths.goodsCollect;
    public static final String STORAGE_GOODS = ApiPaths.userCollectList;
    /**
     * Written out here rather than taken from ApiPaths.
     */
    public static final String SECKILL_CMD = "goods.seckill";
    public static final String THEME_HOME = ApiPaths.categoryThemeDetail;
    public static final String SEARCH_GOODS = ApiPaths.search;
    public static final String SEARCH_WORDS = ApiPaths.searchSphinxKeywords;

    public static final String BRAND_LIST = ApiPaths.brandList;
    public static final String BRAND_INFO = ApiPaths.brandInfo;
    public static final String BRAND_GOODS = ApiPaths.brandBrand;
    public static final String BRAND_CARE = ApiPaths.brandCare;
    /**
     * BRAND_CARE and CARE_BRAND hold one value.
     */
    public static final String CARE_BRAND = ApiPaths.brandCare;
    public static final String CARED_BRANDS = ApiPaths.userCareList;

    public static final String LIKE_POST = ApiPaths.userLike;
    public static final String UNLIKE_POST = ApiPaths.userUnlike;
    public static final String FOLLOW_USER = ApiPaths.userFollow;
    /**
     * FOLLOW equals FOLLOW_USER, and UNFOLLOW equals UNFOLLOW_USER.
     */
    public static final String FOLLOW = ApiPaths.userFollow;
    public static final String UNFOLLOW_USER = ApiPaths.userUnfollow;
    public static final String UNFOLLOW = ApiPaths.userUnfollow;
    public static final String ADD_COMMENT = ApiPaths.userComment;
    public static final String COMMENT_LIST = ApiPaths.postCommentLists;
    public static final String ZONE_RELEASE = ApiPaths.postCreate;
    /**
     * A slash-separated value, unlike the dotted commands beside it, and written out here rather
     * than taken from ApiPaths.
     */
    public static final String TAG_POST_LIST = "post/taglists";
    public static final String PERSON_POST_LIST = ApiPaths.postMyPosts;
}

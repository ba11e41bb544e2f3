/*
 * Collects endpoint and page addresses built from ApiUrls' HOST and ZONE_HOST when the class
 * loads. The three web-view pages are passed through ApiUrls.resolve at load and again by
 * putPagesOnBase whenever ApiUrls.getBase sees a new base.
 */
package com.valvato.wzhouhui.logic.config;

import com.valvato.wzhouhui.logic.api.ApiUrls;

/**
 * Addresses of the shop's API, the community ("zone") API, the points API and the pages the app opens.
 * Requests to them go through {@link ApiUrls#resolve(String)}.
 */
public class ApiConfig {

    /**
     * Copies ApiUrls.API_URL once; a later ApiUrls.update does not change this field.
     */
    public static String baseUrl = ApiUrls.API_URL;
    public static String HOME_TAB_API = ApiUrls.HOST + "/home/tabs";
    public static String shareGoods = ApiUrls.HOST + "/goods/share";

    /**
     * Ends in a slash, so the paths appended below start without one.
     */
    public static String ZONE_BASE_URL = ApiUrls.ZONE_HOST + "/";
    public static String likeApi = ZONE_BASE_URL;
    public static String unlikeApi = ZONE_BASE_URL;
    public static String followApi = ZONE_BASE_URL;
    public static String unfollowApi = ZONE_BASE_URL;
    public static String MINE_POSTS_URL = ZONE_BASE_URL;
    public static String FOLLOWED_POSTS_URL = ZONE_BASE_URL;
    public static String RECOMMEND_HEAD_URL = ZONE_BASE_URL + "post/recommendhead";
    public static String RECOMMEND_LIST_URL = ZONE_BASE_URL + "post/recommendlist";
    public static String RECOMMEND_POSTS_URL = ZONE_BASE_URL;
    public static String SHARE_COUPON_URL = baseUrl;
    public static String DROP_POST_URL = ZONE_BASE_URL;

    public static String POINTS_BASE_URL = "http://points.shop.example/";

    public static String shareUrl = "http://m.shop.example/post/share?uid=";
    public static String inviteUrl = ApiUrls.resolve("http://m.shop.example/invite.html");
    public static String serviceUrl = ApiUrls.resolve(ApiUrls.CHAT_URL);
    public static String POINTS_PAGE_URL = ApiUrls.resolve("http://m.shop.example/points.html");

    /** Puts the pages a web view opens on the API base again: ApiUrls.getBase calls it when the base has changed. */
    public static void putPagesOnBase() {
        // Each page is resolved from its own current value: only the part after the host is kept,
        // so the previous base is replaced by the new one.
        inviteUrl = ApiUrls.resolve(inviteUrl);
        serviceUrl = ApiUrls.resolve(serviceUrl);
        POINTS_PAGE_URL = ApiUrls.resolve(POINTS_PAGE_URL);
    }
}

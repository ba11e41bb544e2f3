/*
 * Collects addresses for the home, zone and order screens, most of them taken from ApiUrls and
 * ApiPaths so each value has one source. POINTS_URL is the only mutable one: it is resolved on the
 * API base when the class loads, and again whenever putPagesOnBase runs.
 */
package com.valvato.wzhouhui.logic;

import com.valvato.wzhouhui.logic.api.ApiUrls;
import com.valvato.wzhouhui.logic.config.ApiPaths;

/**
 * Addresses and commands used by the home, zone and order screens.
 */
public class ApiConstants {

    public static final String API_URL = ApiUrls.API_URL;
    public static final String HOME_MODULES_URL = ApiUrls.HOST + "/home/modules";
    public static final String HOME_GOODS_URL = ApiUrls.HOST + "/home/goods";
    public static final String PROMOTE_MORE_URL = "http://m.shop.example/promote.html";

    public static final String POST_URL = ApiUrls.ZONE_HOST + "/";
    /** A person's points page, the person's id appended: on the API base (ApiUrls.getBase puts it there again). */
    public static String POINTS_URL = ApiUrls.resolve("http://points.shop.example/points/");
    /**
     * Both comment addresses are this same zone root, POST_URL.
     */
    public static final String URL_COMMENT_LIST = POST_URL;
    public static final String URL_COMMENT_LIKE = POST_URL;
    public static final String SHARE_URL = "http://m.shop.example/post/share?uid=";
    public static final String SHARE_POST_URL = "http://m.shop.example/post/detail?id=";
    public static final String SHARE_ZONE_URL = "http://m.shop.example/zone/share?uid=";

    /** Puts the points page on the API base again: ApiUrls.getBase calls it when the base has changed. */
    public static void putPagesOnBase() {
        // Resolves the current value, not the first literal, so the result depends on how
        // ApiUrls.resolve treats an address it has already resolved.
        POINTS_URL = ApiUrls.resolve(POINTS_URL);
    }

    /**
     * The same values as the ApiPaths fields, kept here so callers can read them from this class.
     */
    public static final String goodsCollect = ApiPaths.goodsCollect;
    public static final String brandCare = ApiPaths.brandCare;
    public static final String userOrder = ApiPaths.userOrder;
}

/*
 * Builds the app's addresses from the hosts in ApiUrls. The many names in each group are aliases
 * for one value. The page addresses are mutable and start resolved against the API base.
 * putPagesOnBase re-resolves them after a base change, which keeps the customer-service aliases
 * equal.
 */
package com.valvato.wzhouhui.support.config;

import com.valvato.wzhouhui.logic.api.ApiUrls;

/**
 * Addresses of the shop's API, the community ("zone") API, the store API and the pages the screens open.
 * Requests to them go through {@link ApiUrls#resolve(String)}; the pages a screen hands to a web view are on the
 * API base already.
 */
public class AppConfig {

    /**
     * Every name down to AFTERSALES_URL is the same API address.
     */
    public static final String API_HOST = ApiUrls.API_URL;
    public static final String API_URL = ApiUrls.API_URL;
    public static final String API_BASE_URL = API_URL;
    public static final String BASE_URL = API_URL;
    public static final String baseUrl = API_URL;
    public static final String apiUrl = API_URL;
    public static final String defaultUrl = API_URL;
    public static final String ACTION_POST_JSON_DATA = API_URL;
    public static final String AFTERSALES_URL = API_URL;
    public static final String MARK_READ_URL = ApiUrls.HOST + "/message/read";
    public static final String STORE_URL = ApiUrls.HOST + "/store/index.php";
    public static final String STORE_API_URL = STORE_URL;

    /**
     * The trailing slash lets the paths below be appended without adding one.
     */
    public static final String ZONE_HOST = ApiUrls.ZONE_HOST + "/";
    public static final String POST_HOST = ZONE_HOST;
    public static final String USER_HOST = ZONE_HOST;
    public static final String POST_URL = ZONE_HOST;
    public static final String USER_URL = ZONE_HOST;
    public static final String POST_BASE_URL = ZONE_HOST;
    public static final String USER_BASE_URL = ZONE_HOST;
    public static final String BBS_BASE_URL = ZONE_HOST;
    public static final String BBS_LIKE_BASE_URL = ZONE_HOST;
    public static final String COMMENT_LIKE = ZONE_HOST;
    public static final String COMMENT_VIEW = ZONE_HOST + "post/commentview";
    public static final String POST_DETAIL_URL = ZONE_HOST + "post/detail";
    public static final String ZONE_TAGS_URL = ZONE_HOST + "post/tags";
    public static final String RECOMMEND_LIST_URL = ZONE_HOST + "post/recommendlist";
    public static final String POPULARITY_RANK_URL = ZONE_HOST + "rank/popularity";
    public static final String ACTIVE_RANK_URL = ZONE_HOST + "rank/active";
    public static final String ACT_DETAILS_REFRESH = ZONE_HOST + "act/refresh";
    public static final String ACT_DETAILS_LOAD_MORE = ZONE_HOST + "act/loadmore";
    public static final String GOODS_SEARCH_URL = ZONE_HOST + "goods/search";
    public static final String USER_RECORDS_URL = ZONE_HOST + "user/records";

    public static final String PAGE_HOST = "http://m.shop.example";
    /**
     * Resolved once, when the class is first loaded; putPagesOnBase redoes it later.
     */
    public static String ABOUT_URL = ApiUrls.resolve(PAGE_HOST + "/about.html");
    public static String SERVICE_AGREEMENT_URL = ApiUrls.resolve(ApiUrls.SERVICE_AGREEMENT);
    public static String COUPON_TIP_URL = ApiUrls.resolve(PAGE_HOST + "/coupon/tip.html");
    public static String CUSTOMER_SERVICE_URL = ApiUrls.resolve(ApiUrls.CHAT_URL);
    public static String SERVICE_URL = CUSTOMER_SERVICE_URL;
    public static String KEFU_URL = CUSTOMER_SERVICE_URL;
    public static String kefuUrl = CUSTOMER_SERVICE_URL;
    /**
     * The share links are built on PAGE_HOST directly and are never resolved.
     */
    public static final String SHARE_POST_URL = PAGE_HOST + "/post/detail?id=";
    public static final String shareUrl = PAGE_HOST + "/post/share?uid=";
    public static final String DEFAULT_SHARE_DESC = "好物分享，快来看看吧";

    /** Puts the pages above on the API base again: ApiUrls.getBase calls it when the base has changed. */
    public static void putPagesOnBase() {
        // Feeds each page's current address back through resolve.
        ABOUT_URL = ApiUrls.resolve(ABOUT_URL);
        SERVICE_AGREEMENT_URL = ApiUrls.resolve(SERVICE_AGREEMENT_URL);
        COUPON_TIP_URL = ApiUrls.resolve(COUPON_TIP_URL);
        // The chained assignment gives the four customer-service names the same newly resolved
        // value.
        CUSTOMER_SERVICE_URL = SERVICE_URL = KEFU_URL = kefuUrl = ApiUrls.resolve(CUSTOMER_SERVICE_URL);
    }
}

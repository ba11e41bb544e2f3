package com.valvato.wzhouhui.logic.api;

import android.text.TextUtils;

import com.valvato.wzhouhui.logic.ApiConstants;
import com.valvato.wzhouhui.logic.config.ApiConfig;
import com.valvato.wzhouhui.support.config.AppConfig;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * The addresses of the shop's HTTP API. Every request leaves through {@link #resolve(String)}: the scheme,
 * host and port of the address named here (or handed in by the server) are replaced by the one API base
 * address, the Java system property {@code wzh.api.base}; the addresses below are never called as named. The
 * pages the screens hand to a web view (CHAT_URL, SERVICE_AGREEMENT, AppConfig's, ApiConfig's and ApiConstants.POINTS_URL) are put on that base as it is
 * read, again whenever it has changed (tests start each stand-in on a new port).
 */
public class ApiUrls {

    /** Name of the one setting: the API base address, e.g. http://127.0.0.1:8765 */
    public static final String BASE_PROPERTY = "wzh.api.base";
    private static final String DEFAULT_BASE = "http://127.0.0.1:8765";

    /** Set from the server info: the domain that is replaced by the new one in update(). */
    public static String oldDomain;
    public static String newDomain;

    public static String HOST = "http://www.shop.example";
    public static String API_URL = HOST + "/api/index.php";
    public static String BASE_URL = API_URL;
    public static String MAIN_URL = API_URL;
    public static String SERVER_URL = API_URL;
    public static String apiUrl = API_URL;
    public static String serverUrl = API_URL;
    public static String url = API_URL;
    public static String CART = API_URL;
    public static String USER_API = API_URL;
    public static String ORDER_URL = API_URL;
    public static String USER_URL = API_URL;
    public static String COMMAND_URL = API_URL;
    public static String SECKILL_LIST = API_URL;
    public static String RULE_URL = API_URL;

    public static String ZONE_HOST = "http://zone.shop.example";
    public static String TAG_POST_LIST = ZONE_HOST + "/post/taglists";
    public static String PERSON_POST_LIST = ZONE_HOST + "/post/myposts";
    public static String COMMENT_LIST = ZONE_HOST + "/post/commentlists";
    public static String ADD_COMMENT = ZONE_HOST + "/user/comment";
    public static String LIKE_POST = ZONE_HOST + "/user/like";
    public static String UNLIKE_POST = ZONE_HOST + "/user/unlike";
    public static String FOLLOW_USER = ZONE_HOST + "/user/follow";
    public static String UNFOLLOW_USER = ZONE_HOST + "/user/unfollow";
    public static String FOLLOW = FOLLOW_USER;
    public static String UNFOLLOW = UNFOLLOW_USER;
    public static String FOLLOW_LIST = ZONE_HOST + "/user/followlists";
    public static String USER_INFO = ZONE_HOST + "/user/info";
    public static String DROP_POST = ZONE_HOST + "/user/droppost";
    public static String GOODS_SEARCH = ZONE_HOST + "/goods/search";
    public static String USER_RECORDS = ZONE_HOST + "/user/records";
    public static String CREATE_POINTS = "http://points.shop.example/points/create";
    public static String POINTS_RULE = "http://points.shop.example/points/rule";

    public static String CHAT_URL = "http://chat.shop.example/chat/index.html";
    public static String SERVICE_AGREEMENT = "http://m.shop.example/agreement.html";
    public static String TEAM_SHARE_URL = "http://m.shop.example/team/share?id=";

    /** The base the pages are on. */
    private static String pageBase;

    /** The API base address: the one setting all requests go to. */
    public static String getBase() {
        String base = System.getProperty(BASE_PROPERTY);
        if (TextUtils.isEmpty(base)) {
            base = DEFAULT_BASE;
        }
        base = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        if (!base.equals(pageBase)) {
            pageBase = base;
            CHAT_URL = resolve(CHAT_URL);
            SERVICE_AGREEMENT = resolve(SERVICE_AGREEMENT);
            AppConfig.putPagesOnBase();
            ApiConfig.putPagesOnBase();
            ApiConstants.putPagesOnBase();
        }
        return base;
    }

    /** True for the shop's own pages (the API base's host, shop.example and its subdomains): only they get the user id. */
    public static boolean isShopPage(String url) {
        try {
            String host = url == null ? null : new URI(url).getHost();
            return host != null && (host.equalsIgnoreCase(new URI(getBase()).getHost())
                    || host.equalsIgnoreCase("shop.example") || host.toLowerCase().endsWith(".shop.example"));
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * The address a request is really sent to: scheme, host and port of {@code address} replaced by the
     * API base; an address without a scheme is taken as a path under the base.
     */
    public static String resolve(String address) {
        if (address == null) {
            return null;
        }
        String path = address;
        int scheme = address.indexOf("://");
        if (scheme > 0 && scheme < 10) {
            int slash = address.indexOf('/', scheme + 3);
            path = slash < 0 ? "" : address.substring(slash);
        } else if (address.startsWith("//")) {
            int slash = address.indexOf('/', 2);
            path = slash < 0 ? "" : address.substring(slash);
        } else if (!address.startsWith("/")) {
            path = "/" + address;
        }
        return getBase() + path;
    }

    /** Puts newDomain in place of oldDomain in every address above. */
    public static void update() {
        if (TextUtils.isEmpty(oldDomain) || TextUtils.isEmpty(newDomain)) {
            return;
        }
        HOST = swap(HOST);
        API_URL = swap(API_URL);
        BASE_URL = swap(BASE_URL);
        MAIN_URL = swap(MAIN_URL);
        SERVER_URL = swap(SERVER_URL);
        apiUrl = swap(apiUrl);
        serverUrl = swap(serverUrl);
        url = swap(url);
        CART = swap(CART);
        USER_API = swap(USER_API);
        ORDER_URL = swap(ORDER_URL);
        USER_URL = swap(USER_URL);
        COMMAND_URL = swap(COMMAND_URL);
        SECKILL_LIST = swap(SECKILL_LIST);
        RULE_URL = swap(RULE_URL);
        SERVICE_AGREEMENT = swap(SERVICE_AGREEMENT);
        TEAM_SHARE_URL = swap(TEAM_SHARE_URL);
    }

    private static String swap(String address) {
        return address == null ? null : address.replace(oldDomain, newDomain);
    }
}

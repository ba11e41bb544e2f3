/* Stand-in for the old Sina Weibo OAuth SDK (com.weibo.sdk.android, names as the app calls them), which no registry serves: the app key, redirect address and scope an authorize request asks with. */
package com.weibo.sdk.android;

public class Weibo {
    private final String appKey;
    private final String redirectUrl;
    private final String scope;

    private Weibo(String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }

    /**
     * This stub makes a new object on each call, where the old SDK returns one shared instance.
     */
    public static Weibo getInstance(String appKey, String redirectUrl, String scope) {
        return new Weibo(appKey, redirectUrl, scope);
    }

    public String getAppKey() {
        return appKey;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getScope() {
        return scope;
    }
}

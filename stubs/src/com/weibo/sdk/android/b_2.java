/* Stand-in for the old Sina Weibo OAuth SDK (com.weibo.sdk.android, names as the app calls them), which no registry serves: the app key, redirect address and scope an authorize request asks with. */
package com.weibo.sdk.android;

public class b_2 {
    private final String appKey;
    private final String redirectUrl;
    private final String scope;

    private b_2(String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }

    public static b_2 a(String appKey, String redirectUrl, String scope) {
        return new b_2(appKey, redirectUrl, scope);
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

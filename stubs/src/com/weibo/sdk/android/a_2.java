/* Stand-in for the old Sina Weibo OAuth SDK (com.weibo.sdk.android, names as the app calls them), which no registry serves: an access token and when it runs out. */
package com.weibo.sdk.android;

import android.text.TextUtils;

public class a_2 {
    private String token = "";
    private long expiresTime;

    public a_2() {
    }

    /** A token from an authorize answer: expiresIn is in seconds from now. */
    public a_2(String token, String expiresIn) {
        c(token);
        if (expiresIn != null && !expiresIn.equals("0")) {
            a(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
        }
    }

    /** Whether the token is there and not run out. */
    public boolean a() {
        return !TextUtils.isEmpty(token) && (expiresTime == 0 || System.currentTimeMillis() < expiresTime);
    }

    public String b() {
        return token;
    }

    public void c(String token) {
        this.token = token;
    }

    public long d() {
        return expiresTime;
    }

    public void a(long expiresTime) {
        this.expiresTime = expiresTime;
    }
}

/* Stand-in for the old Sina Weibo OAuth SDK (com.weibo.sdk.android, names as the app calls them), which no registry serves: an authorize exception. */
package com.weibo.sdk.android;

public class WeiboException extends Exception {
    public WeiboException(String message) {
        super(message);
    }
}

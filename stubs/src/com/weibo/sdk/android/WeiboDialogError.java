/* Stand-in for the old Sina Weibo OAuth SDK (com.weibo.sdk.android, names as the app calls them), which no registry serves: an authorize error. */
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {
    public WeiboDialogError(String message) {
        super(message);
    }
}

/* Stand-in for the old Sina Weibo OAuth SDK's single sign-on handler (com.weibo.sdk.android.sso.SsoHandler), which no registry serves: asks the Weibo app to authorize and hands its answer to the listener; signs no one in by itself. */
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;

public class SsoHandler {
    static final int REQUEST_CODE_SSO_AUTH = 32973;

    private final Activity activity;
    private final Weibo authInfo;
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, Weibo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    /** Asks the Weibo app to authorize; without it the listener gets an error. */
    public void authorize(WeiboAuthListener listener, String packageName) {
        this.listener = listener;
        Intent intent = new Intent();
        intent.setClassName(packageName == null ? "com.sina.weibo" : packageName, "com.sina.weibo.SSOActivity");
        intent.putExtra("appKey", authInfo.getAppKey());
        intent.putExtra("redirectUri", authInfo.getRedirectUrl());
        intent.putExtra("scope", authInfo.getScope());
        try {
            // Without the Weibo app this stub reports an error, where the old SDK falls back to
            // its web authorize dialog.
            if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
                throw new ActivityNotFoundException();
            }
            activity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
        } catch (ActivityNotFoundException e) {
            listener.onError(new WeiboDialogError("Weibo app not installed"));
        }
    }

    /** Hands the Weibo app's answer to the listener. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return;
        }
        String error = data.getStringExtra("error");
        if (error != null) {
            listener.onError(new WeiboDialogError(error));
            return;
        }
        Bundle values = data.getExtras();
        listener.onComplete(values == null ? new Bundle() : values);
    }
}

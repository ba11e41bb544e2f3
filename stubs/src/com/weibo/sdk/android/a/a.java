/* Stand-in for the old Sina Weibo OAuth SDK's single sign-on handler (com.weibo.sdk.android.a.a), which no registry serves: asks the Weibo app to authorize and hands its answer to the listener; signs no one in by itself. */
package com.weibo.sdk.android.a;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.b_2;
import com.weibo.sdk.android.c;

public class a {
    static final int REQUEST_CODE_SSO_AUTH = 32973;

    private final Activity activity;
    private final b_2 authInfo;
    private c listener;

    public a(Activity activity, b_2 authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    /** Asks the Weibo app to authorize; without it the listener gets an error. */
    public void a(c listener, String packageName) {
        this.listener = listener;
        Intent intent = new Intent();
        intent.setClassName(packageName == null ? "com.sina.weibo" : packageName, "com.sina.weibo.SSOActivity");
        intent.putExtra("appKey", authInfo.getAppKey());
        intent.putExtra("redirectUri", authInfo.getRedirectUrl());
        intent.putExtra("scope", authInfo.getScope());
        try {
            if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
                throw new ActivityNotFoundException();
            }
            activity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
        } catch (ActivityNotFoundException e) {
            listener.a(new WeiboDialogError("Weibo app not installed"));
        }
    }

    /** Hands the Weibo app's answer to the listener. */
    public void a(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.a();
            return;
        }
        String error = data.getStringExtra("error");
        if (error != null) {
            listener.a(new WeiboDialogError(error));
            return;
        }
        Bundle values = data.getExtras();
        listener.a(values == null ? new Bundle() : values);
    }
}

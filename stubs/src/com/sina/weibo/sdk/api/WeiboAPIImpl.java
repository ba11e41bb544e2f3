/* Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which no registry serves: finds the Weibo app with the package manager, sends it a share request as an intent and reads its answer from the intent it sends back. */
package com.sina.weibo.sdk.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class WeiboAPIImpl implements IWeiboAPI {
    static final String WEIBO_PACKAGE = "com.sina.weibo";
    static final String ACTION_WEIBO_ACTIVITY = "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY";
    static final String EXTRA_APP_KEY = "_weibo_appKey";
    static final String EXTRA_APP_PACKAGE = "_weibo_appPackage";
    static final String EXTRA_TRANSACTION = "_weibo_transaction";
    static final String EXTRA_RESP_ERRCODE = "_weibo_resp_errcode";
    static final String EXTRA_RESP_ERRSTR = "_weibo_resp_errstr";
    /** The lowest client API level that takes share requests. */
    static final int MIN_SUPPORTED_API = 10350;

    private final Context context;
    private final String appKey;
    private boolean registered;

    public WeiboAPIImpl(Context context, String appKey) {
        this.context = context;
        this.appKey = appKey;
    }

    @Override
    public boolean registerApp() {
        registered = isWeiboAppInstalled();
        return registered;
    }

    @Override
    public boolean isWeiboAppInstalled() {
        return weiboPackage() != null;
    }

    @Override
    public boolean isWeiboAppSupportAPI() {
        return getWeiboAppSupportAPI() >= MIN_SUPPORTED_API;
    }

    @Override
    public int getWeiboAppSupportAPI() {
        PackageInfo info = weiboPackage();
        return info == null ? -1 : info.versionCode;
    }

    @Override
    public boolean responseListener(Intent intent, IWeiboHandler.Response handler) {
        if (intent == null || handler == null || !intent.hasExtra(EXTRA_RESP_ERRCODE)) {
            return false;
        }
        BaseResponse response = new BaseResponse();
        response.errCode = intent.getIntExtra(EXTRA_RESP_ERRCODE, -1);
        response.errMsg = intent.getStringExtra(EXTRA_RESP_ERRSTR);
        response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        handler.onResponse(response);
        return true;
    }

    @Override
    public boolean sendRequest(Activity activity, BaseRequest request) {
        if (!isWeiboAppInstalled() || request == null) {
            return false;
        }
        Intent intent = new Intent(ACTION_WEIBO_ACTIVITY);
        intent.setPackage(WEIBO_PACKAGE);
        intent.putExtra(EXTRA_APP_KEY, appKey);
        intent.putExtra(EXTRA_APP_PACKAGE, activity.getPackageName());
        intent.putExtra(EXTRA_TRANSACTION, request.transaction);
        request.toIntent(intent);
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            return false;
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    private PackageInfo weiboPackage() {
        try {
            return context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

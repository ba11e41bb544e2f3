/* Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which no registry serves: the calls the app makes on it. */
package com.sina.weibo.sdk.api;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboAPI {
    boolean registerApp();

    boolean isWeiboAppInstalled();

    boolean isWeiboAppSupportAPI();

    int getWeiboAppSupportAPI();

    boolean responseListener(Intent intent, IWeiboHandler.Response handler);

    boolean sendRequest(Activity activity, BaseRequest request);
}

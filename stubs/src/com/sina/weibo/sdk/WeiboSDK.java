/* Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which no registry serves: makes the API object that talks to the Weibo app through intents. */
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.api.IWeiboAPI;
import com.sina.weibo.sdk.api.WeiboAPIImpl;

public class WeiboSDK {
    public static IWeiboAPI createWeiboAPI(Context context, String appKey) {
        return new WeiboAPIImpl(context, appKey);
    }
}

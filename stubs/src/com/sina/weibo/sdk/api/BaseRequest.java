/* Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which no registry serves: a request to the Weibo app, put into the intent that carries it. */
package com.sina.weibo.sdk.api;

import android.content.Intent;

public abstract class BaseRequest {
    public String transaction;

    abstract void toIntent(Intent intent);
}

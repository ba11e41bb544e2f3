/* Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which no registry serves: what a message carries. */
package com.sina.weibo.sdk.api;

import android.content.Intent;

public abstract class BaseMediaObject {
    abstract void toIntent(Intent intent);
}

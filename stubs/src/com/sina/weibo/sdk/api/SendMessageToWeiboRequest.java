/* Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which no registry serves: a request that shares one message. */
package com.sina.weibo.sdk.api;

import android.content.Intent;

public class SendMessageToWeiboRequest extends BaseRequest {
    public WeiboMessage message;

    @Override
    void toIntent(Intent intent) {
        if (message != null && message.mediaObject != null) {
            message.mediaObject.toIntent(intent);
        }
    }
}

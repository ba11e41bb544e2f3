/* Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which no registry serves: a request that shares text and a media object together. */
package com.sina.weibo.sdk.api;

import android.content.Intent;

public class SendMultiMessageToWeiboRequest extends BaseRequest {
    public WeiboMultiMessage multiMessage;

    @Override
    void toIntent(Intent intent) {
        if (multiMessage == null) {
            return;
        }
        if (multiMessage.textObject != null) {
            multiMessage.textObject.toIntent(intent);
        }
        if (multiMessage.mediaObject != null) {
            multiMessage.mediaObject.toIntent(intent);
        }
    }
}

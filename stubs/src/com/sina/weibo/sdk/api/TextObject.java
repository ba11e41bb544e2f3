/* Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which no registry serves: the text of a message. */
package com.sina.weibo.sdk.api;

import android.content.Intent;

public class TextObject extends BaseMediaObject {
    public String text;

    @Override
    void toIntent(Intent intent) {
        intent.putExtra("_weibo_message_text", text);
    }
}

/* Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which no registry serves: a web page in a message, with its thumbnail. */
package com.sina.weibo.sdk.api;

import android.content.Intent;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WebpageObject extends BaseMediaObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public String defaultText;
    public byte[] thumbData;

    public void setThumbImage(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }

    @Override
    void toIntent(Intent intent) {
        intent.putExtra("_weibo_message_media_identify", identify);
        intent.putExtra("_weibo_message_media_title", title);
        intent.putExtra("_weibo_message_media_description", description);
        intent.putExtra("_weibo_message_media_url", actionUrl);
        intent.putExtra("_weibo_message_media_default_text", defaultText);
        intent.putExtra("_weibo_message_media_thumb", thumbData);
    }
}

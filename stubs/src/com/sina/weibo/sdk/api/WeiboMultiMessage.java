/* Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which no registry serves: a message with text and a media object. */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public BaseMediaObject mediaObject;
}

/* Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which no registry serves: a message with one media object. */
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public BaseMediaObject mediaObject;
}

/* Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which no registry serves: makes an id for a media object. */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Util {
    public static String generateId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}

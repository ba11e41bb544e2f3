/* Stand-in for the Baidu push SDK, which no registry serves: remembers that push was started with which key, connects to nothing. */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
    private static String apiKey;
    private static int loginType;

    public static void startWork(Context context, int type, String key) {
        loginType = type;
        apiKey = key;
    }
}

/*
 * Keeps one badge count in the private app_badge preferences under the key count, behind a lazily
 * created singleton shared by all callers.
 */
package com.valvato.wzhouhui.badge;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用角标数：保存在本地，发帖成功后置数，读取方按需显示
 */
public class AppBadgeManager {
    private static AppBadgeManager instance;
    private final SharedPreferences preferences;

    private AppBadgeManager(Context context) {
        preferences = context.getSharedPreferences("app_badge", Context.MODE_PRIVATE);
    }

    public static synchronized AppBadgeManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton holds on to no screen. Later calls
            // ignore the context they pass.
            instance = new AppBadgeManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setCount(int count) {
        // apply() writes in the background, but a getCount right after it already sees the new
        // value.
        preferences.edit().putInt("count", count).apply();
    }

    public int getCount() {
        return preferences.getInt("count", 0);
    }
}

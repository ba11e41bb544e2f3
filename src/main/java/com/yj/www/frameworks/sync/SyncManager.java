/*
 * Singleton whose start counts launches in the framework preferences. It increments
 * sync_start_count and stores the current wall-clock time as sync_last_start, saving both
 * asynchronously with apply. Before the application is set, start does nothing.
 */
package com.yj.www.frameworks.sync;

import com.yj.www.frameworks.app.BaseAppContext;
import com.yj.www.frameworks.util.SharedPrefsHelper;

/**
 * 启动时同步：记录框架启动的次数和时间
 */
public class SyncManager {
    private static SyncManager instance = new SyncManager();

    public static SyncManager getInstance() {
        return instance;
    }

    public void start() {
        if (BaseAppContext.getApplication() == null) {
            return;
        }
        // On the first start the count reads 0 and 1 is written.
        int count = SharedPrefsHelper.getPreferences().getInt("sync_start_count", 0);
        SharedPrefsHelper.getPreferences().edit().putInt("sync_start_count", count + 1)
                .putLong("sync_last_start", System.currentTimeMillis()).apply();
    }
}

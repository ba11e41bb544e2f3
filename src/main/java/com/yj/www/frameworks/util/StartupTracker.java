/*
 * track increments a static counter and records the uptime in milliseconds, which does not count
 * deep sleep.
 */
package com.yj.www.frameworks.util;

import android.os.SystemClock;

/**
 * 记录界面启动：次数和最近一次的时间
 */
public class StartupTracker {
    private static int count;
    private static long lastStart;

    public static void track() {
        count++;
        lastStart = SystemClock.uptimeMillis();
    }
}

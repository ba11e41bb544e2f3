package com.global.team.library.utils.common;

import android.os.Build;
import android.os.SystemClock;

/**
 * 系统信息：连续快速点击页面标题 5 次，在日志中输出设备与系统信息，便于排查问题
 */
public class SystemUtils {

    private static final int CLICKS = 5;
    private static final long WINDOW_MS = 3000;

    private static int clickCount;
    private static long firstClickTime;

    public static void onCenterTitleClick() {
        long now = SystemClock.elapsedRealtime();
        if (clickCount == 0 || now - firstClickTime > WINDOW_MS) {
            clickCount = 0;
            firstClickTime = now;
        }
        clickCount++;
        if (clickCount >= CLICKS) {
            clickCount = 0;
            Logger.log("SystemUtils", "device " + Build.MANUFACTURER + " " + Build.MODEL + ", Android "
                    + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
        }
    }
}

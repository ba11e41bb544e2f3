package com.valvato.wzhouhui.util;

import android.content.Context;

import com.valvato.wzhouhui.logic.util.AppUtils;

/**
 * The older screens' name for the user and display helpers of {@link AppUtils}.
 */
public class UserSession extends AppUtils {

    /** The signed-in user's id ("0" for a guest), which the older screens keep as their networkType. */
    public static String getNetworkType(Context context) {
        return getUid(context);
    }

    public static boolean isPromoteActive(Object startTime, Object endTime, Object promotePrice, long currentTime) {
        return isPromotionActive(startTime, endTime, promotePrice, currentTime);
    }
}

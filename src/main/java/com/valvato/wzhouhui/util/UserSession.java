/*
 * Adds isPromoteActive, which passes all four arguments unchanged to the inherited
 * isPromotionActive.
 */
package com.valvato.wzhouhui.util;

import com.valvato.wzhouhui.logic.util.AppUtils;

/**
 * The older screens' name for the user and display helpers of {@link AppUtils}.
 */
public class UserSession extends AppUtils {

    public static boolean isPromoteActive(Object startTime, Object endTime, Object promotePrice, long currentTime) {
        return isPromotionActive(startTime, endTime, promotePrice, currentTime);
    }
}

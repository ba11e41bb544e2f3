/*
 * Static renames of the page and event calls inherited from AnalyticsHelper; each hands its
 * arguments on unchanged, so all statistics behaviour lives there.
 */
package com.valvato.wzhouhui.support.network;

import android.content.Context;

import com.valvato.wzhouhui.logic.util.AnalyticsHelper;

/**
 * The screens' names for the app's page and event statistics, {@link AnalyticsHelper}.
 */
public class PageTracker extends AnalyticsHelper {

    public static void onPageStart(Context context, String pageName) {
        pageStart(context, pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        pageEnd(context, pageName);
    }

    public static void trackEvent(Context context, String eventID, String label) {
        // eventID and label reach onEvent in the same order.
        onEvent(context, eventID, label);
    }
}

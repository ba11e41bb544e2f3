/*
 * Adds screen-level helpers on top of ActivityStack and shares its static activities list. Most
 * methods pass straight to ActivityStack; those naming a class go through finishInstances, which
 * removes and finishes every matching entry.
 */
package com.valvato.wzhouhui.logic.util;

import android.app.Activity;

import com.valvato.wzhouhui.activity.AfterSaleManager;
import com.valvato.wzhouhui.activity.LoginActivity;
import com.valvato.wzhouhui.model.mine.activity.OrdersActivity;
import com.valvato.wzhouhui.activity.RegisterActivity;

/**
 * The screens' names for the app's activity list, {@link ActivityStack}: the same list, so a screen added
 * here is found and finished there.
 */
public class ActivityHolder extends ActivityStack {

    public static void add(Activity activity) {
        addActivity(activity);
    }

    public static void remove(Activity activity) {
        removeActivity(activity);
    }

    /** False once the list is gone (never filled in this process, or dropped by finishAll). */
    public static boolean isInitialized() {
        return activities != null;
    }

    public static void reset() {
        finishAll();
    }

    /** Closes the photo and release screens. */
    public static void clearAll() {
        finishZoneActivities();
    }

    public static void closeOrderDetail() {
        finishOrderDetailsActivities();
    }

    public static void closeOrderList() {
        // Finishes the OrdersActivity instances found here first, then runs ActivityStack's own
        // orders cleanup.
        finishInstances(OrdersActivity.class);
        finishOrdersActivities();
    }

    public static void finishOrderDetail() {
        closeOrderDetail();
    }

    public static void finishOrderList() {
        closeOrderList();
    }

    public static void finishAfterSaleList() {
        closeAfterSaleManager();
    }

    public static void finishOrderActivities() {
        closeOrderDetail();
        closeOrderList();
    }

    public static void closeAfterSaleManager() {
        finishInstances(AfterSaleManager.class);
    }

    public static void finishAccountActivities() {
        // Login and register screens are matched by class; forgot-password screens are closed by
        // ActivityStack.
        finishInstances(LoginActivity.class);
        finishInstances(RegisterActivity.class);
        finishForgotPwdActivities();
    }

    public static void finishProductActivities() {
        finishGoodsDetailsActivities();
        finishGoodsListActivities();
        finishThemeHomeActivities();
    }

    /** Takes every instance of the class out of the list and finishes it. */
    protected static void finishInstances(Class<? extends Activity> type) {
        if (activities != null) {
            // Walks from the end so that removing index i does not shift the entries still to be
            // checked; going forward would skip the entry after each removal.
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity activity = activities.get(i);
                // isInstance also matches subclasses of the given type.
                if (type.isInstance(activity)) {
                    // Removed before finish is called, so the list no longer holds the screen once
                    // it starts finishing.
                    activities.remove(i);
                    activity.finish();
                }
            }
        }
    }
}

/*
 * Keeps one static, ordered list of the app's live activities so code anywhere can reach the
 * newest screen, look up a running screen by its class, or close screens. addActivity appends and
 * removeActivity drops entries, so the newest activity still tracked sits at the end, which
 * getTopActivity and getPreviousActivity depend on. The lookup methods scan from the oldest entry
 * and return the first instance of the requested class. The finish methods take matching entries
 * out of the list and call finish on them. finishAll finishes every tracked activity, discards the
 * list and resets several other static helpers.
 */
package com.valvato.wzhouhui.logic.util;

import android.app.Activity;

import com.bumptech.glide.Glide;
import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.logic.storage.AppPreferences;
import com.valvato.wzhouhui.logic.widget.EmptyViewHelper;
import com.valvato.wzhouhui.logic.widget.PageStatusHelper;
import com.valvato.wzhouhui.logic.widget.SelectedPhotos;
import com.valvato.wzhouhui.model.cart.activity.CartActivity;
import com.valvato.wzhouhui.model.cart.activity.ConfirmOrderActivity;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.model.category.activity.GoodsListActivity;
import com.valvato.wzhouhui.model.category.activity.ThemeHomeActivity;
import com.valvato.wzhouhui.model.home.activity.SanRenBuyActivity;
import com.valvato.wzhouhui.modelHome.head.HeadPromptViewHolder;
import com.valvato.wzhouhui.activity.WebViewActivity;
import com.valvato.wzhouhui.model.mine.activity.AddressEditorActivity;
import com.valvato.wzhouhui.model.mine.activity.AddressListActivity;
import com.valvato.wzhouhui.model.mine.activity.ForgotPwdActivity;
import com.valvato.wzhouhui.activity.MyCouponActivity;
import com.valvato.wzhouhui.model.mine.activity.OrderDetailsActivity;
import com.valvato.wzhouhui.model.mine.activity.OrdersActivity;
import com.valvato.wzhouhui.model.mine.activity.ServiceWebViewActivity;
import com.valvato.wzhouhui.model.zone.activity.CropPhotoActivity;
import com.valvato.wzhouhui.modelZone.activity.PhotoProcessActivity;
import com.valvato.wzhouhui.model.zone.activity.ZoneReleaseActivity;
import com.valvato.wzhouhui.support.widget.imgselector.MultiImageSelectorActivity;

import java.util.ArrayList;

/**
 * 应用内部Activity管理
 */
public class ActivityStack {
    /**
     * Ordered oldest first by the time each activity was added. It stays null until the first
     * addActivity and is set back to null by finishAll, so each method here checks for null before
     * using it.
     */
    protected static ArrayList<Activity> activities;

    /**
     * Creates the list lazily, which is how addActivity starts a fresh list after finishAll has
     * nulled it.
     */
    private static ArrayList<Activity> getActivityList() {
        if (activities == null) {
            activities = new ArrayList<Activity>();
        }
        return activities;
    }

    /**
     * Appends to the end, making the activity the new top. The same instance added twice appears
     * twice, and the debug log prints the activity's toString.
     */
    public static void addActivity(Activity activity) {
        DebugLog.logValue("ActivityUtils add:" + activity);
        activities = getActivityList();
        activities.add(activity);
    }

    /**
     * Does nothing when the list was never created or finishAll has discarded it. Otherwise
     * ArrayList.remove drops only the first matching entry, so an instance added twice needs two
     * calls.
     */
    public static void removeActivity(Activity activity) {
        if (activities != null) {
            DebugLog.logValue("ActivityUtils remove:" + activity);
            activities.remove(activity);
        }
    }

    /**
     * Tears down the whole screen stack and process-wide state. Glide's memory cache is cleared,
     * each non-null tracked activity is finished, and the list is emptied and nulled. The static
     * helpers are then reset whether or not a list existed.
     */
    public static void finishAll() {
        if (activities != null) {
            // MainActivity is looked up before the loop because the list is discarded afterwards.
            // Its Glide.get(...).clearMemory() call runs before any activity is finished.
            MainActivity mainActivity = getMainActivity();
            if (mainActivity != null) {
                Glide.get(mainActivity).clearMemory();
            }
            for (Activity activity : activities) {
                if (activity != null) {
                    Glide.get(activity).clearMemory();
                    activity.finish();
                }
            }
            // Clearing before nulling also empties the list object itself, so anything still
            // holding a reference to it sees no activities.
            activities.clear();
            activities = null;
        }
        // These resets run even when the list was already null, so a second call skips the list
        // block and only repeats the resets.
        DisplayUtils.release();
        PageStatusHelper.clearInstances();
        EmptyViewHelper.clearInstances();
        SelectedPhotos.clearSelectedUris();
        HeadPromptViewHolder.running = false;
        AppPreferences.setRefundReasons("");
        System.gc();
    }

    /**
     * The newest entry is the top. With [A, B, C] this returns C; with an empty or null list it
     * returns null.
     */
    public static Activity getTopActivity() {
        if (activities != null && activities.size() > 0) {
            return activities.get(activities.size() - 1);
        }
        return null;
    }

    /**
     * Returns the entry just below the top. With [A, B, C] this returns B; with fewer than two
     * entries it returns null.
     */
    public static Activity getPreviousActivity() {
        if (activities != null && activities.size() > 1) {
            return activities.get(activities.size() - 2);
        }
        return null;
    }

    /**
     * Scans from index 0, so if several MainActivity instances are tracked the oldest one is
     * returned. Returns null when none is tracked or the list is null.
     */
    public static MainActivity getMainActivity() {
        if (activities != null) {
            for (int i = 0; i < activities.size(); i++) {
                Activity activity = activities.get(i);
                if (activity instanceof MainActivity) {
                    return (MainActivity) activity;
                }
            }
        }
        return null;
    }

    /**
     * Uses the same oldest-first scan as getMainActivity and returns the earliest
     * OrderDetailsActivity, or null.
     */
    public static OrderDetailsActivity getOrderDetailsActivity() {
        if (activities != null) {
            for (int i = 0; i < activities.size(); i++) {
                Activity activity = activities.get(i);
                if (activity instanceof OrderDetailsActivity) {
                    return (OrderDetailsActivity) activity;
                }
            }
        }
        return null;
    }

    /**
     * Uses the same oldest-first scan and returns the earliest SanRenBuyActivity, or null.
     */
    public static SanRenBuyActivity getSanRenBuyActivity() {
        if (activities != null) {
            for (int i = 0; i < activities.size(); i++) {
                Activity activity = activities.get(i);
                if (activity instanceof SanRenBuyActivity) {
                    return (SanRenBuyActivity) activity;
                }
            }
        }
        return null;
    }

    /**
     * Uses the same oldest-first scan and returns the earliest ServiceWebViewActivity, or null.
     */
    public static ServiceWebViewActivity getServiceWebViewActivity() {
        if (activities != null) {
            for (int i = 0; i < activities.size(); i++) {
                Activity activity = activities.get(i);
                if (activity instanceof ServiceWebViewActivity) {
                    return (ServiceWebViewActivity) activity;
                }
            }
        }
        return null;
    }

    /**
     * Each matching entry is taken out of the list before finish is called on it, so the list does
     * not keep holding a screen that is closing.
     */
    public static void finishOrderDetailsActivities() {
        if (activities != null) {
            for (int i = 0; i < activities.size(); i++) {
                Activity activity = activities.get(i);
                if (activity instanceof OrderDetailsActivity) {
                    activity = activities.remove(i);
                    activity.finish();
                    i = 0;
                }
            }
        }
    }

    /**
     * Uses the same remove-then-finish pattern for ServiceWebViewActivity entries.
     */
    public static void finishServiceWebViewActivities() {
        if (activities != null) {
            for (int i = 0; i < activities.size(); i++) {
                Activity activity = activities.get(i);
                if (activity instanceof ServiceWebViewActivity) {
                    activity = activities.remove(i);
                    activity.finish();
                    i = 0;
                }
            }
        }
    }

    /**
     * Uses the same remove-then-finish pattern, matched by instanceof WebViewActivity.
     */
    public static void finishWebViewActivities() {
        if (activities != null) {
            for (int i = 0; i < activities.size(); i++) {
                Activity activity = activities.get(i);
                if (activity instanceof WebViewActivity) {
                    activity = activities.remove(i);
                    activity.finish();
                    i = 0;
                }
            }
        }
    }

    /**
     * Uses the same remove-then-finish pattern for ForgotPwdActivity entries.
     */
    public static void finishForgotPwdActivities() {
        if (activities != null) {
            for (int i = 0; i < activities.size(); i++) {
                Activity activity = activities.get(i);
                if (activity instanceof ForgotPwdActivity) {
                    activity = activities.remove(i);
                    activity.finish();
                    i = 0;
                }
            }
        }
    }

    /**
     * Any of the photo and release screens is removed and finished in the same pass.
     */
    public static void finishZoneActivities() {
        // The second release class is written with its full package name because it is not among
        // the imports.
        if (activities != null) {
            for (int i = 0; i < activities.size(); i++) {
                Activity activity = activities.get(i);
                if (activity instanceof ZoneReleaseActivity ||
                        activity instanceof com.valvato.wzhouhui.modelZone.activity.ZoneRealeseActivity ||
                        activity instanceof PhotoProcessActivity ||
                        activity instanceof CropPhotoActivity ||
                        activity instanceof MultiImageSelectorActivity) {
                    activity = activities.remove(i);
                    activity.finish();
                    i = 0;
                }
            }
        }
    }

    /**
     * Closes the address editor and address list together with order confirmation.
     * finishAddressActivities below does the same without ConfirmOrderActivity, so callers choose
     * whether the confirmation screen stays open.
     */
    public static void finishAddressAndConfirmActivities() {
        if (activities != null) {
            for (int i = 0; i < activities.size(); i++) {
                Activity activity = activities.get(i);
                if (activity instanceof AddressEditorActivity ||
                        activity instanceof AddressListActivity ||
                        activity instanceof ConfirmOrderActivity
                ) {
                    activity = activities.remove(i);
                    activity.finish();
                    i = 0;
                }
            }
        }
    }

    /**
     * Matches only the two address screens and leaves ConfirmOrderActivity in place.
     */
    public static void finishAddressActivities() {
        if (activities != null) {
            for (int i = 0; i < activities.size(); i++) {
                Activity activity = activities.get(i);
                if (activity instanceof AddressEditorActivity ||
                        activity instanceof AddressListActivity ) {
                    activity = activities.remove(i);
                    activity.finish();
                    i = 0;
                }
            }
        }
    }

    /**
     * Uses the same remove-then-finish pattern for OrdersActivity entries.
     */
    public static void finishOrdersActivities() {
        if (activities != null) {
            for (int i = 0; i < activities.size(); i++) {
                Activity activity = activities.get(i);
                if (activity instanceof OrdersActivity) {
                    activity = activities.remove(i);
                    activity.finish();
                    i = 0;
                }
            }
        }
    }

    /**
     * Uses the same remove-then-finish pattern for MyCouponActivity entries.
     */
    public static void finishMyCouponActivities() {
        if (activities != null) {
            for (int i = 0; i < activities.size(); i++) {
                Activity activity = activities.get(i);
                if (activity instanceof MyCouponActivity) {
                    activity = activities.remove(i);
                    activity.finish();
                    i = 0;
                }
            }
        }
    }

    /**
     * Uses the same remove-then-finish pattern for GoodsDetailsActivity entries.
     */
    public static void finishGoodsDetailsActivities() {
        if (activities != null) {
            for (int i = 0; i < activities.size(); i++) {
                Activity activity = activities.get(i);
                if (activity instanceof GoodsDetailsActivity) {
                    activity = activities.remove(i);
                    activity.finish();
                    i = 0;
                }
            }
        }
    }

    /**
     * Uses the same remove-then-finish pattern for CartActivity entries.
     */
    public static void finishCartActivities() {
        if (activities != null) {
            for (int i = 0; i < activities.size(); i++) {
                Activity activity = activities.get(i);
                if (activity instanceof CartActivity) {
                    activity = activities.remove(i);
                    activity.finish();
                    i = 0;
                }
            }
        }
    }

    /**
     * Uses the same remove-then-finish pattern for GoodsListActivity entries.
     */
    public static void finishGoodsListActivities() {
        if (activities != null) {
            for (int i = 0; i < activities.size(); i++) {
                Activity activity = activities.get(i);
                if (activity instanceof GoodsListActivity) {
                    activity = activities.remove(i);
                    activity.finish();
                    i = 0;
                }
            }
        }
    }

    /**
     * Uses the same remove-then-finish pattern for ThemeHomeActivity entries.
     */
    public static void finishThemeHomeActivities() {
        if (activities != null) {
            for (int i = 0; i < activities.size(); i++) {
                Activity activity = activities.get(i);
                if (activity instanceof ThemeHomeActivity) {
                    activity = activities.remove(i);
                    activity.finish();
                    i = 0;
                }
            }
        }
    }

    /**
     * Uses the same remove-then-finish pattern for ConfirmOrderActivity entries alone.
     */
    public static void finishConfirmOrderActivities() {
        if (activities != null) {
            for (int i = 0; i < activities.size(); i++) {
                Activity activity = activities.get(i);
                if (activity instanceof ConfirmOrderActivity) {
                    activity = activities.remove(i);
                    activity.finish();
                    i = 0;
                }
            }
        }
    }

}

/*
 * Static getters and setters over one named SharedPreferences file, each reading or writing a
 * single key. Writes use apply, so they are visible in memory at once and reach disk later. The
 * key names are shared with AppPreferences, so renaming one here splits the value between the two
 * classes.
 */
package com.valvato.wzhouhui.support.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvato.wzhouhui.MainApplication;

/**
 * The start screen's settings kept between launches: the launch count, the link the app was
 * opened with, and the address data. They live in the app's "wuzhouhui" preferences, under the keys
 * that {@link com.valvato.wzhouhui.logic.storage.AppPreferences} reads for the same values.
 */
public class AppPrefs {

    /**
     * The preferences are fetched on every call rather than cached. The framework hands back the
     * same instance for the same name, so this costs only a lookup.
     */
    private static SharedPreferences prefs() {
        return MainApplication.getContext().getSharedPreferences("wuzhouhui", Context.MODE_PRIVATE);
    }

    /** Counts one more launch of the app. */
    public static void countLaunch() {
        // Reads the current count and writes one more: on the first launch 0 becomes 1.
        prefs().edit().putInt("startup_count", getLaunchCount() + 1).apply();
    }

    /** The launches so far, this one included. */
    public static int getLaunchCount() {
        return prefs().getInt("startup_count", 0);
    }

    /** The goods a product-detail link opened the app with. */
    public static void setDeepLinkGoodsId(String goodsId) {
        prefs().edit().putString("deeplink.goodsId", goodsId).apply();
    }

    public static String getDeepLinkGoodsId() {
        // null when no product link is kept.
        return prefs().getString("deeplink.goodsId", null);
    }

    /** Whether a coupon-list link opened the app. */
    public static void setOpenCouponList(boolean open) {
        prefs().edit().putBoolean("deeplink.couponList", open).apply();
    }

    public static boolean isOpenCouponList() {
        return prefs().getBoolean("deeplink.couponList", false);
    }

    /** Drops the kept link once the main screen has opened it. */
    public static void clearDeepLink() {
        // Both keys go in one edit, so the goods id and the coupon flag are cleared together.
        prefs().edit().remove("deeplink.goodsId").remove("deeplink.couponList").apply();
    }

    /** The version of the address data the cached address tree belongs to. */
    public static String getAddressVersion() {
        // "" when no version has been stored yet.
        return prefs().getString("address.tree.version", "");
    }

    public static void setAddressVersion(String version) {
        prefs().edit().putString("address.tree.version", version).apply();
    }

    /** The cached address tree; "" drops it, so the address screens load it again. */
    public static void setAddressCache(String cache) {
        prefs().edit().putString("address.tree", cache).apply();
    }
}

/*
 * Wraps AppPreferences for screens that hold only a Context: every method first initializes
 * AppPreferences with the application context, then reads or writes one stored value.
 */
package com.valvato.wzhouhui.logic.data;

import android.content.Context;

import com.valvato.wzhouhui.logic.storage.AppPreferences;

/**
 * The older screens' access to the stored values of {@link AppPreferences}: the address tree, the SMS
 * code, the mark of a user who came from a store's QR code, and the start and payment counts.
 */
public class AddressStorage {

    private static void open(Context context) {
        // Called before every access, so a caller never has to initialize AppPreferences itself;
        // the application context is passed rather than the caller's.
        AppPreferences.init(context.getApplicationContext());
    }

    public static String getAddressTree(Context context) {
        open(context);
        return AppPreferences.getAddressTree();
    }

    public static void saveAddressTree(Context context, String tree) {
        open(context);
        AppPreferences.saveAddressTree(tree);
    }

    /** Keeps the SMS code with the time it came, see isCodeExpired. */
    public static void saveVerifyCode(Context context, String code) {
        open(context);
        AppPreferences.saveLoginCode(code);
    }

    public static boolean isCodeExpired(Context context, String code) {
        open(context);
        return AppPreferences.isLoginCodeExpired(code);
    }

    /** The user not signed in came from a store's QR code; the registration sends it on. */
    public static void markFromDownline(Context context) {
        open(context);
        // Written with putBoolean2 and read back with getBoolean under the same key;
        // isFromDownline gives false until this has run.
        AppPreferences.putBoolean2("from_downline", true);
    }

    public static boolean isFromDownline(Context context) {
        open(context);
        return AppPreferences.getBoolean("from_downline", false);
    }

    /** Counts this start of the app and gives the number of starts. */
    public static int getSex(Context context) {
        open(context);
        // Each call adds one, so call it once per start or the count runs ahead.
        return AppPreferences.incrementStartupCount();
    }

    /** Counts this paid order and gives the number of paid orders. */
    public static int getStatus(Context context) {
        open(context);
        // Likewise increments on every call; two calls for one order count it twice.
        return AppPreferences.incrementPaysucCount();
    }
}

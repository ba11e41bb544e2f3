/*
 * Gathers many names for the same helpers. Most methods pass straight to CommonUtils, often with
 * several names for one call. A few do their own work: they read user fields from AppPreferences
 * after initializing it, encode pictures, format phone numbers and countdowns, check the
 * foreground process and change window alpha.
 */
package com.valvato.wzhouhui.logic.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;

import com.valvato.wzhouhui.logic.storage.AppPreferences;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * The screens' helpers for the signed-in user, pictures, permissions and input, on top of {@link CommonUtils}.
 */
public class AppUtils extends CommonUtils {

    /** The signed-in user's id, "0" for a guest. */
    public static String getUid(Context context) {
        // Each user getter initializes AppPreferences with the application context first, so
        // callers need no prior setup.
        AppPreferences.init(context.getApplicationContext());
        return AppPreferences.getUid();
    }

    public static String getUserId(Context context) {
        return getUid(context);
    }

    public static String getAccountId(Context context) {
        return getUid(context);
    }

    public static String getNickname(Context context) {
        AppPreferences.init(context.getApplicationContext());
        return AppPreferences.getNickname();
    }

    /** The picture at the path, at most 800 pixels a side. */
    public static Bitmap loadBitmap(String path) {
        return BitmapUtils.decodeBitmap(path, 800);
    }

    public static String getUserName(Context context) {
        return getNickname(context);
    }

    public static String getAvatar(Context context) {
        AppPreferences.init(context.getApplicationContext());
        // Stored under the key "photo"; an empty string when none has been saved.
        return AppPreferences.getString("photo", "");
    }

    /** True once the user's nickname has been saved. */
    public static boolean hasUserInfo(Context context) {
        AppPreferences.init(context.getApplicationContext());
        // Reads the "nickname" key directly; null and empty both count as missing.
        return !TextUtils.isEmpty(AppPreferences.getString("nickname", ""));
    }

    /** True when signed in; otherwise opens the login screen and gives false. */
    public static boolean checkLogin(Context context) {
        return checkLoggedIn(context);
    }

    public static boolean isLogin(Context context) {
        // Same call as checkLogin, so isLogin can also open the login screen.
        return checkLoggedIn(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isAvailable(Context context) {
        return isNetworkConnected(context);
    }

    public static int dip2px(Context context, float dip) {
        // dip2px, dp2px and dpToPx are one conversion, dipToPx.
        return dipToPx(context, dip);
    }

    public static int dp2px(Context context, float dip) {
        return dipToPx(context, dip);
    }

    public static int dpToPx(Context context, float dip) {
        return dipToPx(context, dip);
    }

    public static int getScreenWidth(Context context) {
        return getCachedScreenWidth(context);
    }

    /** Width of a full-width picture on this screen. */
    public static int getImageSize(Context context) {
        // getImageSize, getImageWidth and getPlaceholderSize all give the cached screen width, so
        // a full-width picture and its placeholder get the same size.
        return getCachedScreenWidth(context);
    }

    public static int getImageWidth(Context context) {
        return getCachedScreenWidth(context);
    }

    public static int getPlaceholderSize(Context context) {
        return getCachedScreenWidth(context);
    }

    public static boolean isPhoneNumber(String phone) {
        // This and the other phone checks in this class all call isValidPhoneNumber.
        return isValidPhoneNumber(phone);
    }

    public static boolean isValidPhone(String phone) {
        return isValidPhoneNumber(phone);
    }

    public static boolean isMobileNumber(String phone) {
        return isValidPhoneNumber(phone);
    }

    public static boolean hideSoftInput(Activity activity, View view) {
        return hideKeyboard(activity, view);
    }

    public static void showSoftInput(Context context, View view) {
        showKeyboard(context, view);
    }

    /** The picture as JPEG bytes in Base64, as the server takes uploads. */
    public static String encodeBitmap(Bitmap bitmap) {
        // A null or recycled picture gives an empty string, because compress may not be called on
        // a recycled bitmap.
        if (bitmap == null || bitmap.isRecycled()) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 80 of 100 trades size for detail; the stream is in memory, so nothing needs
        // closing.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        // NO_WRAP keeps the text on one line, without the line breaks every 76 characters that the
        // default flags add.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static String bitmapToString(Bitmap bitmap) {
        return encodeBitmap(bitmap);
    }

    public static String toBase64(Bitmap bitmap) {
        return encodeBitmap(bitmap);
    }

    public static void cropImage(Activity activity, Uri uri, int requestCode) {
        startPhotoCrop(activity, uri, requestCode);
    }

    public static String getImagePath(Activity activity, Intent data) {
        // getImagePath and getPhotoPath both read the picked file's path through
        // getPickedImagePath.
        return getPickedImagePath(activity, data);
    }

    public static String getPhotoPath(Activity activity, Intent data) {
        return getPickedImagePath(activity, data);
    }

    public static boolean hasPermission(Activity activity) {
        // hasPermission, hasPermissions and canOpenFileChooser all check only the storage
        // permission.
        return hasStoragePermission(activity);
    }

    public static boolean hasPermissions(Activity activity) {
        return hasStoragePermission(activity);
    }

    public static void requestPermission(Activity activity, boolean goToSettingIfDenied, int requestId) {
        requestStoragePermission(activity, goToSettingIfDenied, requestId);
    }

    public static void requestPermissions(Activity activity, boolean goToSettingIfDenied, int requestId) {
        requestStoragePermission(activity, goToSettingIfDenied, requestId);
    }

    /** Asks at start-up for the storage permission the app needs. */
    public static void init(Activity activity, boolean goToSettingIfDenied, int requestId) {
        requestStoragePermission(activity, goToSettingIfDenied, requestId);
    }

    public static boolean canOpenFileChooser(Activity activity) {
        return hasStoragePermission(activity);
    }

    public static void showFileChooserTip(Activity activity, boolean goToSettingIfDenied, int requestId) {
        // Shows no tip itself; it makes the same storage permission request.
        requestStoragePermission(activity, goToSettingIfDenied, requestId);
    }

    /** Finishes every screen of the app. */
    public static void exitApp() {
        exitApp(false);
    }

    public static String getDeviceId(Context context) {
        return getDeviceId2(context);
    }

    /** Maker, model and system version of the device, e.g. "Google Pixel 7,14". */
    public static String getDeviceInfo(Context context) {
        // The context is not used; the values come from android.os.Build.
        return Build.MANUFACTURER + " " + Build.MODEL + "," + Build.VERSION.RELEASE;
    }

    /** Milliseconds as "hours:minutes:seconds", days counted into the hours. */
    public static String formatCountdown(long duration) {
        String[] parts = splitDurationParts(duration);
        // parts[0] is taken as days and parts[1] as hours: the parts "1","03","05","09" give
        // 1*24+3 = 27 and "27:05:09"; the parts "0","07",... give 7, which is padded to "07".
        long hours = Long.parseLong(parts[0]) * 24 + Long.parseLong(parts[1]);
        // Only hours below 10 are padded; minutes and seconds are used as splitDurationParts gives
        // them.
        return (hours < 10 ? "0" + hours : "" + hours) + ":" + parts[2] + ":" + parts[3];
    }

    /** True while the promotion runs (start and end in seconds, see isInTimeRange). */
    public static boolean isPromotionActive(Object startTime, Object endTime, Object promotePrice, long currentTime) {
        // String.valueOf turns a null argument into the text "null" rather than failing.
        return isInTimeRange(String.valueOf(startTime), String.valueOf(endTime), String.valueOf(promotePrice),
                currentTime);
    }

    public static boolean isPromoting(Object startTime, Object endTime, Object promotePrice, long currentTime) {
        return isPromotionActive(startTime, endTime, promotePrice, currentTime);
    }

    /** True while one of the app's screens is in front. */
    public static boolean isForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // May be null, which counts as not in front.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Only the process named after the package is checked, and the first match decides.
            if (info.processName.equals(context.getPackageName())) {
                // Only IMPORTANCE_FOREGROUND counts; any other importance gives false.
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static void share(Activity activity, String title, String desc, String url, String imageUrl) {
        // imageUrl goes before url in this call, and null is passed as the last argument.
        ShareDialogs.showShareDialog(activity, title, desc, imageUrl, url, null);
    }

    /** The phone number with its middle four digits hidden: 138****5678. */
    public static String maskPhone(String phone) {
        // Shorter than 11 characters is returned as given; a longer one keeps everything from
        // index 7, so a 12-character string ends with five visible characters.
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /** The phone number in groups: 138 1234 5678. */
    public static String formatPhone(String phone) {
        // Only exactly 11 characters are grouped; any other length, or null, comes back unchanged.
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7);
    }

    public static boolean isValidMobile(String phone) {
        return isValidPhoneNumber(phone);
    }

    public static boolean isMobile(String phone) {
        return isValidPhoneNumber(phone);
    }

    public static boolean isMobilePhone(String phone) {
        return isValidPhoneNumber(phone);
    }

    public static String getAppDevice(Context context) {
        return getDeviceInfo(context);
    }

    public static float getWindowAlpha(Activity activity) {
        // 1 is fully opaque; the value setWindowAlpha last applied is read back here.
        return activity.getWindow().getAttributes().alpha;
    }

    /** Dims (below 1) or restores the screen behind a pop-up. */
    public static void setWindowAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        // setAttributes is what applies the change; editing the params object alone does not
        // update the window.
        activity.getWindow().setAttributes(params);
    }

    /** Drops the measured screen size (see DisplayUtils). */
    public static void release() {
        DisplayUtils.release();
    }
}

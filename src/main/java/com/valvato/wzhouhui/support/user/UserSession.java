/*
 * All static renames of the inherited AppPreferences calls that the screens use; the class keeps
 * no state of its own. Some names share one stored value: saveToken and setToken both write
 * "token", and getAddressCache and saveAddressCache go through the address-tree calls. Defaults
 * for the raw keys read here are "" for strings and 0 for ints.
 */
package com.valvato.wzhouhui.support.user;

import com.valvato.wzhouhui.logic.storage.AppPreferences;

/**
 * The signed-in user's stored session as the screens read it: the same stored values as
 * {@link AppPreferences} (uid, nickname, store of the QR code, address tree, switches, cached reasons).
 */
public class UserSession extends AppPreferences {

    public static String getUserId() {
        // Reads the same uid that setUserId stores through saveUid.
        return getUid();
    }

    public static void setUserId(String uid) {
        saveUid(uid);
    }

    public static void clear() {
        // Removal of the stored user is done entirely by clearUser.
        clearUser();
    }

    public static void putString(String key, String value) {
        // Writes under the caller's own key through putString2, so the key must match the one its
        // reader uses.
        putString2(key, value);
    }

    public static void putLong(String key, long value) {
        putLong2(key, value);
    }

    public static void saveToken(String token) {
        // Stores under "token". setToken writes the same key, so the last of the two calls wins.
        putString2("token", token);
    }

    public static void setToken(String token) {
        putString2("token", token);
    }

    public static String getOauthFrom() {
        // "" when no oauth source has been stored.
        return getString("oauth_from", "");
    }

    public static int getUserType() {
        // 0 when no user type has been stored.
        return getInt("user_type", 0);
    }

    public static boolean isPushEnabled() {
        // Push is switch 1 and silent mode is switch 2; the setters below write the same switches.
        return isSwitchButton1();
    }

    public static void setPushEnabled(boolean enabled) {
        setSwitchButton1(enabled);
    }

    public static boolean isSilentEnabled() {
        return isSwitchButton2();
    }

    public static void setSilentEnabled(boolean enabled) {
        setSwitchButton2(enabled);
    }

    /** The code sent by SMS is too old to be used. */
    public static boolean isCodeExpired(String code) {
        // What counts as too old is decided entirely by isLoginCodeExpired.
        return isLoginCodeExpired(code);
    }

    /** The store and staff of the scanned QR code, which the user came from. */
    public static void saveStoreInfo(String storeId, String staffId) {
        // The argument order matters: the store goes first and the staff second, as saveQrcode
        // takes them.
        saveQrcode(storeId, staffId);
    }

    public static boolean isFromDownline() {
        // True exactly when isQrcodeValid accepts the stored QR-code data.
        return isQrcodeValid();
    }

    public static String getStoreId() {
        return getQrcodeStore();
    }

    public static String getStaffId() {
        return getQrcodeStaff();
    }

    public static String getAddressCache() {
        return getAddressTree();
    }

    public static void saveAddressCache(String tree) {
        saveAddressTree(tree);
    }

    /** The reasons for cancelling or returning an order, as last loaded ("aftersales.msgBox"). */
    public static String getMsgBoxJson() {
        return getRefundReasons();
    }

    public static void saveMsgBoxJson(String json) {
        setRefundReasons(json);
    }

    public static String getPendingOrderId() {
        return getRefundReasons();
    }

    public static void clearPendingOrderId(String reasons) {
        setRefundReasons(reasons);
    }

    /** The goods the web page asked to open after sign-in. */
    public static void savePendingGoodsId(String goodsId) {
        setWebGoodsId(goodsId);
    }

    /** The page of a promotion to open once. */
    public static String getActivityUrl() {
        return getWebGoodsUrl();
    }

    public static void clearActivityUrl() {
        clearWebGoodsUrl();
    }

    public static void markActivityRead() {
        // Stores true under "activity_read"; nothing here resets it.
        putBoolean2("activity_read", true);
    }

    public static String getInterestListJson() {
        // "" when no interest list has been stored.
        return getString("interest_list", "");
    }

    public static void setInterestListJson(String json) {
        putString2("interest_list", json);
    }

    /** The user chose not to fill in the personal information. */
    public static void skipInfoCollection() {
        // Stores 1 under "key_all_info" to mark the choice.
        putInt2("key_all_info", 1);
    }

    public static void setYwtSuccessUrl(String url) {
        // Paired with setYwtFailUrl; each is kept under its own key.
        putString2("ywt_success_url", url);
    }

    public static void setYwtFailUrl(String url) {
        putString2("ywt_fail_url", url);
    }
}

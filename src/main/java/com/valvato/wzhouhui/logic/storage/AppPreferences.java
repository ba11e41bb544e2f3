/*
 * Stores app settings and session data as key-value pairs in one private SharedPreferences file,
 * exposed through static methods. init must be called before any other method, because every
 * getter and setter goes through the static prefs field that init sets. The put*2 helpers write
 * asynchronously with apply, and the domain methods add timestamps, defaults and per-user keys on
 * top of them. Time checks compare a saved System.currentTimeMillis value with the current clock.
 * The shopping expiry key gets the uid appended while LoginManager reports a logged-in user.
 */
package com.valvato.wzhouhui.logic.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.valvato.wzhouhui.modelPersonal.LoginManager;

import java.util.Calendar;

public class AppPreferences {

	/**
	 * Shared by all static methods; stays null until init runs.
	 */
	private static SharedPreferences prefs;

	public static void init(Context context) {
		prefs = context.getSharedPreferences("wuzhouhui",
				Context.MODE_PRIVATE);
	}

	/**
	 * Removes the six session keys in one edit; keys built as "shopping" plus a uid are separate
	 * entries and are left in place.
	 */
	public static void clearUser(){
		Editor editor = prefs.edit();
		editor.remove("uid");
		editor.remove("token");
		editor.remove("nickname");
		editor.remove("photo");
		editor.remove("phone");
		editor.remove("shopping");
		editor.apply();
	}

	/**
	 * Each put*2 opens its own editor and applies it, so several calls in a row are separate
	 * asynchronous commits rather than one batch.
	 */
	public static void putBoolean2(String key, boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean(key, value).apply();
	}

	public static void putInt2(String key, int value) {
		Editor editor = prefs.edit();
		editor.putInt(key, value).apply();
	}

	public static void putLong2(String key, long value) {
		Editor editor = prefs.edit();
		editor.putLong(key, value).apply();
	}

	public static void putString2(String key, String value) {
		Editor editor = prefs.edit();
		editor.putString(key, value).apply();
	}

	public static boolean getBoolean(String key, boolean def) {
		return prefs.getBoolean(key, def);
	}

	public static int getInt(String key, int def) {
		return prefs.getInt(key, def);
	}

	public static long getLong(String key, long def) {
		return prefs.getLong(key, def);
	}

	public static String getString(String key, String def) {
        return prefs.getString(key, def);
    }


	/**
	 * 保存二维码
	 */
	public static void saveQrcode(String storeId, String staffId) {
		// The timestamp is written even when both ids are empty, so any call restarts the 24-hour
		// window.
		putLong2("qrcode_time", System.currentTimeMillis());

		// Null or empty ids are stored as "", matching the "" default that the getters return when
		// nothing was saved.
		if (TextUtils.isEmpty(storeId)) {
			storeId = "";
		}
		putString2("qrcode_store", storeId);

		if (TextUtils.isEmpty(staffId)) {
			staffId = "";
		}
		putString2("qrcode_staff", staffId);
	}

	/**
	 * 判断二维码是否过期(24小时)
	 */
	public static boolean isQrcodeValid() {
		long time = getLong("qrcode_time", 0);
		// 24*60*60*1000 = 86,400,000 ms. With no saved time, the default 0 makes the difference
		// the whole epoch, so the check returns false.
		if (System.currentTimeMillis() - time < 24 * 60 * 60 * 1000L) {
			return true;
		}
		return false;
	}

	public static String getQrcodeStore() {
		return getString("qrcode_store", "");
	}

	public static String getQrcodeStaff() {
		return getString("qrcode_staff", "");
	}

	public static void saveAddressTree(String tree) {
		putString2("address.tree", tree);
	}

	public static String getAddressTree() {
		// The null default tells callers that no tree has been cached yet.
		return getString("address.tree", null);
	}

	public static void saveAddressTreeVersion(String version) {
		putString2("address.tree.version", version);
	}

	public static String getAddressTreeVersion() {
		return getString("address.tree.version", null);
	}

	/**
	 * The code itself becomes a key whose value is the save time, so each code keeps its own
	 * timestamp.
	 */
	public static void saveLoginCode(String loginCode) {
		putString2("loginCode", loginCode);
		putLong2(loginCode, System.currentTimeMillis());
	}

	public static boolean isLoginCodeExpired(String loginCode) {
		// Defaulting to now makes a code that was never saved count as fresh, not expired.
		long time = getLong(loginCode, System.currentTimeMillis());

		// 2*60*1000 = 120,000 ms; a code saved at time t is expired only once now is past t +
		// 120,000.
		if (System.currentTimeMillis() - time > 2 * 60 * 1000L) {
			return true;
		}

		return false;
	}

	public static int incrementStartupCount() {
		// Read, add one, write back. A missing count starts at 0, so the first call returns 1.
		int count = getInt("startup_count", 0) + 1;
		putInt2("startup_count", count);
		return count;
	}

	public static int incrementPaysucCount() {
		int count = getInt("paysuc_count", 0) + 1;
		putInt2("paysuc_count", count);
		return count;
	}

	public static void saveUserInfo(String nickname, String photo, String phone) {
		putString2("nickname", nickname);
		putString2("photo", photo);
		putString2("phone", phone);
	}

	public static String getNickname() {
		return getString("nickname", "示例商城");
	}

	public static String getUid() {
		// "0" is returned when no uid has been saved.
		return getString("uid", "0");
	}

	public static void saveUid(String uid) {
		putString2("uid", uid);
	}

	public static void setSwitchButton1(boolean b) {
		putBoolean2("swithbutton1", b);
	}

	public static boolean isSwitchButton1() {
		return getBoolean("swithbutton1", true);
	}

	public static void setSwitchButton2(boolean b) {
		putBoolean2("swithbutton2", b);
	}

	public static boolean isSwitchButton2() {
		return getBoolean("swithbutton2", true);
	}

	/**
	 * 设置商城到期时间
	 * @param expires 秒
	 */
	public static void setShoppingExpiresIn(int expires) {
		// expires is in seconds; for example 3600 stores now plus 3,600,000 ms as an
		// epoch-millisecond expiry.
		Calendar cl = Calendar.getInstance();
		cl.setTimeInMillis(System.currentTimeMillis());
		cl.add(Calendar.SECOND, expires);
		long date = cl.getTimeInMillis();

		// Logged in with uid "42", the key is "shopping42"; otherwise the shared "shopping" key is
		// used.
		if (LoginManager.getInstance().isLoggedIn()) {
			StringBuilder key = new StringBuilder("shopping" + getUid()).append("");
			putLong2(key.toString().trim(), date);
		}else {
			StringBuilder key = new StringBuilder("shopping").append("");
			putLong2(key.toString().trim(), date);
		}

	}

	public static void setShoppingTime(long date) {
		// Does nothing when no user is logged in.
		if (LoginManager.getInstance().isLoggedIn()) {
			StringBuilder key = new StringBuilder("shopping" + getUid()).append("");
			putLong2(key.toString().trim(), date);
		}
	}

	public static long getShoppingTime() {
		if (LoginManager.getInstance().isLoggedIn()) {
			StringBuilder key = new StringBuilder("shopping" + getUid()).append("");
			// -1 means no expiry has been stored under this key.
			return getLong(key.toString().trim(), -1);
		}
		StringBuilder key = new StringBuilder("shopping").append("");
		return getLong(key.toString().trim(), -1);
	}


	public static long getDefaultShoppingTime() {
		// Always reads the shared "shopping" key, whatever the login state.
		StringBuilder key = new StringBuilder("shopping").append("");
		return getLong(key.toString().trim(), -1);
	}

	//退货原因
	public static void setRefundReasons(String reasons){
		putString2("refund_reasons",reasons);
	}

	public static String getRefundReasons(){
		return getString("refund_reasons","");
	}

	public static void setWebGoodsId(String goodsId){
		putString2("web_goodsid",goodsId);
	}

	public static String getWebGoodsId(){
		return getString("web_goodsid","");
	}

	public static void clearWebGoodsId(){
		// After removal, getWebGoodsId returns "" again.
		prefs.edit().remove("web_goodsid").apply();
	}

	public static void setWebGoodsUrl(String url){
		putString2("web_goodsurl",url);
	}

	public static String getWebGoodsUrl(){
		return getString("web_goodsurl","");
	}

	public static void clearWebGoodsUrl(){
		prefs.edit().remove("web_goodsurl").apply();
	}

}

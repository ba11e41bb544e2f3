/*
 * Application subclass that stores itself in a static field on create, sets debug flags from the
 * manifest's debuggable bit, and starts SyncManager. It also provides a static key-value cache
 * kept in memory and copied to SharedPrefsHelper's preferences for String, Integer, Long, Float
 * and Boolean values. Reads fall back to the preferences when the memory map holds no value, so
 * these types survive a process restart.
 */
package com.yj.www.frameworks.app;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.yj.www.frameworks.config.DebugConfig;
import com.yj.www.frameworks.sync.SyncManager;
import com.yj.www.frameworks.util.Logger;
import com.yj.www.frameworks.util.SharedPrefsHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 继承自{@link Application}，提供和应用程序生命周期相关的作用域的方法
 * 
 */
public class BaseAppContext extends Application {
	public static Application instance;
	protected static Logger log = new Logger("AppContext");

	private static Map<String,Object> runtimeCache = new HashMap<String,Object>();

	public static Application getApplication() {
		return instance;
	}

	/**
	 * The instance is stored before init and the sync start, so code run by either can already
	 * call getApplication.
	 */
	public static void setInstance(Application app) {
		instance = app;
		init(instance);
		SyncManager.getInstance().start();
	}

	@SuppressWarnings("unchecked")
	public static <T> T getFromRuntimeCache(String key) {
		Object ret = runtimeCache.get(key);
		// A null from the map covers both a missing key and a key stored as null; either way the
		// stored preference is returned if one exists.
		if (ret == null && SharedPrefsHelper.getPreferences().contains(key)) {
			// getAll builds a map of every preference on each fallback read.
			return (T) SharedPrefsHelper.getPreferences().getAll().get(key);
		} else {
			return (T) ret;
		}
	}

	/**
	 * Values of other types stay only in memory and are lost with the process. A null value
	 * removes the stored preference but leaves a null entry in the map.
	 */
	public static <T> void putRuntimeCache(String key, T value) {
		runtimeCache.put(key, value);
		
		// 持久化支持基本类型
		if(value instanceof String) {
			SharedPrefsHelper.getPreferences().edit().putString(key, (String)value).apply();
		} else if(value instanceof Integer) {
			SharedPrefsHelper.getPreferences().edit().putInt(key, (Integer)value).apply();
		} else if(value instanceof Long) {
			SharedPrefsHelper.getPreferences().edit().putLong(key, (Long)value).apply();
		} else if(value instanceof Float) {
			SharedPrefsHelper.getPreferences().edit().putFloat(key, (Float)value).apply();
		} else if(value instanceof Boolean) {
			SharedPrefsHelper.getPreferences().edit().putBoolean(key, (Boolean)value).apply();
		} else if(value == null) {
			SharedPrefsHelper.getPreferences().edit().remove(key).apply();
		}
	}

	public static void removeRuntimeCache(String key) {
		if (containsRuntimeCache(key)) {
			runtimeCache.remove(key);
		}
		
		// 删除持久化记录
		if(SharedPrefsHelper.getPreferences().contains(key)) {
			SharedPrefsHelper.getPreferences().edit().remove(key).apply();
		}
	}

	public static boolean containsRuntimeCache(String key) {
		return runtimeCache.containsKey(key);
	}

	public static void clearAllRuntimeCache() {
		runtimeCache.clear();
		
		// clear removes every key in this preferences file, including keys written by other code.
		SharedPrefsHelper.getPreferences().edit().clear().apply();
	}

	// 是否是调试模式
	public static boolean DEBUG;

	@Override
	public void onCreate() {
		super.onCreate();
		setInstance(this);
	}

	private static void init(Application app) {
		// DEBUG is true only when the debuggable flag is set in the application info.
		DEBUG = (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE;
		// Debug builds get a fixed nonzero mask; other builds get zero.
		DebugConfig.debugFlags = DEBUG ? 1118480 : 0;
	}
}

/*
 * A lazily created singleton that returns the path of the app's cache folder. It prefers external
 * storage, falls back to the internal cache, and creates the folder if it is missing.
 */
package com.valvato.wzhouhui.support.utils;

import com.valvato.wzhouhui.AppContext;

import java.io.File;

/**
 * 应用的缓存目录（外部缓存目录，没有时用内部缓存目录）
 */
public class CacheDirManager {
    private static CacheDirManager instance;

    public static synchronized CacheDirManager getInstance() {
        if (instance == null) {
            instance = new CacheDirManager();
        }
        return instance;
    }

    public String getCacheDirPath() {
        // getExternalCacheDir returns null when external storage is not available, which is why
        // the internal cache is used as a fallback.
        File dir = AppContext.getContext().getExternalCacheDir();
        if (dir == null) {
            dir = AppContext.getContext().getCacheDir();
        }
        // mkdirs runs only when the folder is missing; its result is not checked, so the path is
        // returned even if creation fails.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}

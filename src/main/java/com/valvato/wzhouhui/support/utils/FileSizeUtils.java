/*
 * Static renames over the cache-size helpers inherited from CacheSizeUtils. Their results and any
 * exception they throw pass straight through to the caller.
 */
package com.valvato.wzhouhui.support.utils;

import android.content.Context;

import com.valvato.wzhouhui.logic.util.CacheSizeUtils;

import java.io.File;

/**
 * The settings screen's names for the cache sizes of {@link CacheSizeUtils}.
 */
public class FileSizeUtils extends CacheSizeUtils {

    /** Size of the app's cache folders, as text such as "1.50MB". */
    public static String getTotalCacheSize(Context context) throws Exception {
        return getFormattedCacheSize(context);
    }

    /** Bytes in the folder and its subfolders. */
    public static long getFolderSize(File dir) throws Exception {
        // The whole sum, including what counts and how deep it goes, is done by calculateDirSize.
        return calculateDirSize(dir);
    }
}

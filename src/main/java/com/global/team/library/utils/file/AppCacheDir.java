/*
 * Builds paths inside the "tlib" folder of the app's cache directory, taking the context from
 * BasicApplication on first use.
 */
package com.global.team.library.utils.file;

import android.content.Context;

import com.global.team.library.base.BasicApplication;

import java.io.File;

/**
 * The library's folders in the app's private cache: the hot patch file is kept here.
 */
public class AppCacheDir {
    private static AppCacheDir instance;
    private final File root;

    private AppCacheDir(Context context) {
        root = new File(context.getCacheDir(), "tlib");
    }

    public static synchronized AppCacheDir getInstance() {
        if (instance == null) {
            instance = new AppCacheDir(BasicApplication.getInstance());
        }
        return instance;
    }

    public File getPatchFile() {
        // Only the path is built: neither the "patch" folder nor the file is created here, so a
        // writer must create the parent first.
        return new File(new File(root, "patch"), "patch.jar");
    }
}

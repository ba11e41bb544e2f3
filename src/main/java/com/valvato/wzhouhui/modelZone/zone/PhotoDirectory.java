/*
 * Gives the folder for processed pictures, created when it is asked for.
 */
package com.valvato.wzhouhui.modelZone.zone;

import com.valvato.wzhouhui.AppContext;

import java.io.File;

/**
 * 晒图处理后的图片存放目录（应用的外部图片目录，没有时用内部目录），用到时建立
 */
public class PhotoDirectory {
    private static PhotoDirectory instance;

    public static synchronized PhotoDirectory getInstance() {
        if (instance == null) {
            instance = new PhotoDirectory();
        }
        return instance;
    }

    public String getDirectory() {
        // getExternalFilesDir returns null when external storage is not available; the app's
        // internal files folder is used instead.
        File base = AppContext.getContext().getExternalFilesDir("zone");
        if (base == null) {
            base = new File(AppContext.getContext().getFilesDir(), "zone");
        }
        // The folder is created on any call that finds it missing.
        if (!base.exists()) {
            base.mkdirs();
        }
        return base.getAbsolutePath();
    }
}

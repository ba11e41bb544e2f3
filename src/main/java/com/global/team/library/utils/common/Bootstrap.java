package com.global.team.library.utils.common;

import com.global.team.library.utils.file.AppCacheDir;

import java.io.File;

/**
 * First step of the library's start: makes the folders it keeps files in.
 */
public class Bootstrap {
    private static Bootstrap instance;

    public static synchronized Bootstrap getInstance() {
        if (instance == null) {
            instance = new Bootstrap();
        }
        return instance;
    }

    public void init() {
        File patchDir = AppCacheDir.getInstance().getPatchFile().getParentFile();
        if (!patchDir.exists() && !patchDir.mkdirs()) {
            Logger.log("Bootstrap can't make " + patchDir);
        }
    }
}

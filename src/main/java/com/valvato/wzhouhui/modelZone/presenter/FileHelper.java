/*
 * A lazily created shared helper that makes sure a directory exists.
 */
package com.valvato.wzhouhui.modelZone.presenter;

import java.io.File;

/**
 * 文件夹的建立
 */
public class FileHelper {
    private static FileHelper instance;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized FileHelper getInstance() {
        if (instance == null) {
            instance = new FileHelper();
        }
        return instance;
    }

    /** Creates the directory and its missing parents; true when it exists afterwards. */
    public boolean createDir(File dir) {
        // mkdirs is tried only when nothing exists at the path; a file already at the path also
        // returns true.
        return dir.exists() || dir.mkdirs();
    }
}

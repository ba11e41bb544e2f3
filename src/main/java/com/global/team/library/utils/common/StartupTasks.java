package com.global.team.library.utils.common;

import com.global.team.library.base.BasicApplication;

import java.io.File;

/**
 * Work done once at each start, off the main thread: photos that CameraView saved under its own
 * name (the capture time, in the app's files folder) and that are older than a day are deleted.
 */
public class StartupTasks {
    private static final long MAX_AGE = 24L * 60 * 60 * 1000;

    public static void run() {
        final BasicApplication application = BasicApplication.getInstance();
        if (application == null) {
            return;
        }
        final File dir = application.getFilesDir();
        TaskExecutor.getInstance().execute(new BackgroundTask() {
            @Override public void doInBackground() {
                File[] files = dir.listFiles();
                if (files == null) {
                    return;
                }
                long now = System.currentTimeMillis();
                for (File file : files) {
                    if (file.getName().matches("\\d+\\.jpg") && now - file.lastModified() > MAX_AGE) {
                        file.delete();
                    }
                }
            }
        });
    }
}

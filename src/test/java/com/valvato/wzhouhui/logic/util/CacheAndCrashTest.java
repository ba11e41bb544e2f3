/*
 * Checks the cache-size helpers used by the settings screen and the crash handler's report file.
 * The size test writes known byte counts into AppConfig.storageDir and the external cache folder,
 * then reads the totals back through FileSizeUtils and CacheSizeUtils. The crash test calls
 * CrashHandler directly under a SecurityManager that turns the process exit into an exception,
 * then reads the report the handler wrote before exiting.
 */
package com.valvato.wzhouhui.logic.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.global.team.library.utils.common.FileUtils;
import com.valvato.wzhouhui.logic.config.AppConfig;
import com.valvato.wzhouhui.support.config.AppPaths;
import com.valvato.wzhouhui.support.utils.FileSizeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;

/** The app's cache folders: their size and clearing as the settings screen does them; crash capture into them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CacheAndCrashTest {

    /**
     * Writes a file of the given number of zero bytes and creates any missing parent folders
     * first.
     */
    private static void write(File file, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[bytes]);
        out.close();
    }

    @Test
    public void reportsTheCacheSizeAndClearsItAsTheSettingsScreenDoes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Starts from an empty AppPaths.cacheDir so that files left by earlier runs cannot change
        // the totals.
        FileUtils.delete(AppPaths.cacheDir);
        write(new File(AppConfig.storageDir, "a.jpg"), 2048);
        write(new File(new File(AppConfig.storageDir, "img"), "b.jpg"), 1024);
        write(new File(context.getExternalCacheDir(), "c.tmp"), 1024);

        // 2048 + 1024 + 1024 = 4096 bytes is shown as "4.00KB", so the total covers the storage
        // folder and the external cache folder, while the storage folder alone counts 3072 bytes,
        // including its img subfolder.
        assertEquals("4.00KB", FileSizeUtils.getTotalCacheSize(context));
        assertEquals(3072, FileSizeUtils.getFolderSize(AppConfig.storageDir));

        // After AppPaths.cacheDir is deleted, only the 1024-byte file in the external cache is
        // left, so the formatted total drops to "1.00KB".
        FileUtils.delete(AppPaths.cacheDir);
        assertEquals("1.00KB", CacheSizeUtils.getFormattedCacheSize(context));
        assertEquals(0, FileSizeUtils.getFolderSize(AppPaths.cacheDir));
        // 1.5 × 1024 × 1024 bytes gives "1.50MB": 1024-based units with two decimals.
        assertEquals("1.50MB", CacheSizeUtils.formatSize(1.5 * 1024 * 1024));
    }

    @Test
    public void anUncaughtExceptionIsWrittenToADebugFileBeforeTheProcessEnds() throws Exception {
        // checkExit throws so that the handler's exit call comes back to the test instead of
        // ending the JVM, and the empty checkPermission lets everything else through, including
        // the report write. The previous manager is restored in finally even if the assert fails.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("boom 42"));
            fail("the process should end");
        } catch (SecurityException expected) {
            // The handler must end the process with status 0.
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // Exactly one file starting with wzhDebug_ is expected in the storage folder, and its text
        // must begin with the exception's class name and message.
        File[] reports = AppConfig.storageDir.listFiles((dir, name) -> name.startsWith("wzhDebug_"));
        assertEquals(1, reports.length);
        String text = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.startsWith("java.lang.IllegalStateException: boom 42"));
    }
}

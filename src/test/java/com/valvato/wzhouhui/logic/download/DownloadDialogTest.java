/*
 * Checks the download dialog and the install step against a local ShopServer. The first test asks
 * server.info for the update offer and rewrites its appUrl onto the shop's host name. It then
 * expects DownloadDialog to save the file, report success by toast and start an installer whose
 * content URI resolves to a file of the saved size. The other tests cover
 * HeadActSection.installApk on its own and a download of a file the server does not have. size()
 * reads the size column through the app's content resolver, as the installer would read the URI.
 */
package com.valvato.wzhouhui.logic.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.RequestHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/** Downloading the offered version: the server's download address, named on the shop's host, reaches the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadDialogTest {

    private ShopServer server;

    @Before
    public void startServer() throws Exception {
        server = ShopServer.start(0);
        System.setProperty("wzh.api.base", server.baseUrl());
        // Downloads and the install test's file are written under external storage, so it must
        // report as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider keeps each authority's folders for the process; each test has its own storage folder.
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                android.support.v4.content.FileProvider.class, "sCache")).clear();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("wzh.api.base");
    }

    /**
     * Polls every 20 ms for up to 10 seconds, idling the main looper so posted callbacks run, then
     * idles once more and asserts the condition.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void downloadsTheOfferedPackageAndHandsItToTheInstaller() throws Exception {
        // info stays null until onSuccess stores the raw body. onComplete does nothing, so a
        // failed request ends as a timeout in waitFor.
        final String[] info = new String[1];
        RequestHelper.requestWithParams(1, "server.info", new HashMap<String, Object>(),
                new RequestHelper.ResponseListener() {
                    @Override
                    public void onSuccess(int requestCode, Object extra, String response) {
                        info[0] = response;
                    }

                    @Override
                    public void onComplete(int requestCode, Object extra) {
                    }
                });
        waitFor(() -> info[0] != null);
        // The offer is read from data.update, and upgrade equal to 1 means the server offers a
        // newer version, which the rest of the test relies on.
        JSONObject update = new JSONObject(info[0]).getJSONObject("data").getJSONObject("update");
        assertEquals(1, update.getInt("upgrade"));
        String path = new java.net.URL(update.getString("appUrl")).getPath();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] saved = new String[1];
        new DownloadDialog(activity).showDownload("http://www.shop.example" + path, false,
                new DownloadCallback() {
                    @Override
                    public void onDownloaded(String apkPath) {
                        saved[0] = apkPath;
                    }
                });
        // The callback and the toast may arrive in different looper rounds, so the wait needs both
        // before any assertion.
        waitFor(() -> saved[0] != null && ShadowToast.getLatestToast() != null);

        String body = new String(Files.readAllBytes(new File(saved[0]).toPath()), StandardCharsets.UTF_8);
        assertEquals("stand-in package of version " + update.getString("verName"), body);
        assertEquals(activity.getString(R.string.downsuccess), ShadowToast.getTextOfLatestToast());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Comparing the size the provider reports with the file on disk shows the URI resolves to
        // the downloaded file itself.
        assertEquals(new File(saved[0]).length(), size(install.getData()));
    }

    /** The size of the file the installer reaches through the URI. */
    private static long size(android.net.Uri uri) {
        // A null projection asks for every column. The first row must exist, and its
        // OpenableColumns.SIZE value is returned. The cursor is closed in finally even when the
        // assertion fails.
        android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        try {
            assertTrue(c.moveToFirst());
            return c.getLong(c.getColumnIndexOrThrow(android.provider.OpenableColumns.SIZE));
        } finally {
            c.close();
        }
    }

    @Test
    public void theInstallerIsGivenAContentUriItMayRead() throws Exception {
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/update.apk");
        apk.getParentFile().mkdirs();
        // "package" is 7 bytes in UTF-8, which is the size asserted through the URI below.
        Files.write(apk.toPath(), "package".getBytes(StandardCharsets.UTF_8));
        HeadActSection.installApk(RuntimeEnvironment.getApplication(), apk.getAbsolutePath());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("content", install.getData().getScheme());
        // Without the read grant flag, the activity receiving the intent could not open the
        // content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(7, size(install.getData()));
    }

    @Test
    public void aMissingPackageShowsTheFailureAndInstallsNothing() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] saved = new boolean[1];
        // The server has no none.apk, so this download fails.
        new DownloadDialog(activity).showDownload("http://www.shop.example/download/none.apk", false,
                new DownloadCallback() {
                    @Override
                    public void onDownloaded(String apkPath) {
                        saved[0] = true;
                    }
                });
        // Only the toast is awaited, because onDownloaded must never fire in this case.
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(activity.getString(R.string.downfailure), ShadowToast.getTextOfLatestToast());
        assertFalse(saved[0]);
        // A null next started activity shows that no installer was launched.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}

/*
 * Drives the network-change receiver and the update checker against a local ShopServer under
 * Robolectric. Setup starts the server, points the property wzh.api.base at its URL, reports
 * external storage as mounted and registers a fresh activity with ActivityStack. Teardown undoes
 * each of these steps. The first test flips the shadowed active network so the receiver shows and
 * then closes its offline prompt, which starts a version check. The second test calls the
 * checker's listener and download directly. Background work is awaited by polling while the main
 * looper is idled, so callbacks posted from other threads still run.
 */
package com.valvato.wzhouhui.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.ActivityStack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/** The network-state receiver and the version check it starts; the check's download of the new version. */
@RunWith(RobolectricTestRunner.class)
public class NetworkAndUpdateTest {

    private ShopServer server;
    private Activity activity;

    @Before
    public void start() throws Exception {
        server = ShopServer.start(0);
        System.setProperty("wzh.api.base", server.baseUrl());
        // The second test reads its download back from the external Download folder, so storage
        // must be reported as mounted before anything runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityStack.addActivity(activity);
    }

    @After
    public void stop() {
        // The activity is taken off ActivityStack again, so each test leaves the stack as it found
        // it.
        ActivityStack.removeActivity(activity);
        server.stop();
        System.clearProperty("wzh.api.base");
    }

    /**
     * Polls the condition every 20 ms for at most 10 seconds and idles the main looper each round
     * so posted callbacks run. After the loop it idles once more and asserts, so a timeout fails
     * the test instead of passing silently.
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

    /**
     * The shadowed ConnectivityManager reports no connection when its active network info is null.
     * Passing true installs a connected Wi-Fi network instead.
     */
    private void setConnected(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void offlineShowsOnePromptAndOnlineClosesItAndOffersTheNewVersion() throws Exception {
        ServerNetWorkReceiver receiver = new ServerNetWorkReceiver();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        setConnected(false);
        // The same broadcast is delivered twice while offline, and exactly one dialog must then be
        // shown, so a repeated offline event must not stack a second prompt.
        receiver.onReceive(RuntimeEnvironment.getApplication(), change);
        receiver.onReceive(RuntimeEnvironment.getApplication(), change);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        setConnected(true);
        receiver.onReceive(RuntimeEnvironment.getApplication(), change);
        // Going online must dismiss this same prompt object, and that is checked before any
        // waiting.
        assertFalse(prompt.isShowing());
        // the version check runs against the server, which offers a newer version
        waitFor(() -> ShadowDialog.getLatestDialog() != prompt);
        // The wait ends when a dialog other than the prompt is the latest one, and that dialog's
        // tv_msg text must not be empty.
        Dialog offer = ShadowDialog.getLatestDialog();
        TextView message = (TextView) offer.findViewById(R.id.tv_msg);
        assertTrue(message.getText().length() > 0);
    }

    @Test
    public void theFoundVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // found holds hasUpdate as text, the download URL and the version name. On a failed check
        // found[0] becomes "failed", so it is null only while the check is still running.
        final String[] found = new String[3];
        final UpdateChecker checker = new UpdateChecker();
        checker.setUpdateListener(new UpdateChecker.UpdateListener() {
            @Override
            public void onCheckStart() {
            }

            @Override
            public void onUpdateFound(boolean hasUpdate, boolean forceUpdate, String downloadUrl,
                                      String versionName, String updateMessage) {
                found[0] = String.valueOf(hasUpdate);
                found[1] = downloadUrl;
                found[2] = versionName;
            }

            @Override
            public void onCheckFailed() {
                found[0] = "failed";
            }
        });
        checker.checkUpdate(activity);
        waitFor(() -> found[0] != null);
        assertEquals("true", found[0]);

        // The file is saved in the external Download folder under the package name plus .apk, and
        // the test then waits for the installer activity to start.
        checker.downloadApk(activity, found[1], false);
        File apk = new File(new File(Environment.getExternalStorageDirectory(), "Download"),
                activity.getPackageName() + ".apk");
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The installer receives a content URI on the app's file provider authority, where
        // download/ maps to that folder, rather than a file path.
        assertEquals("content://com.valvato.wzhouhui.fileprovider/download/" + apk.getName(), install.getData().toString());
        assertNotNull(found[2]);
        // The saved file's text names the version the check found, which ties the downloaded bytes
        // to the offered version.
        assertEquals("stand-in package of version " + found[2],
                new String(java.nio.file.Files.readAllBytes(apk.toPath()), "UTF-8"));
    }
}

/*
 * Asks the server for a patch address and stores the download at getPatchFile. applyHotFix records
 * the application context and sends the request with code 1; onSuccess reads the address and
 * starts a thread that downloads to a side file, then renames it into place. applyHotFix must run
 * first, since onSuccess does nothing while context is null.
 */
package com.valvato.wzhouhui.logic.hotfix;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.valvato.wzhouhui.logic.api.ApiUrls;
import com.valvato.wzhouhui.logic.config.ApiPaths;
import com.valvato.wzhouhui.logic.util.Logger;
import com.valvato.wzhouhui.logic.util.RequestHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Fetches the hot patch the server offers ("patch.get") into the file the application loads its patch
 * from at the next start (cache/tlib/patch/patch.jar).
 */
public class HotFixManager implements RequestHelper.ResponseListener {

    private static HotFixManager instance;
    /**
     * Set by applyHotFix and read by onSuccess; the application context is kept, not the activity.
     */
    private Context context;

    public static synchronized HotFixManager getInstance() {
        if (instance == null) {
            instance = new HotFixManager();
        }
        return instance;
    }

    public File getPatchFile(Context context) {
        return new File(new File(new File(context.getCacheDir(), "tlib"), "patch"), "patch.jar");
    }

    public void applyHotFix(Activity activity) {
        context = activity.getApplicationContext();
        RequestHelper.requestWithParams(1, ApiPaths.patchGet, new HashMap<String, Object>(), this);
    }

    @Override
    public void onSuccess(int requestCode, Object extra, String response) {
        try {
            JSONObject data = new JSONObject(response).optJSONObject("data");
            // Takes data.patchUrl if present, else data.url, else an empty string; empty or
            // missing data ends the call with nothing downloaded.
            final String url = data == null ? null : data.optString("patchUrl", data.optString("url"));
            if (TextUtils.isEmpty(url) || context == null) {
                return;
            }
            final File target = getPatchFile(context);
            // The download runs on its own thread, as Android does not allow network reads on the
            // main thread and the callback's thread is not fixed here.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    download(url, target);
                }
            }).start();
        } catch (Exception e) {
            Logger.log("hotfix", "patch info not read: " + e);
        }
    }

    @Override
    public void onFailure2(int requestCode, Object extra, String response) {
        Logger.log("hotfix", "patch.get failed: " + response);
    }

    @Override
    public void onComplete(int requestCode, Object extra) {
    }

    private void download(String url, File target) {
        HttpURLConnection conn = null;
        try {
            // The patch address is put on the API base like every other request.
            conn = (HttpURLConnection) new URL(ApiUrls.resolve(url)).openConnection();
            // Any status other than 200 ends the download with no file written.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            target.getParentFile().mkdirs();
            // Writing to a side file first means the patch path receives the file only after it
            // was read to its end.
            File part = new File(target.getPath() + ".part");
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
            part.renameTo(target);
        } catch (Exception e) {
            Logger.log("hotfix", "patch download failed: " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}

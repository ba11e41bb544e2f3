/*
 * Maps each advert URL to a fixed file in an "adv" folder under the internal cache. It answers
 * from that file when it already has content, and otherwise downloads it. The download goes into a
 * ".part" file that is renamed to the final name only when it is non-empty. Any failure deletes
 * the partial file, so a later call starts over.
 */
package com.valvato.wzhouhui.support.util;

import android.content.Context;
import android.text.TextUtils;

import com.valvato.wzhouhui.logic.util.HttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import cz.msebera.android.httpclient.Header;

/**
 * Downloads the start advert images into the app's cache, so the ad page shows a local file. An
 * image already in the cache is handed back at once.
 */
public class AdvImageLoader {

    public interface AdvImageCallback {
        /** @param path the local file of the image */
        void onSuccess(String path);

        void onFailure();
    }

    public static void load(Context context, String url, final AdvImageCallback callback) {
        // An empty or null URL fails at once, without touching the disk or the network.
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        File dir = new File(context.getCacheDir(), "adv");
        dir.mkdirs();
        // The name is the hex of String.hashCode, so the same URL gets the same file on every
        // launch; a hash of 255 gives "ff.img".
        final File target = new File(dir, Integer.toHexString(url.hashCode()) + ".img");
        // length() is 0 for a missing file, so this one check covers both "absent" and "empty".
        if (target.length() > 0) {
            if (callback != null) {
                callback.onSuccess(target.getAbsolutePath());
            }
            return;
        }
        // Downloading beside the target means an interrupted download never looks like a cached
        // image.
        final File part = new File(dir, target.getName() + ".part");
        HttpClient.get(url, new FileAsyncHttpResponseHandler(part) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                // If the body is empty or the rename fails, the failure path runs, which deletes
                // the partial file and reports failure.
                if (file.length() > 0 && file.renameTo(target)) {
                    if (callback != null) {
                        callback.onSuccess(target.getAbsolutePath());
                    }
                } else {
                    onFailure(statusCode, headers, null, file);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // Deleting the partial file keeps a broken download from being picked up by the
                // next attempt.
                file.delete();
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }
}

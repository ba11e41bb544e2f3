/*
 * Downloads an APK over HTTP into the shared Download folder and starts installing it. download
 * blocks its caller, so it runs on a worker thread. It streams the body in 50 KB chunks, reports a
 * percent to a ProgressListener, and checks a static cancel flag between chunks. cancelDownload
 * sets that flag from another thread, and the method is synchronized, so only one download runs at
 * a time.
 */
package com.valvato.wzhouhui.logic.download;

import android.content.Context;
import android.os.Environment;

import com.maa.android.agent.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.ApacheHttpClientInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

@Instrumented
public class ApkDownloader {

	/**
	 * Shared by all callers. download resets it, cancelDownload sets it, and DownloadDialog reads
	 * it to tell a cancel from a failure.
	 */
	private static boolean cancelled;

	public static void cancelDownload() {

		cancelled = true;
	}

	public static boolean isCancelled() {

		return cancelled;
	}

	/**
	 * Returns true only after a complete, uncancelled download. It returns false when storage is
	 * not mounted, the status is not 200, the length is 0, the user cancels, or any exception
	 * occurs.
	 */
	public synchronized static boolean download(Context context, String apkURL,ProgressListener listener, DownloadCallback downloadCallback) {

		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			return false;
		// The flag is reset before the request, so a cancel left over from an earlier run does not
		// stop this one. A cancel made before this line is also lost.
		cancelled = false;
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "Download");

		if (!file.exists())
			file.mkdirs();

        FileOutputStream outs = null;
        InputStream ins = null;
		try {
            HttpClient httpClient = new DefaultHttpClient();
            // Both the connect wait and each socket read are capped at 8 seconds. A stalled stream
            // throws, and the catch returns false.
            final int timeoutConnection = 8000;
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeoutConnection);
            final int timeoutSocket = 8000;
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeoutSocket);
            // The given URL passes through ApiUrls.resolve before the request is built.
            HttpGet httpGet = new HttpGet(com.valvato.wzhouhui.logic.api.ApiUrls.resolve(apkURL));
            HttpResponse response;
            if (!(httpClient instanceof HttpClient)) {
                if (!(httpClient instanceof HttpClient)) {
                    response = httpClient.execute(httpGet);
                } else {
                    response = NBSInstrumentation.execute(httpClient, httpGet);
                }
            } else {
                response = ApacheHttpClientInstrumentation.execute(httpClient, httpGet);
            }
            int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
                ins = response.getEntity().getContent();
				long max = response.getEntity().getContentLength();
				float finished = 0;
				if (max == 0) {
					return false;
				}
				String apkName = context.getPackageName() + ".apk";
				File apkFile = new File(file, apkName);
				// The file name is the package name plus ".apk", so each run replaces the previous
				// download.
				apkFile.delete();
				apkFile.createNewFile();
				outs = new FileOutputStream(apkFile);
				byte[] buffer = new byte[1024 * 50];
				int readsize = 0;
				// The flag is checked before each blocking read and again after it, so a chunk
				// read after a cancel is never written. Example: max 204800, first 51200-byte
				// chunk gives round(100*51200/204800) = 25.
				while (!cancelled && (readsize = ins.read(buffer)) != -1) {
					if (cancelled)
						break;
					outs.write(buffer, 0, readsize);
					outs.flush();
					finished += readsize;
					if (null != listener)
						listener.onProgress(Math.round(100.0F * finished / max));
				}
                String apkPath = apkFile.getAbsolutePath();
				if (!cancelled) {
					if (apkPath.toLowerCase().endsWith(".apk")) {
                        Thread.sleep(200);
                        // Install is requested before onDownloaded runs, and both happen on this
                        // download thread.
                        HeadActSection.installApk(context, apkPath);
					}
					if (downloadCallback != null)
						downloadCallback.onDownloaded(apkFile.getAbsolutePath());
					return true;
				} else {
                    // Cancelled: drop the connection and the partial file
                    httpGet.abort();
                    httpClient.getConnectionManager().shutdown();
                    httpClient.getConnectionManager().closeExpiredConnections();
                    File loadingFile=new File(apkPath);
                    if (loadingFile.exists()) {
                        loadingFile.delete();
                    }
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception ex) {
            ex.printStackTrace();
            return false;
		} finally {
			// Both streams are closed on every exit path, including the early returns inside try.
			try {
				if (outs != null) {
					outs.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (ins != null) {
					ins.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
            System.gc();
		}
	}
}

/*
 * Receives the absolute path of a complete APK. ApkDownloader calls it on the download thread,
 * after it has requested the install.
 */
package com.valvato.wzhouhui.logic.download;

public interface DownloadCallback {
	void onDownloaded(String path);
}

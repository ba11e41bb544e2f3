/*
 * Receives download progress as a whole percent, called on the download thread after each chunk is
 * written. DownloadDialog forwards each value to its Handler.
 */
package com.valvato.wzhouhui.logic.download;

public interface ProgressListener {
	void onProgress(int percent);
}

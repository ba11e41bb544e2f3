/*
 * Holds the download folder path, under the external storage root, set at class load.
 */
package com.valvato.wzhouhui.logic.util;

import android.os.Environment;

public class DownloadConfig {
	public static final String downloadDir = Environment
			.getExternalStorageDirectory() + "/wuzhouhui/download/";
}

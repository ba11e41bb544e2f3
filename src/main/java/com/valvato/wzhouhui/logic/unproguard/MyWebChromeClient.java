/*
 * Routes the WebView's file-upload requests to the hosting activity's pickers. The three
 * openFileChooser overloads match the signatures older WebView versions call with a single-Uri
 * callback. onShowFileChooser handles the newer callback that takes an array of Uris. Each hands
 * its callback to the activity, which must complete it later.
 */
package com.valvato.wzhouhui.logic.unproguard;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.valvato.wzhouhui.logic.util.DebugLog;
import com.valvato.wzhouhui.model.mine.activity.ServiceWebViewActivity;

public class MyWebChromeClient extends WebChromeClient{

	private ServiceWebViewActivity activity;

	public MyWebChromeClient(ServiceWebViewActivity activity) {
		super();

	  	this.activity = activity;
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg){
			DebugLog.logValue("MyWebChromeClient openFileChooser 3.0");
			activity.openImagePicker(uploadMsg, "image/*");
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg,String acceptType ) {
		DebugLog.logValue("MyWebChromeClient openFileChooser 3.0+");
		// Unlike the other overloads, this one asks the activity for any MIME type rather than
		// images only.
		activity.openImagePicker(uploadMsg, "*/*");
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		DebugLog.logValue("MyWebChromeClient openFileChooser 4.1");
		activity.openImagePicker(uploadMsg, "image/*");
	}

	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams){
		DebugLog.logValue("MyWebChromeClient openFileChooser 5.x");
		activity.openFileChooser(filePathCallback, "image/*");
		// Returning true tells the WebView the request was taken, so filePathCallback must later
		// be answered by the activity.
		return true;
	}
}

/*
 * Passes a web page's file requests on to the hosting customer service screen. The newer callback
 * picks a MIME type and hands the callback and that type to openFileChooser. The older method goes
 * to openImagePicker instead.
 */
package com.valvato.wzhouhui.model.mine.manager;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.valvato.wzhouhui.model.mine.activity.ServiceWebViewActivity;

/**
 * 在线客服网页的 WebChromeClient：网页要上传图片时，交给客服页面选择文件
 */
public class ActivityChromeClient extends WebChromeClient {

    private final ServiceWebViewActivity activity;

    public ActivityChromeClient(ServiceWebViewActivity activity) {
        this.activity = activity;
    }

    /** Android 5.0 and later: the page's file input. */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        String[] types = fileChooserParams == null ? null : fileChooserParams.getAcceptTypes();
        String type = (types == null || types.length == 0 || types[0].length() == 0) ? "image/*" : types[0];
        activity.openFileChooser(filePathCallback, type);
        return true;
    }

    /** Older web views (before Android 5.0) call this hidden method for a file input. */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        activity.openImagePicker(uploadMsg, acceptType);
    }
}

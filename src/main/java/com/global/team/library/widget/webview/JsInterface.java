/*
 * Exposes showSource to page JavaScript, storing the page's HTML on the CustomWebView so
 * getHtmlSource can return it.
 */
package com.global.team.library.widget.webview;

import android.webkit.JavascriptInterface;

public class JsInterface {
    private CustomWebView customWebView;

    public JsInterface(CustomWebView customWebView) {
        this.customWebView = customWebView;
    }

    @JavascriptInterface
    public void showSource(String html) {
        this.customWebView.setHtmlSource(html);
    }
}

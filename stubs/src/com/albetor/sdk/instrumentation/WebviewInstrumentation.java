/* Stand-in for the APM trace engine, which no registry serves: hands each call on to the platform, records nothing. */
package com.albetor.sdk.instrumentation;

import android.webkit.WebView;

public class WebviewInstrumentation {
    public static void loadUrl(WebView webView, String url) {
        webView.loadUrl(url);
    }

    public static void loadDataWithBaseURL(WebView webView, String baseUrl, String data, String mimeType,
                                           String encoding, String historyUrl) {
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }
}

/*
 * Records the address of the page being loaded or shown, and after each load runs a script in the
 * page that passes the page's whole html to the JavaScript interface registered under local_obj.
 * currentUrl is set both when a page starts and when it finishes, and getCurrentUrl returns an
 * empty string rather than null before any page.
 */
package com.global.team.library.widget.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;

import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

/**
 * CustomWebView's client: keeps the address of the page shown and, once a page has loaded, hands
 * its html to the "local_obj" interface (JsInterface.showSource).
 */
public class TrackingWebViewClient extends NBSWebViewClient {
    private final Context context;
    private String currentUrl;

    public TrackingWebViewClient(Context context) {
        this.context = context;
    }

    @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
        currentUrl = url;
        super.onPageStarted(view, url, favicon);
    }

    @Override public void onPageFinished(WebView view, String url) {
        currentUrl = url;
        super.onPageFinished(view, url);
        // Loading a javascript: address runs the script in the current page instead of navigating
        // away, and it runs only after the superclass has handled the finished load.
        view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].outerHTML);");
    }

    public String getCurrentUrl() {
        return currentUrl == null ? "" : currentUrl;
    }
}

/*
 * Wraps a WebView and its progress bar in one layout, sets up JavaScript, zoom and scroll
 * settings, and connects a ChromeClient and a TrackingWebViewClient. URLs are normalised before
 * loading, HTML fragments are wrapped in a full page, and the page can report its source back
 * through the "local_obj" JavaScript interface. Lifecycle calls, back navigation and activity
 * results are passed on to the inner WebView and its clients. Inside a horizontal pager, touch
 * handling compares snapshots of the view's centre pixel column to decide whether a long sideways
 * swipe belongs to the page or to the pager.
 */
package com.global.team.library.widget.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.global.team.library.R;
import com.global.team.library.utils.common.DeviceUtils;
import com.maa.android.agent.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;

@Instrumented
public class CustomWebView extends RelativeLayout {
    private WebView webView;
    private ProgressBar progressBar;
    private ChromeClient chromeClient;
    private TrackingWebViewClient webViewClient;
    private String htmlSource;
    /**
     * Centre column pixels captured on touch down and compared with currentPixels to see whether a
     * sideways swipe moved the page content.
     */
    private int[] startPixels;
    private int[] currentPixels;
    /**
     * Set once the sideways-swipe decision has been made, so that decision runs at most once per
     * gesture.
     */
    private boolean scrollChecked;
    private boolean inViewPager;
    private int downX;
    private int downY;

    public CustomWebView(Context context) {
        this(context, null);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * init.
     */
    private void init() {
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.tlib_webview, null);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        webView = (WebView) rootView.findViewById(R.id.webview);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollbarOverlay(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // Page script can call local_obj.showSource(html) to store the page source, which
        // getHtmlSource then returns.
        webView.addJavascriptInterface(new JsInterface(this), "local_obj");

        chromeClient = new ChromeClient(getContext(), progressBar);
        webViewClient = new TrackingWebViewClient(getContext());
        // Routed through the setters so the fields and the WebView point to the same clients,
        // which onActivityResult and getCurrentUrl depend on.
        setWebChromeClient(chromeClient);
        setWebViewClient(webViewClient);

        addView(rootView);
    }

    /**
     * set WebChrome client.
     *
     * @param chromeClient web chrome client.
     */
    public void setWebChromeClient(ChromeClient chromeClient) {
        // Replaces the client on both the field and the WebView, so later activity results reach
        // the new client.
        this.chromeClient = chromeClient;
        this.webView.setWebChromeClient(this.chromeClient);
    }

    /**
     * set WebViewClient.
     *
     * @param webViewClient web view client.
     */
    public void setWebViewClient(TrackingWebViewClient webViewClient) {
        this.webViewClient = webViewClient;
        this.webView.setWebViewClient(this.webViewClient);
    }

    /**
     * set progress drawable.
     *
     * @param resId resource id.
     */
    public void setProgressDrawable(@DrawableRes int resId) {
        this.progressBar.setProgressDrawable(getResources().getDrawable(resId));
    }

    /**
     * set ua.
     *
     * @param ua ua string.
     */
    public void setUserAgent(String ua) {
        this.webView.getSettings().setUserAgentString(ua);
    }

    /**
     * is viewpager.
     *
     * @param inViewPager whether yes.
     */
    public void setInViewPager(boolean inViewPager) {
        this.inViewPager = inViewPager;
    }

    /**
     * load url.
     *
     * @param url url.
     */
    public void loadUrl(String url) {
        // An empty or null url only shows a toast and loads nothing.
        if (TextUtils.isEmpty(url))
            Toast.makeText(getContext(), "Empty url!", Toast.LENGTH_SHORT).show();
        else {
            // tel: links, in any letter case, start a phone call instead of loading a page.
            if (url.toLowerCase().startsWith("tel:")) {
                DeviceUtils.callPhone(getContext(), url.replace("tel:", ""));
            } else {
                if (!url.toLowerCase().startsWith("http")) {
                    url = "http://" + url;
                }
                WebView target = this.webView;
                if (!(target instanceof WebView)) {
                    target.loadUrl(url);
                } else {
                    WebviewInstrumentation.loadUrl(target, url);
                }
            }
        }
    }

    /**
     * load html.
     *
     * @param html html code.
     */
    public void loadHtml(String html) {
        // Empty input loads nothing; otherwise the fragment is wrapped in a page with a
        // device-width viewport and images capped at the screen width.
        if (!TextUtils.isEmpty(html)) {
            // Escaped angle brackets and quotes are turned back into characters, so entity-encoded
            // markup renders as tags.
            html = "<html><head>" +
                    "<meta name='viewport' content='width=device-width,user-scalable=yes " +
                    " initial-scale=1.0, maximum-scale=3.0'>" +
                    "<style>img{max-width:100%;width:auto;height:auto;align:middle}</style>" +
                    "</head><body>" + html
                    .replaceAll("&amp;", "")
                    .replaceAll("&quot;", "\"")
                    .replaceAll("&lt;br /&gt;", "")
                    .replaceAll("&lt;", "<")
                    .replaceAll("&gt;", ">") + "</body></html>";

            WebView target = this.webView;
            if (!(target instanceof WebView)) {
                target.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            } else {
                WebviewInstrumentation.loadDataWithBaseURL(target, null, html, "text/html", "utf-8", null);
            }
        }
    }

    /**
     * get html source.
     *
     * @return html source.
     */
    public String getHtmlSource() {
        // Null until the page calls showSource.
        return htmlSource;
    }

    protected void setHtmlSource(String htmlSource) {
        this.htmlSource = htmlSource;
    }

    /**
     * class lifecycle.
     */
    public void resume() {
        if (webView != null)
            webView.onResume();
    }

    /**
     * class lifecycle.
     */
    public void pause() {
        if (webView != null)
            webView.onPause();
    }

    /**
     * get current url.
     *
     * @return that.
     */
    public String getCurrentUrl() {
        // Returns an empty string when no web view client is set.
        return webViewClient == null ? "" : webViewClient.getCurrentUrl();
    }

    /**
     * class lifecycle.
     *
     * @param requestCode request code.
     * @param resultCode result code.
     * @param data intent.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (chromeClient != null)
            chromeClient.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * can go back?
     *
     * @return whether yes.
     */
    public boolean canGoBack() {
        return webView != null ? webView.canGoBack() : false;
    }

    /**
     * go back.
     */
    public void goBack() {
        if (webView != null)
            webView.goBack();
    }

    /**
     * Clears history, form data, the cache including disk files, and all cookies.
     */
    public void clearBrowsingData() {
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);
        // createInstance must run before CookieSyncManager.getInstance, which throws otherwise;
        // the sync then writes the cookie removal to storage.
        CookieSyncManager.createInstance(getContext());
        CookieManager.getInstance().removeAllCookie();
        CookieManager.getInstance().removeSessionCookie();
        CookieSyncManager.getInstance().sync();
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only active after setInViewPager(true); otherwise touches go straight to the default
        // handling.
        if (this.inViewPager) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // On touch down the parent is kept from stealing the gesture until the swipe
                    // direction is known.
                    this.requestDisallowInterceptTouchEvent(true);
                    this.startPixels = getCenterColumnPixels();
                    this.downX = (int) event.getRawX();
                    this.downY = (int) event.getRawY();
                    this.scrollChecked = false;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    float x1 = event.getRawX();
                    float y1 = event.getRawY();//移动过程中的坐标

                    float offsetX = Math.abs(downX - x1);
                    float offsetY = Math.abs(downY - y1);
                    // 100dp in pixels: a density of 3 gives 300px, so a sideways drag must exceed
                    // that and also outweigh the vertical drag.
                    float dp100 = 100 * getResources().getDisplayMetrics().density;
                    if (!this.scrollChecked && offsetX > offsetY && offsetX > dp100) {
                        this.updateTouchIntercept();
                        this.scrollChecked = true;
                    }
                    break;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * If the centre column is unchanged, the page did not scroll sideways, so the parent may take
     * the swipe; any difference keeps the swipe in this view. Snapshots of different lengths count
     * as unchanged.
     */
    private void updateTouchIntercept() {
        boolean shouldIntercept = true;
        this.currentPixels = getCenterColumnPixels();
        if (startPixels.length == currentPixels.length) {
            // Only every second row is compared, which halves the work.
            for (int i = 0, count = startPixels.length; i < count; i += 2) {
                if (startPixels[i] != currentPixels[i]) {
                    shouldIntercept = false;
                    break;
                }
            }
        }
        this.requestDisallowInterceptTouchEvent(!shouldIntercept);
    }

    private int[] getCenterColumnPixels() {
        // A single zero is returned when no drawing cache is available, so two failed snapshots
        // compare as equal.
        int[] pixels = {0};
        Bitmap b = getFreshDrawingCache();
        boolean isDrawingCacheLess = b == null || b.isRecycled();

        if (!isDrawingCacheLess) {
            int height = b.getHeight();
            int midWidth = b.getWidth() / 2;
            pixels = new int[height];
            for (int i = 0; i < height; i++)
                pixels[i] = b.getPixel(midWidth, i);
            // The bitmap is recycled after reading, which is why a fresh cache is built on every
            // call.
            b.recycle();
        }
        return pixels;
    }

    private Bitmap getFreshDrawingCache() {
        // The old cache is destroyed first so the bitmap reflects the current scroll position
        // rather than an earlier frame.
        this.destroyDrawingCache();
        this.buildDrawingCache();
        return getDrawingCache();
    }
}

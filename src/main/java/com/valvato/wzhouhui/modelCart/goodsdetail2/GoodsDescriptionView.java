/*
 * Shows a product's description as an inline HTML page in a web view. The constructor stores the
 * activity and the description, creates the JS bridge helper, and then builds everything at once.
 * It inflates the layout, configures the web view, turns the entity-escaped description back into
 * markup, wraps it in a page with a viewport and an image style, and loads it. Callers take the
 * finished root from getView and can call clearWebView to drop the view's history and cache.
 */
package com.valvato.wzhouhui.modelCart.goodsdetail2;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.DebugLog;
import com.valvato.wzhouhui.logic.widget.RecycWebView;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.modelOthers.filter.WebViewJsBridge;
import com.maa.android.agent.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;

@Instrumented
public class GoodsDescriptionView {
    private GoodsDetailsActivity activity;
    private View rootView;
    public RecycWebView webView;
    private String description;
    private WebViewJsBridge webHelper;

    public GoodsDescriptionView(GoodsDetailsActivity activity, String description) {
        this.activity = activity;
        this.description = description;
        // Created before setupWebView because that method uses it to set the web view's layer
        // type.
        webHelper=new WebViewJsBridge(activity);
        setupWebView();
    }

    private void setupWebView() {
        // Inflated without a parent, so the view is attached only when a caller adds the result of
        // getView to a container.
        rootView = LayoutInflater.from(activity).inflate(R.layout.frg_goods_detail_webview, null);
        webView = (RecycWebView) rootView.findViewById(R.id.webview_fragment);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollbarOverlay(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webHelper.useSoftwareLayer(webView);
        if (description != null) {
            // Order matters: "&lt;br /&gt;" must be removed before the general &lt;/&gt;
            // replacements, or it would become "<br />". "&lt;p&gt;" becomes "<p>", and "&amp;" is
            // dropped rather than turned into "&".
            description = description.replaceAll("&amp;", "");
            description = description.replaceAll("&quot;", "\"");
            description = description.replaceAll("&lt;br /&gt;", "");
            description = description.replaceAll("&lt;", "<");
            description = description.replaceAll("&gt;", ">");
        }
        String content = "<html><head>";
        content += "<meta name='viewport' content='width=device-width,user-scalable=yes  initial-scale=1.0, maximum-scale=3.0'>";
        // Caps images at the page width and keeps their aspect ratio.
        content += "<style>img{max-width:100%;width:auto;height:auto;align:middle}</style>";
        content += "</head><body>";
        content += description;
        content += "</body></html>";
        DebugLog.logWithLabel(content, "web.txt");

        // With a null base URL, the inline page has no base for resolving relative links.
        WebviewInstrumentation.loadDataWithBaseURL(webView,null, content, "text/html", "utf-8", null);

        webView.setWebChromeClient(new WebChromeClient() {
            // The empty body means requests from the page to show a custom full-screen view are
            // not acted on.
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
            }
        });
    }

    public View getView() {
        return rootView;
    }

    /**
     * Clears the back history and, because of the true argument, the disk cache files as well as
     * the memory cache.
     */
    public void clearWebView(){
        if (webView!=null){
            webView.clearHistory();
            webView.clearCache(true);
        }
    }
}

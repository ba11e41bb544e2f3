/*
 * Hosts a web page in a tab of MainActivity. The constructor normalises the URL and inflates a
 * view. onCreateView inflates the view actually used, and initWebView configures the WebView and
 * loads currentUrl, adding the uid when logged in. UrlClient routes each navigation:
 * WebViewJsBridge gets it first, then product links open GoodsDetailsActivity, the app-share link
 * opens LoginActivity and shareUrl links start sharing. Sharing may fetch its texts through
 * RequestHelper and then shows the dialog in onSuccess. The public loaders let the host reload or
 * notify the page after login, and they need the WebView to exist.
 */
package com.valvato.wzhouhui.modelOthers.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.storage.AppPreferences;
import com.valvato.wzhouhui.logic.util.DebugLog;
import com.valvato.wzhouhui.logic.util.RequestHelper;
import com.valvato.wzhouhui.logic.util.ShareDialogs;
import com.valvato.wzhouhui.logic.widget.ProgressHelper;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.modelOthers.filter.WebViewJsBridge;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.activity.LoginActivity;
import com.maa.android.agent.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * @Title: WebFragment.java
 * @Description: H5页面
 */
@Instrumented
@SuppressLint("ValidFragment")
public class WebFragment extends BaseFragment implements RequestHelper.ResponseListener {
    private final int fragmentType = 1;
    private Context mainActivity;
    private String pendingUrl;
    private WebViewJsBridge webHelper;
    private String baseUrl;
    private String currentUrl;
    private String title;
    private LayoutInflater inflater;
    private View rootView;
    private WebView webView;
    private ProgressBar progressBar;
    private View titleLayout;
    private TextView titleText;
    private String shareTitle;
    private String shareDesc;
    private String shareUrl;
    private String shareImage;

    public WebFragment(MainActivity context, String baseUrl, String title) {
        if (!TextUtils.isEmpty(baseUrl) && !baseUrl.startsWith("http")) {
            baseUrl = "http://" + baseUrl;
        }
        mainActivity = context;
        this.baseUrl = baseUrl;
        currentUrl = baseUrl;
        this.title = title;
        inflater = LayoutInflater.from(context);
        webHelper = new WebViewJsBridge(context);
        // rootView is still null here, so a view is always inflated and getRootView has something
        // to return before onCreateView. onCreateView replaces this view, and only that later view
        // gets the WebView set up.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.include_tab_web, null);
        }
    }

    public WebViewJsBridge getWebHelper() {
        return webHelper;
    }

    /**
     * reload the base url; when the given url is not empty, the base url is loaded with the uid
     *
     * @param url
     */
    public void loadPage(String url) {
        // Does nothing for an empty baseUrl or before onCreateView has created the WebView. The
        // argument is only tested for emptiness and is never loaded itself.
        if (!TextUtils.isEmpty(baseUrl) && webView != null) {
            if (webHelper != null) {
                webHelper.clearWebViewData(webView);
            }
            if (TextUtils.isEmpty(url)) {
                WebView webView2 = webView;
                String baseUrl2 = baseUrl;
                // For any non-null webView this test is true, so loading goes through
                // WebviewInstrumentation.loadUrl. The other branch is reached only with a null
                // view, and every loader below repeats the same pattern.
                if (!(webView2 instanceof WebView)) {
                    webView2.loadUrl(baseUrl2);
                } else {
                    WebviewInstrumentation.loadUrl(webView2, baseUrl2);
                }
            } else {
                // Only this branch rewrites currentUrl, so later loadCurrentUrl calls reload the
                // base URL with the uid. Here the uid is appended whether or not anyone is logged
                // in.
                currentUrl = appendUid(baseUrl);
                WebView webView3 = webView;
                String currentUrl2 = currentUrl;
                if (!(webView3 instanceof WebView)) {
                    webView3.loadUrl(currentUrl2);
                } else {
                    WebviewInstrumentation.loadUrl(webView3, currentUrl2);
                }
            }

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each call inflates a fresh view and sets up a new WebView in it, so webView always
        // belongs to the latest view.
        rootView = inflater.inflate(R.layout.include_tab_web, null);
        initWebView();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    public boolean canGoBack() {
        // Returns false before the WebView exists, so callers treat a missing view as having no
        // history.
        return webView != null ? webView.canGoBack() : false;
    }

    public void goBack() {
        if (webView != null && webView.canGoBack()) {
            this.webView.goBack();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.stopLoading();
            // Passing true also deletes the WebView's disk cache, not only the in-memory one.
            webView.clearCache(true);
        }
    }

    public View getRootView() {
        return rootView;
    }

    private String extractProductId(String url) {
        String productId = null;
        // Recognises two link forms. A whole-URL match such as ".../product123.html" keeps the
        // text after the last slash, "/product123.html", and strips it to "123". Digits too large
        // for an int fail Integer.valueOf and give null.
        String regexPattern = "\\s*\\S*/product\\d+\\.html";

        if (Pattern.compile(regexPattern).matcher(url).matches()) {
            productId = url.substring(url.lastIndexOf("/"));
            if (productId != null) {
                productId = productId.replace("/product", "").replace(".html", "");
                try {
                    Integer.valueOf(productId);
                } catch (Exception e) {
                    e.printStackTrace();
                    productId = null;
                }
            }
        }
        // Otherwise, a URL containing "product?id=" yields the text after the first '=' up to the
        // next '&', so ".../product?id=42&from=a" gives "42". A null result means the link is not
        // a product.
        if (null == productId && url.contains("product?id=")) {
            String[] tmp = url.split("=");
            if (tmp != null && tmp.length > 1) {
                productId = tmp[1].split("&")[0];
            }
        }
        return productId;
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        progressBar = (ProgressBar) rootView.findViewById(R.id.bar);
        titleLayout = rootView.findViewById(R.id.layout_title);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);

        // An empty title hides the whole title bar; otherwise the text is set and the bar keeps
        // its layout visibility.
        if (TextUtils.isEmpty(title)) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleText.setText(title);
        }

        webView = (WebView) rootView.findViewById(R.id.iv);

        WebViewJsBridge.useSoftwareLayer(webView);
        try {
            // A failure to enable JavaScript is only logged, and the page still loads.
            webView.getSettings().setJavaScriptEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        webView.setWebViewClient(new UrlClient());
        webView.addJavascriptInterface(new JsBridge(), "wzh");
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden once loading reports 100 and is shown with the current value
                // for anything lower.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webHelper.setupLongClickHandler(webView);
        try {
            // The uid is stored back into currentUrl, so later reloads keep it.
            if (LoginManager.getInstance().isLoggedIn()) {
                currentUrl = appendUid(currentUrl);
            }
            WebView webView2 = webView;
            String currentUrl2 = currentUrl;
            if (!(webView2 instanceof WebView)) {
                webView2.loadUrl(currentUrl2);
            } else {
                WebviewInstrumentation.loadUrl(webView2, currentUrl2);
            }
        } catch (Error e) {
            e.printStackTrace();
            Toast.makeText(mainActivity, "Out of memory error!", Toast.LENGTH_LONG).show();
        }
    }

    private final class JsBridge {
        public JsBridge() {
        }
    }

    private String appendUid(String url) {
        // Empty URLs and URLs that already contain "uid=" are returned unchanged. Otherwise
        // "a?b=1" becomes "a?b=1&uid=U" and "a" becomes "a?uid=U", where U is the stored uid.
        if (!TextUtils.isEmpty(url) && !url.contains("uid=")) {
            if (url.contains("?")) {
                url = url + "&uid=" + AppPreferences.getUid();
            } else {
                url = url + "?uid=" + AppPreferences.getUid();
            }
        }
        return url;
    }

    /**
     * 登录后，通知页面登录
     */
    public void notifyLogin() {
        // Runs the page's doLogin function with the stored uid through a javascript: URL; the
        // WebView must already exist.
        String u = AppPreferences.getUid();
        WebView webView2 = webView;
        String baseUrl2 = "javascript:doLogin('" + u + "')";
        if (!(webView2 instanceof WebView)) {
            webView2.loadUrl(baseUrl2);
        } else {
            WebviewInstrumentation.loadUrl(webView2, baseUrl2);
        }
    }

    /**
     * 加载WebView点击后还没处理过的url，附带uid
     */
    public void loadPendingUrl() {
        // Unlike loadCurrentUrl, this adds the uid without checking the login state, and the
        // result is not kept in pendingUrl.
        if (pendingUrl != null) {
            String newUid = AppPreferences.getUid();
            String newUrl = pendingUrl;
            if (!newUrl.contains("uid=")) {
                if (newUrl.contains("?")) {
                    newUrl = newUrl + "&uid=" + newUid;
                } else {
                    newUrl = newUrl + "?uid=" + newUid;
                }
            }
            WebView webView2 = webView;
            if (!(webView2 instanceof WebView)) {
                webView2.loadUrl(newUrl);
            } else {
                WebviewInstrumentation.loadUrl(webView2, newUrl);
            }
        }
    }

    /**
     * 重新加载当前url，已登录时附带uid
     */
    public void loadCurrentUrl() {
        // currentUrl must not be null. The uid is appended only when logged in and only once,
        // because the result is stored back in currentUrl.
        if (LoginManager.getInstance().isLoggedIn() && !currentUrl.contains("uid=")) {
            String newUid = AppPreferences.getUid();
            if (currentUrl.contains("?")) {
                currentUrl = currentUrl + "&uid=" + newUid;
            } else {
                currentUrl = currentUrl + "?uid=" + newUid;
            }
        }
        WebView webView2 = webView;
        String currentUrl2 = currentUrl;
        if (!(webView2 instanceof WebView)) {
            webView2.loadUrl(currentUrl2);
        } else {
            WebviewInstrumentation.loadUrl(webView2, currentUrl2);
        }
    }

    private void share(String url) {
        // A non-empty shareDesc means texts from an earlier request are cached. They are reused
        // together with the stored shareImage, and the new url is ignored.
        if (!TextUtils.isEmpty(shareDesc)) {
            showShareDialog();
        } else {
            ProgressHelper.showMessageResId(getActivity(), R.string.loading, true);
            shareImage = url;
            HashMap<String, Object> param = new HashMap<>();
            param.put("type", "3");
            // Only a share without cached texts waits for this request. onSuccess fills the texts
            // and opens the dialog, and the loading dialog is closed in onComplete.
            RequestHelper.requestWithParams(1, "user.shareMsg", param, this);
        }
    }

    private void showShareDialog() {
        ShareDialogs.showShareDialog(getActivity(), shareTitle, shareDesc, shareUrl, shareImage, new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA share_media) {
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
            }
        });
    }

    @Override
    public void onSuccess(int requestFlag, Object response, String responseObj) {
        if (responseObj != null) {
            try {
                JSONObject json = NBSJSONObjectInstrumentation.init(responseObj);
                String code = json.optString("code");
                if (code != null) {
                    // Only code "0" opens the dialog; other codes leave shareDesc empty, so the
                    // next share sends the request again. A missing data object leaves object
                    // null, and the resulting exception is caught and logged, so no dialog
                    // appears.
                    if (code.equals("0")) {
                        JSONObject object = json.optJSONObject("data");
                        shareTitle = object.optString("title");
                        shareDesc = object.optString("desc");
                        shareUrl = object.optString("url");
                        showShareDialog();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure2(int requestFlag, Object response, String ex) {
        // Shows a toast for a failed request; requestFlag is ignored because share sends the only
        // request.
        Toast.makeText(getActivity(), R.string.requestfailed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onComplete(int requestFlag, Object response) {
        ProgressHelper.dismiss();
    }

    private class UrlClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            DebugLog.logValue("MainWebFragment shouldOverrideUrlLoading:" + url);
            // Returns true whenever WebViewJsBridge or one of the branches below handles the URL,
            // which keeps the WebView from loading it itself. pendingUrl is cleared only when the
            // bridge declines the URL.
            if (!webHelper.handleUrlOverride(webView, url)) {
                pendingUrl = null;//处理url后，清空
                String productId = extractProductId(url);
                // The product check comes first, so a product link that also contains "shareUrl="
                // opens the detail screen rather than sharing.
                if (!TextUtils.isEmpty(productId)) {
                    webView.stopLoading();
                    Intent intent = new Intent(mainActivity, GoodsDetailsActivity.class);
                    intent.putExtra("goodsId", productId);
                    mainActivity.startActivity(intent);
                } else if (url.equals("appshare://appShare")) {
                    webView.stopLoading();
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 105);
                } else if (url.contains("shareUrl=")) {
                    webView.stopLoading();
                    // Everything after the first "shareUrl=" is passed to share as the image URL,
                    // so "x?shareUrl=IMG" shares with "IMG". A URL ending in "shareUrl=" splits
                    // into one piece and shows the error toast instead.
                    String[] tmp = url.split("shareUrl=");
                    if (tmp != null && tmp.length > 1) {
                        String param = tmp[1];
                        share(param);
                    } else {
                        Toast.makeText(getActivity(), "Error params!!!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Any other URL gets the default WebViewClient answer, which lets the WebView
                    // load it.
                    return super.shouldOverrideUrlLoading(webView, url);
                }
            }
            return true;
        }
    }
}

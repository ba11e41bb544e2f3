/*
 * Builds one web-backed home tab: it inflates a layout, wires up its WebView and progress bar, and
 * loads a start address that carries the user's uid when someone is logged in. Navigation inside
 * the page goes through UrlClient. WebViewJsBridge gets the first chance at each URL; otherwise
 * product links open the native goods screen, and the app's login scheme opens a login screen or
 * loads a target directly. Page script can call the object named wzh for the uid or the coupon
 * screen. pendingLoginFrom is shared: UrlClient stores a login target there, and loadPendingUrl
 * loads it later.
 */
package com.valvato.wzhouhui.modelHome;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.storage.AppPreferences;
import com.valvato.wzhouhui.logic.util.ActivityStack;
import com.valvato.wzhouhui.logic.util.CommonUtils;
import com.valvato.wzhouhui.logic.util.DebugLog;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.modelOthers.filter.WebViewJsBridge;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.activity.LoginActivity;
import com.valvato.wzhouhui.activity.MyCouponActivity;
import com.maa.android.agent.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Instrumented
public class HomeWebPage {

    private MainActivity activity;

    private View rootView;

    private WebView webView;

    private WebViewJsBridge webHelper;

    /**
     * url is the normalized base address without uid; currentUrl is the address last built for
     * loading, with uid appended when a user was logged in.
     */
    private String url;

    private String currentUrl;

    private ProgressBar progressBar;

    /**
     * 登陆后要加载的地址
     */
    private String pendingLoginFrom;

    public HomeWebPage(MainActivity activity, String url) {
        this.activity = activity;
        if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
            url = "http://" + url;
        }
        this.url = url;
        if (LoginManager.getInstance().isLoggedIn()) {
            this.currentUrl = this.appendUid(url);
        } else {
            this.currentUrl = url;
        }
        // Inflated with no parent so the caller can place rootView itself. initWebView must run
        // after this, because it looks up its views inside rootView.
        this.rootView = LayoutInflater.from(activity).inflate(R.layout.include_tab_home_web, null);
        this.initWebView();
    }

    /**
     * @return the rootView
     */
    public View getRootView() {
        return rootView;
    }

    /**
     * @return the webHelper
     */
    public WebViewJsBridge getWebHelper() {
        return webHelper;
    }

    public WebView getWebView() {
        return webView;
    }

    public void refresh(String uid) {
        // Nothing loads when there is no address or no WebView.
        boolean cancelLoadWebView = TextUtils.isEmpty(this.url) || this.webView == null;
        if (cancelLoadWebView) {
            return;
        }
        if (this.webHelper != null) {
            this.webHelper.clearWebViewData(this.webView);
        }
        // An empty uid or "0" counts as logged out and loads the bare url; otherwise currentUrl is
        // rebuilt. The argument only picks the branch, because appendUid reads the uid from
        // AppPreferences.
        if (TextUtils.isEmpty(uid) || "0".equals(uid)) {
            WebviewInstrumentation.loadUrl(this.webView, this.url);
        } else {
            this.currentUrl = this.appendUid(this.url);
            WebviewInstrumentation.loadUrl(this.webView, this.currentUrl);
        }
    }

    /**
     * 在 url 没有 uid 参数时追加当前用户的 uid
     */
    private String appendUid(String url) {
        // The check is a plain substring test, so any existing "uid=" text, even at the end of
        // another parameter name, stops the append. With uid 42, "a/b" becomes "a/b?uid=42" and
        // "a/b?c=1" becomes "a/b?c=1&uid=42".
        if (!TextUtils.isEmpty(url) && !url.contains("uid=")) {
            String uid = AppPreferences.getUid();
            if (url.contains("?")) {
                url += "&uid=" + uid;
            } else {
                url += "?uid=" + uid;
            }
        }
        return url;
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        this.webHelper = new WebViewJsBridge(this.activity);
        this.progressBar = (ProgressBar) this.rootView.findViewById(R.id.bar);
        this.webView = (WebView) this.rootView.findViewById(R.id.iv);
        WebViewJsBridge.useSoftwareLayer(this.webView);
        // If enabling JavaScript fails, the failure is only logged and the rest of the setup still
        // runs.
        try {
            this.webView.getSettings().setJavaScriptEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        this.webView.setWebViewClient(new UrlClient());
        // Page script reaches JsBridge under the name wzh, for example wzh.getUid().
        this.webView.addJavascriptInterface(new JsBridge(), "wzh");
        this.webView.setWebChromeClient(new WebChromeClient() {
            // The bar is hidden at 100 percent; any lower value shows it again and updates its
            // level.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    HomeWebPage.this.progressBar.setVisibility(View.GONE);
                } else {
                    HomeWebPage.this.progressBar.setVisibility(View.VISIBLE);
                    HomeWebPage.this.progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        this.webHelper.setupLongClickHandler(this.webView);
        // Only Errors such as running out of memory are caught and reported with a toast; ordinary
        // exceptions are not caught here.
        try {
    		// A tel: address goes to the system as a view intent instead of being loaded in the
    		// WebView.
    		if (currentUrl.toLowerCase().startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentUrl));
                activity.startActivity(intent);
            }else{
            	WebviewInstrumentation.loadUrl(this.webView, this.currentUrl);
            }
        } catch (Error e) {
            e.printStackTrace();
            Toast.makeText(this.activity, "Out of memory error!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 从传入的url中提取productId
     * 
     * @param url
     * @return
     */
    private String extractGoodsId(String url) {
        String productId = null;
        // matches() tests the whole URL, so it must end in /product followed by digits and .html.
        Pattern pattern = Pattern.compile("\\s*\\S*/product\\d+\\.html");
        Matcher matcher = pattern.matcher(url);
        if (matcher.matches()) {
            // For "…/product123.html", the last segment "/product123.html" loses its prefix and
            // suffix, leaving "123".
            String idStr = url.substring(url.lastIndexOf("/"));
            if (idStr != null) {
                idStr = idStr.replace("/product", "").replace(".html", "");
                try {
                    // The parse only checks the digits. A number too large for an int throws, is
                    // logged, and leaves productId null.
                    Integer.valueOf(idStr);
                    productId = idStr;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // This second form is tried only when the first gave nothing: "shop/product?id=77&s=1"
        // splits on "=" into "shop/product?id", "77&s", "1", and the text before "&" gives "77".
        if (productId == null && url.contains("product?id=")) {
            String[] arr = url.split("=");
            if (arr != null && arr.length > 1) {
                productId = arr[1].split("&")[0];
            }
        }
        return productId;
    }

    private final class JsBridge {

        public JsBridge() {}

        @JavascriptInterface
        public void getUid() {
            MainActivity activity = ActivityStack.getMainActivity();
            if (activity == null) {
                return;
            }
            // A logged-in user's uid is handed to the page's doLogin function; otherwise the login
            // screen opens for a result with request code 101.
            if (LoginManager.getInstance().isLoggedIn()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String uid = AppPreferences.getUid();
                        WebviewInstrumentation.loadUrl(webView, "javascript:doLogin('" + uid + "')");
                    }
                });
            } else {
                //去登陆。
                Intent intent = new Intent(HomeWebPage.this.activity, LoginActivity.class);
                activity.startActivityForResult(intent, 101);
            }

        }
        
        /**
         * 当前webview点击优惠券按钮,跳转到优惠券
         */
		@JavascriptInterface
        public void gotoCoupon() {
            // Without a network, a toast shows and nothing opens. A guest is sent to login without
            // a result code, and the coupon screen opens only for a logged-in user.
            if (!CommonUtils.isNetworkConnected(activity)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, R.string.check_network, Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
            if (!LoginManager.getInstance().isLoggedIn()) {
                Intent gotoLogin = new Intent();
                gotoLogin.setClass(activity, LoginActivity.class);
                activity.startActivity(gotoLogin);
                return;
            }
            
            Intent myCoupon = new Intent();
            myCoupon.setClass(activity, MyCouponActivity.class);
            activity.startActivity(myCoupon); // 打开优惠券
        }

    }

    @Instrumented
    private class UrlClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            DebugLog.logValue("PagerManagerWebView shouldOverrideUrlLoading:" + url);
            // When the helper claims the URL, nothing below runs and pendingLoginFrom keeps its
            // old value.
            if (HomeWebPage.this.webHelper.handleUrlOverride(view, url)) {
                return true;
            }
            // Any other navigation drops a stored login target before deciding whether to set a
            // new one.
            HomeWebPage.this.pendingLoginFrom = null;
            String productId = HomeWebPage.this.extractGoodsId(url);
            // Product links are stopped and reopened in the native goods detail screen, with the
            // id passed as goodsId.
            if (!TextUtils.isEmpty(productId)) {
                view.stopLoading();
                Intent goodsIntent = new Intent(HomeWebPage.this.activity, GoodsDetailsActivity.class);
                goodsIntent.putExtra("goodsId", productId);
                HomeWebPage.this.activity.startActivity(goodsIntent);
                return true;
            } else if (url.contains("appaction://login")) {
                // 如果是自己app协议的登陆请求
                view.stopLoading();
                if (url.contains("?from=")) {
                    HomeWebPage.this.pendingLoginFrom = url.substring(url.indexOf("?from=") + "?from=".length());
                } else {
                    HomeWebPage.this.pendingLoginFrom = null;
                }
                // Logged in with a target, the target loads at once with the uid; logged in
                // without one, nothing loads. Logged out, the login screen opens with code 102 and
                // the target stays in pendingLoginFrom for loadPendingUrl.
                if (LoginManager.getInstance().isLoggedIn()) {
                    if (HomeWebPage.this.pendingLoginFrom != null) {
                        String uid = AppPreferences.getUid();
                        String targetUrl = HomeWebPage.this.pendingLoginFrom;
                        if (!targetUrl.contains("uid=")) { // 防止传进来的url带想uid,而没用替换其中的uid,所以此处只在没有时追加
                            if (targetUrl.contains("?")) {
                                targetUrl += "&uid=" + uid;
                            } else {
                                targetUrl += "?uid=" + uid;
                            }
                        }
                        WebviewInstrumentation.loadUrl(HomeWebPage.this.webView, targetUrl);
                    }
                } else { // 去登陆
                    Intent intent = new Intent(HomeWebPage.this.activity, LoginActivity.class);
                    ActivityStack.getMainActivity().startActivityForResult(intent, 102);
                }
                return true;
            }
            // Returning the default lets the WebView load every other URL itself.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * 调用登陆接口通知 h5用户已经登陆
     */
    public void loginWithUid() {
        // Runs the page's doLogin script with the stored uid; like any WebView call, it belongs on
        // the UI thread.
        String uid = AppPreferences.getUid();
        WebviewInstrumentation.loadUrl(this.webView, "javascript:doLogin('" + uid + "')");
    }

    /**
     * 加载登陆之前还没加载完的其他 url
     */
    public void loadPendingUrl() {
        // pendingLoginFrom is not cleared here, so repeated calls reload the same target until the
        // next intercepted navigation resets it.
        if (this.pendingLoginFrom != null) {
            String uid = AppPreferences.getUid();
            String targetUrl = this.pendingLoginFrom;
            if (!targetUrl.contains("uid=")) { // 防止传进来的url带想uid,而没用替换其中的uid,所以此处只在没有时追加
                if (targetUrl.contains("?")) {
                    targetUrl += "&uid=" + uid;
                } else {
                    targetUrl += "?uid=" + uid;
                }
            }
            WebviewInstrumentation.loadUrl(this.webView, targetUrl);
        }
    }

}

/*
 * Shows a web page, or HTML passed in directly, inside a WebView screen that is set up from Intent
 * extras, with a title bar that offers back, close and an optional share button. initData reads
 * the extras into fields, and initView then builds the helper, the clients and the JavaScript
 * bridge and loads the start page, adding the logged-in uid to shop pages. loadUrl is the shared
 * navigation entry point: it refreshes the share button from the target URL and sends tel: links
 * out as an ACTION_VIEW intent. Share content comes either from page meta tags or from a
 * "user.shareMsg" request, whose answer arrives through the ResponseCallback methods, which pick
 * their handling by status code. onActivityResult completes file-chooser callbacks and, after
 * results coded 888, reloads the page or calls into it.
 */
package com.valvato.wzhouhui.model.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.utils.common.ActivityStack;
import com.global.team.library.utils.common.DeviceUtils;
import com.global.team.library.utils.common.Logger;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.LoadingDialog;
import com.global.team.library.widget.ToastUtil;
import com.valvato.wzhouhui.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.WelcomeActivity;
import com.valvato.wzhouhui.logic.api.ApiUrls;
import com.valvato.wzhouhui.model.cart.activity.ConfirmOrderActivity;
import com.valvato.wzhouhui.model.home.bean.AttachInfo;
import com.valvato.wzhouhui.model.home.manager.ChromeClient;
import com.valvato.wzhouhui.model.home.manager.WebInterface;
import com.valvato.wzhouhui.model.home.manager.HomeWebViewClient;
import com.valvato.wzhouhui.model.home.manager.HtmlSourceListener;
import com.valvato.wzhouhui.model.home.manager.WebViewHelper;
import com.valvato.wzhouhui.model.mine.manager.LoginManager;
import com.valvato.wzhouhui.support.config.AppConfig;
import com.valvato.wzhouhui.support.user.UserSession;
import com.valvato.wzhouhui.support.network.ActivityTracker;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.support.ShareHelper;
import com.maa.android.agent.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts as the click listener for the close and left title views and as the network callback, where
 * the statusCode given to each request decides how its answer is handled.
 */
@Instrumented
public class WebViewActivity extends BaseActivity implements OnClickListener, ResponseCallback {

    protected CustomTitleBar titleBar;
    /**
     * Set on every loadUrl by updateShareButton; getAppType later strips app_type from it in
     * place, so later shares see the stripped value.
     */
    protected String currentUrl = ""; // 当前页面链接
    protected String url = "";
    /**
     * Loaded only when url is empty.
     */
    protected String html = ""; // 当前页面的html代码,用于本地直接展示html代码

    public WebView webView;
    public ProgressBar progressBar;

    private String title;
    private String remark;
    public String fromDownline;

    public WebViewHelper webManager;
    public HomeWebViewClient webViewClient;
    public WebInterface webInterface;
    public ChromeClient chromeClient;
    private boolean setAgent;
    public String fromPage;
    /**
     * Loaded when request 2 returns 888; the uid is appended to a local copy, so this field keeps
     * its original value.
     */
    public String pendingUrl; // 登录完成后再加载的链接
    /**
     * Single-Uri chooser callback; onActivityResult checks it before filePathCallbackArray and
     * clears whichever it answers, so each callback is answered once.
     */
    public android.webkit.ValueCallback filePathCallback;
    public ValueCallback<Uri[]> filePathCallbackArray;
    /**
     * When true, the HtmlSourceListener in initView reads attach_title and attach_url meta tags
     * from the page source.
     */
    private boolean supportHeadInfoFromHtml;
    private boolean supportGoBack;
    private String titleText;

    /**
     * Any value other than 1 hides the share view whatever the URL says.
     */
    private int showShareButton = 1;
    /**
     * The share fields below are filled by parseShareData; a non-empty shareDesc lets requestShare
     * skip the network and share at once.
     */
    private String shareDesc;
    private String shareUrl;
    private String shareLogo;
    private String shareAmount;
    private String shareText;
    private int shareType;
    private String shareCallback;

    /**
     * Passed as statusCode to ApiClient and matched in the callbacks; code 1 is written as a
     * literal in onRequestSuccess.
     */
    private final int statusZero = 0;
    private final int statusTwo = 2;
    private final int statusThree = 3;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_other_webview;
    }

    @Override
    protected void initData() {
        // initView reads url, html, setAgent and title, so these fields must be set before it
        // runs.
        url = getIntent().getStringExtra("url");
        fromPage = getIntent().getStringExtra("from");
        html = getIntent().getStringExtra("html");
        // With no extra the value is 1, so the share button shows unless the URL turns it off.
        showShareButton = getIntent().getIntExtra("showShareButton", 1);
        // Defaults to true, so back steps through WebView history unless the caller passes false.
        supportGoBack = getIntent().getBooleanExtra("supportGoBack", true); // 默认支持返回webview上一页
        setAgent = getIntent().getBooleanExtra("setAgent", true);
        supportHeadInfoFromHtml = getIntent().getBooleanExtra("supportHeadInfoFromHtml", false);
        title = getIntent().getStringExtra("title");
        remark = getIntent().getStringExtra("remark");
        fromDownline = getIntent().getStringExtra("from_downline");
    }

    @Override
    protected void initView() {
        // Created first because loadUrl and onActivityResult both go through webManager.
        webManager = new WebViewHelper(this);
        titleBar = (CustomTitleBar) findViewById(R.id.headview);
        // setCenterTitle falls back to the app name when the title extra is null or empty.
        setupTitleBar(titleBar, title);

        // The close button finishes at once, while the left view first steps back through history.
        View closeBtn = titleBar.findViewById(R.id.layout_close);
        closeBtn.setVisibility(View.VISIBLE);
        closeBtn.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.webProgressBar);

        webView = (WebView) findViewById(R.id.webview_forbanner);
        WebViewHelper.initSettings(webView);
        if (setAgent) {
            WebViewHelper.setUserAgent(webView);
        }

        try {
            // These settings are applied after initSettings, so on the same settings object their
            // values are the ones that stay.
            webView.getSettings().setJavaScriptEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSupportZoom(false);
        webViewClient = new HomeWebViewClient(this);
        webView.setWebViewClient(webViewClient);
        // The UI work is posted with runOnUiThread because it calls webView.getUrl() and updates
        // the client, and WebView expects those calls on the UI thread.
        webInterface = new WebInterface(this, new HtmlSourceListener() {
            @Override
            public void onSourceSet(String sourceHtml) {
                if (getSupportHeadInfoFromHtml()) {
                    final String title = webInterface.getMeta("attach_title");
                    final String url = webInterface.getMeta("attach_url");
                    Logger.log("onSourceSet getMeta title:" + title);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An entry is stored only when both meta values exist, but
                            // updateAttachInfo runs either way, so a page without the tags still
                            // uses any entry saved earlier for the same URL.
                            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
                                webViewClient.getAttachMap().put(webView.getUrl(), new AttachInfo(title, url));
                            }
                            webViewClient.updateAttachInfo(webView.getUrl());
                        }
                    });
                }
            }
        });
        // Page scripts reach webInterface under the name "wzh".
        webView.addJavascriptInterface(webInterface, "wzh");
        chromeClient = new ChromeClient(this);
        webView.setWebChromeClient(chromeClient);
        webManager.setupWebView(webView);

        if (!TextUtils.isEmpty(url)) {
            if (!url.toLowerCase().startsWith("http")) {
                url = "http://" + url;
            }

            if (LoginManager.getInstance().isLogin()) {
                if (!url.contains("uid=") && ApiUrls.isShopPage(url)) { // 本地添加uid
                    String id = UserSession.getUid();
                    if (url.contains("?")) {
                        url += "&uid=" + id;
                    } else {
                        url += "?uid=" + id;
                    }
                }
            }

            loadUrl(url);
        } else if (!TextUtils.isEmpty(html)) {
            Logger.log("ywturl html: " + html);
            // Loaded with a null base URL and history URL, so relative links in the HTML have no
            // base.
            WebviewInstrumentation.loadDataWithBaseURL(webView, null, html, "text/html", "utf-8", null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            // Forwards the lifecycle pause to the WebView; onResume below undoes it.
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

    public void setCenterTitle(String text) {
        if (TextUtils.isEmpty(text)) {
            text = getString(R.string.app_name);
        }

        // titleText is also the default share title in shareWebPage.
        titleText = text;
        titleBar.setTextCenter(text);
    }

    public boolean getSupportHeadInfoFromHtml() {
        return supportHeadInfoFromHtml;
    }

    /**
     * An empty label or URL hides the right text; a click goes through loadUrl, so the share
     * button is re-evaluated for the new URL.
     */
    public void setRightButton(String text, final String url) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(url)) {
            titleBar.hideRightText();
            return;
        }

        titleBar.showRightText();
        titleBar.setTextRight(text);
        titleBar.setOnClickRightTextListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUrl(url);
            }
        });
    }

    public void setupTitleBar(CustomTitleBar customTitleBar, String titleText) {
        setCenterTitle(titleText);
        customTitleBar.setOnClickLeftViewListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackOrFinish();
            }
        });
    }

    /**
     * updateShareButton runs first even for tel: links, so currentUrl becomes the tel URL. Only an
     * Error, such as running out of memory, is caught here; it shows a toast and closes the
     * screen.
     */
    public void loadUrl(String url) {
        updateShareButton(url);

        try {
            if (url.toLowerCase().startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
            } else {
                webManager.loadUrl(webView, url);
            }
        } catch (Error e) {
            e.printStackTrace();
            ToastUtil.show(this, "Out of memory error!");
            finish();
        }
    }

    public void updateShareButton(String url) {
        currentUrl = url;
        // A URL with share_abled=0 hides the share view; any other value or no parameter shows it
        // when showShareButton is 1.
        String os = DeviceUtils.getUrlParam(currentUrl, "share_abled");
        Logger.log("url4share share_abled:" + os);
        if ("0".equals(os) || showShareButton != 1) { // 不显示
            titleBar.hideRightView();
        } else { // 显示
            titleBar.setImageRight(R.drawable.share_icon_60);
            titleBar.showRightView();
            titleBar.setOnClickRightViewListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareWebPage();
                }
            });
        }
    }

    /**
     * Returns currentUrl with its app_type parameter removed and also stores that result back into
     * currentUrl.
     */
    private String getAppType() {
        currentUrl = DeviceUtils.removeUrlParam(currentUrl, "app_type");
        return currentUrl;
    }

    /**
     * Each meta tag the page provides overrides a default: the title falls back to titleText, the
     * description to remark or the configured default, the logo to null, and the link to the
     * stripped current URL.
     */
    private void shareWebPage() {
        String title = titleText;
        String remark = this.remark;
        if (TextUtils.isEmpty(remark)) {
            remark = AppConfig.DEFAULT_SHARE_DESC;
        }

        String url = getAppType();
        String shareTitle = webInterface.getMeta("wzhShareTitle");
        String shareDesc = webInterface.getMeta("wzhShareDesc");
        String shareLogo = webInterface.getMeta("wzhShareLogo");
        String linkUrl = webInterface.getMeta("wzhLinkUrl");
        ShareHelper.share(this, null, TextUtils.isEmpty(shareTitle) ? title : shareTitle,
                TextUtils.isEmpty(shareDesc) ? remark : shareDesc, TextUtils.isEmpty(shareLogo) ? null : shareLogo,
                TextUtils.isEmpty(linkUrl) ? url : linkUrl, null, null);
    }

    /**
     * shareCallback is cleared first, so a callback left from an earlier share is not reloaded.
     * logo is stored only on the network path, where the reply goes to onRequestSuccess with
     * statusTwo and then to parseShareData.
     */
    public void requestShare(String logo, int type) {
        shareCallback = null;
        shareType = type;
        if (!TextUtils.isEmpty(shareDesc)) {
            shareWithCallback();
        } else {
            LoadingDialog.show(this, R.string.loading, true);
            shareLogo = logo;
            HashMap<String, Object> param = new HashMap<>();
            param.put("type", String.valueOf(type));
            ApiClient.request(statusTwo, "user.shareMsg", param, this);
        }
    }

    /**
     * Uses the title field, which parseShareData overwrites, not titleText. On success, type 1
     * sends a custom event, and a non-empty shareCallback is loaded into the page; errors and
     * cancels do nothing.
     */
    private void shareWithCallback() {
        ShareHelper.shareWithListener(this, title, shareDesc, shareUrl, shareLogo, shareAmount, shareText,
                new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        if (shareType == 1) {
                            TalkingDataAppCpa.onCustEvent5();
                        }
                        if (!TextUtils.isEmpty(shareCallback)) {
                            loadUrl(shareCallback);
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                });
    }

    /**
     * Steps back only when history exists and supportGoBack is set; otherwise the screen finishes.
     */
    private void goBackOrFinish() {
        if (webView != null && webView.canGoBack() && supportGoBack) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, so the default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackOrFinish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_close:
                this.finish();
                break;
            case R.id.left_layout:
                goBackOrFinish();
                break;
            default:
                break;
        }
    }

    /**
     * 关闭界面清除与WebView相关的痕迹
     */
    private void clearWebViewData() {
        if (webView != null) {
            webView.stopLoading();
            webView.clearCache(true);
            // CookieSyncManager.getInstance throws unless createInstance has been called, so this
            // call must come first.
            CookieSyncManager.createInstance(this);
            CookieManager.getInstance().removeAllCookie();
            CookieManager.getInstance().removeSessionCookie();
            CookieSyncManager.getInstance().sync();
            CookieSyncManager.getInstance().startSync();
        }
    }

    // 返回显示
    private void showResultMessage(String responseInfo) {
        if (responseInfo != null) {
            try {
                JSONObject response = new JSONObject(responseInfo);
                int resultCode = Integer.parseInt(response.optString("code"));
                if (resultCode == 0) {
                    ToastUtil.show(getApplicationContext(), "" + response.optString("msg"));
                } else {
                    ToastUtil.show(getApplicationContext(), response.optString("msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void parseShareData(String responseInfo) {
        if (responseInfo != null) {
            try {
                JSONObject response = new JSONObject(responseInfo);
                String resultCode = response.optString("code");
                // Only code "0" leads to a share; other codes and any parse failure end silently,
                // and the loading dialog is closed in onRequestFinish.
                if (resultCode != null && resultCode.equals("0")) {
                    JSONObject object = response.optJSONObject("data");
                    // Replaces the title field with the server title used by shareWithCallback.
                    title = object.optString("title");
                    shareDesc = object.optString("desc");
                    shareUrl = object.optString("url");
                    shareAmount = object.optString("amount");
                    shareText = object.optString("text");
                    // optString gives "" for a missing key, so without a callback no page is
                    // loaded after sharing.
                    shareCallback = object.optString("callback");

                    shareWithCallback();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestSuccess(int statusCode, Object requestArg, String result) {
        switch (statusCode) {
            case statusZero:
                ToastUtil.show(this, R.string.addcartsuc);
                break;
            case 1:
                showResultMessage(result);
                break;
            case statusTwo:
                parseShareData(result);
                break;
            case statusThree:
                Intent intentOrder = new Intent();
                // CLEAR_TOP reuses an order screen already in the back stack and removes the
                // activities above it.
                intentOrder.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentOrder.setClass(getApplicationContext(), ConfirmOrderActivity.class);
                startActivity(intentOrder);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestError(int statusCode, Object requestArg) {
        switch (statusCode) {
            case statusZero:
                ToastUtil.show(this, R.string.addcartfail);
                break;
            case statusTwo:
                ToastUtil.show(this, R.string.nodatafound);
                break;
            case statusThree:
                ToastUtil.show(this, R.string.nodatafound);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestFinish(int statusCode, Object requestArg) {
        // Runs after every request, success or error, so the dialog from requestShare is always
        // dismissed.
        LoadingDialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 with any result other than 888 is treated as a file-chooser result.
        if (requestCode == 1 && resultCode != 888) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(data.getData());
                        filePathCallback = null;
                    } else if (filePathCallbackArray != null) {
                        try {
                            // getDataString may be null, and Uri.parse then throws; the catch
                            // passes null instead.
                            results = new Uri[]{Uri.parse(data.getDataString())};
                        } catch (Exception e) {
                            results = null;
                        }
                        filePathCallbackArray.onReceiveValue(results);
                        filePathCallbackArray = null;
                    }
                }
            } else {
                // The pending chooser callback is answered with null on cancel too, because the
                // WebView does not open another chooser until the last one is answered.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                } else if (filePathCallbackArray != null) {
                    filePathCallbackArray.onReceiveValue(null);
                    filePathCallbackArray = null;
                }
            }
        } else if (!webManager.handleActivityResult(requestCode, resultCode, data)) {
            // webManager handles the result first; these branches run only when it returns false.
            if (requestCode == 1 && resultCode == 888 && ApiUrls.isShopPage(webView.getUrl())) {
                // The javascript: URL runs the page's doLogin with the uid; because it goes
                // through loadUrl, currentUrl becomes that script URL.
                loadUrl("javascript:doLogin('" + UserSession.getUid() + "')");
            } else if (requestCode == 2 && resultCode == 888) {//当前界面加载新url的场景下，直接跳转加载链接
                if (pendingUrl != null) {
                    String id = UserSession.getUid();
                    String url = pendingUrl;
                    if (!url.contains("uid=") && ApiUrls.isShopPage(url)) {
                        if (pendingUrl.contains("?")) {
                            url = pendingUrl + "&uid=" + id;
                        } else {
                            url = pendingUrl + "?uid=" + id;
                        }
                    }
                    loadUrl(url);
                }
            } else if (requestCode == 3 && resultCode == 888 && ApiUrls.isShopPage(webView.getUrl())) {
                loadUrl("javascript:doLogin('" + UserSession.getUid() + "')");
            } else if (requestCode == 999 && resultCode == 888) { // 刷新当前页面
                if (!TextUtils.isEmpty(url)) {
                    if (LoginManager.getInstance().isLogin() && !url.contains("uid=") && ApiUrls.isShopPage(url)) { // 本地添加uid
                        String id = UserSession.getUid();
                        if (url.contains("?")) {
                            url += "&uid=" + id;
                        } else {
                            url += "?uid=" + id;
                        }
                    }
                    loadUrl(url);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears cache and cookies before super.onDestroy while the WebView is still usable.
        clearWebViewData();
        super.onDestroy();

        // If the tracker reports the app is not running, every activity is finished and the
        // welcome screen starts in a new, cleared task.
        if (!ActivityTracker.isAppRunning()) {
            ActivityStack.finishAll();
            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }
}

/*
 * Hosts an online-consultation web page in a WebView and connects it to app features such as file
 * pickers, new-message hints and system notifications. initView builds the WebView, loads the link
 * URL (adding the user id when logged in) and prepares the notification builder. The page reaches
 * the activity through the chrome client and the script interface; openImagePicker,
 * openFileChooser and showNewMessageHint are entry points for that path. The flag set in
 * onStart/onStop decides how a new message is surfaced. On destroy the page's chat is closed and
 * form data, cache and cookies are cleared.
 */
package com.valvato.wzhouhui.model.mine.activity;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ProgressBar;

import cn.jiajixin.nuwa.Hack;

import com.global.team.library.utils.common.ActivityStack;
import com.global.team.library.utils.common.Logger;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.ToastUtil;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.home.manager.WebViewHelper;
import com.valvato.wzhouhui.model.mine.manager.ExchangeDataObj;
import com.valvato.wzhouhui.model.mine.manager.ActivityChromeClient;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.support.config.AppConfig;
import com.valvato.wzhouhui.support.user.UserSession;
import com.valvato.wzhouhui.support.network.PageTracker;
import com.valvato.wzhouhui.support.widget.FloatingMessageView;
import com.maa.android.agent.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

/**
 * 说明：在线咨询
 */
@Instrumented
@NBSInstrumented
public class ServiceWebViewActivity extends BaseActivity implements TraceFieldInterface{
    private WebView webView;
    private CustomTitleBar titleBar;
    private WebViewHelper webHelper;
    private ProgressBar progressBar;
    /**
     * Each pending callback is kept only until a result arrives, then set to null so the page is
     * answered at most once per request.
     */
    protected ValueCallback<Uri[]> filePathCallback;//选择文件返回
    private ValueCallback uploadCallback;//选择图片返回
    private FloatingMessageView messageView;
    private String currentUrl;
    /**
     * True between onStart and onStop; showNewMessageHint only alerts the user while this is
     * false.
     */
    private boolean visible;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_webview;
    }

    @Override
    protected void readIntentExtras() {
        // Fills in the default service URL so loadLinkUrl finishes the activity only if this
        // default is also empty.
        if (TextUtils.isEmpty(getIntent().getStringExtra("linkUrl"))) {
            getIntent().putExtra("linkUrl", AppConfig.SERVICE_URL);
        }
    }

    @Override
    protected void initView() {
        // The WebView must be built before loadLinkUrl uses it, and initNotification must run
        // before any showNotification call, which relies on the builder and manager it sets.
        initWebView();
        Logger.log("MyWebChromeClient onCreate");
        loadLinkUrl();
        initNotification();
    }

    private void initNotification() {
        notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.small_icon)
                .setAutoCancel(true);
        // MAIN/LAUNCHER with SINGLE_TOP makes the tap behave like a launcher start and reuse a top
        // instance instead of stacking another.
        Intent notifyIntent = new Intent(this, NotificationActivity.class);
        notifyIntent.setAction(Intent.ACTION_MAIN);//非默认
        notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);//非默认
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);//非默认
        // FLAG_CANCEL_CURRENT with request code 0 cancels any earlier PendingIntent for the same
        // intent, so only the latest one is live.
        PendingIntent intent = PendingIntent.getActivity(this, 0 /* Request code */, notifyIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder.setContentIntent(intent);
        notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    public void showNotification(String tickerText, String contentTitle, String contentText) {
        notificationBuilder.setTicker(tickerText)
                .setContentTitle(contentTitle)
                .setContentText(contentText);
        // Always uses id 0, so each new notification replaces the previous one rather than adding
        // another.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Passes the picked URI, or null when nothing was picked, to the callback stored by
     * openImagePicker. Clearing the field afterwards makes a second call a no-op.
     */
    public void deliverUploadResult(Uri uri) {
        if (uri != null) {
            if (uploadCallback != null) {
                uploadCallback.onReceiveValue(uri);
                uploadCallback = null;
            }
        } else {
            if (uploadCallback != null) {
                uploadCallback.onReceiveValue(null);
                uploadCallback = null;
            }
        }
    }

    private void initWebView() {
        webHelper = new WebViewHelper(this);
        titleBar = (CustomTitleBar) findViewById(R.id.headview);
        titleBar.setTextCenter(R.string.kefu_title);
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                goBackOrExit();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.pro_kefu);
        webView = (WebView) findViewById(R.id.webview);
        // Shared helper setup runs first; JavaScript is then enabled and both clients are
        // installed before any URL is loaded.
        WebViewHelper.setupWebView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new ServiceWebViewClient());
        webView.setWebChromeClient(new ActivityChromeClient(this) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden at 100 and otherwise shown with the current value, e.g. 40
                // shows a bar at 40.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // Exposes an ExchangeDataObj bound to this activity to page script under the name
        // "Live800PageConnector".
        webView.addJavascriptInterface(new ExchangeDataObj(this), "Live800PageConnector");
    }

    @NBSInstrumented
    private class ServiceWebViewClient extends NBSWebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Logger.log("shouldOverrideUrlLoading: onReceivedSslError");
            // Cancelling makes the WebView refuse the load whenever the certificate check fails.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // An empty URL is consumed and loading stopped, so nothing is navigated.
            if (TextUtils.isEmpty(url)) {
                view.stopLoading();
                return true;
            } else {
                String tmpUrl = url.toLowerCase().trim();
                Logger.logTagged("shouldOverrideUrlLoading", tmpUrl);
                if (!tmpUrl.startsWith("http")) {
                    Logger.log("shouldOverrideUrlLoading1");
                    // A non-http URL whose second character is a colon is blocked. Example:
                    // "x:abc" lowercased gives ":" at index 1, so loading stops and true is
                    // returned.
                    if (tmpUrl.startsWith(":", 1)) {
                        Logger.log("shouldOverrideUrlLoading2");
                        view.stopLoading();
                        return true;
                    }
                }
                // If the helper reports it handled the URL, it is consumed here. Otherwise the
                // base client decides.
                if (webHelper.handleUrl(view, url)) {
                    return true;
                }
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    private void loadLinkUrl() {
        String url = getIntent().getStringExtra("linkUrl");

        if (TextUtils.isEmpty(url)) {
            // The activity is finished before the toast is shown. The toast uses the activity
            // context, which stays valid until it is destroyed.
            finish();
            ToastUtil.show(this, R.string.missingparams);
        } else {
            if (LoginManager.getInstance().isLoggedIn() && !url.contains("uid=")) {
                if (url.contains("?")) {
                    url += ("&uid=" + UserSession.getUserId());//如果url里有问号，无法用在后面又加问号
                } else {
                    url += ("?uid=" + UserSession.getUserId());
                }
            }
            Logger.log("shouldOverrideUrlLoading:" + url);
            currentUrl = url;
            WebviewInstrumentation.loadUrl(webView, url);
        }
    }

    @Override
    protected void onStart() {
        // The monitor is told of the start before super runs; onStop mirrors this order.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        visible = true;
        Logger.log("MyWebChromeClient onStart");
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
        visible = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onPageStart(this, "在线咨询页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onPageEnd(this, "在线咨询页面");
    }

    public void showNewMessageHint(String message) {
        Logger.logTagged("Wzh==isShow", visible);
        Logger.logTagged("Wzh==isShowNum", ActivityStack.getActivities().size());
        // When hidden and logged in, a non-empty activity stack gets an in-app floating hint; an
        // empty stack gets a system notification instead. While visible, nothing is shown.
        if (ActivityStack.getActivities().size() > 0 && !visible && LoginManager.getInstance().isLoggedIn()) {
            Logger.logTagged("Wzh==", "1");
            // The floating view is attached to the application context so it can show over other
            // activities; onDestroy dismisses it.
            messageView = new FloatingMessageView(getApplicationContext());
            messageView.attach(getApplicationContext());
            messageView.setAnimationStyle(R.style.AfterViewAnimation);
            messageView.show(getString(R.string.after_new_msg), 5000);
        } else if (LoginManager.getInstance().isLoggedIn() && ActivityStack.getActivities().size() == 0 && !visible) {
            Logger.logTagged("Wzh==", "2===" + ActivityStack.getAllActivities().size());
            showNotification(getString(R.string.after_new_msg), getString(R.string.app_name), getString(R.string.after_new_msg));
        }
        Logger.logTagged("Wzh==", "3");
    }

    @SuppressWarnings("deprecation")
    public void openImagePicker(ValueCallback<Uri> callback, String acceptType) {
        uploadCallback = callback;
        Intent intent = new Intent(ServiceWebViewActivity.this, ServiceWebImageActivity.class);
        intent.putExtra("type", acceptType);
        startActivity(intent);
    }

    public void openFileChooser(ValueCallback<Uri[]> uploadFile, String acceptType) {
        filePathCallback = uploadFile;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(acceptType);
        // Request code 1 is the value onActivityResult checks to route the chosen file to
        // filePathCallback.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_image)), 1);
    }

    private void goBackOrExit() {
        // Steps back through page history first; with no history the whole task goes to the
        // background, keeping this activity and its page alive.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            moveTaskToBack(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here, so the default back handling never finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackOrExit();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1) {
            Logger.log("MyWebChromeClient 4.1 success2");
            if (resultCode == RESULT_OK) {
                Logger.log("MyWebChromeClient 4.1 success3");
                // A null intent, or no pending callback, leaves the callback untouched on
                // RESULT_OK.
                if (intent != null && filePathCallback != null) {
                    Uri uri[] = null;
                    try {
                        // getDataString is null when no data came back. Uri.parse then throws, and
                        // the callback receives null instead of an array.
                        uri = new Uri[]{Uri.parse(intent.getDataString())};
                    } catch (Exception e) {
                        // 解析失败时回调 null
                    }
                    filePathCallback.onReceiveValue(uri);
                    filePathCallback = null;
                }
            } else {
                Logger.log("MyWebChromeClient 4.1 success5" + resultCode);
                // Cancel or any other result code answers the page with null so its file input is
                // released.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
            }
        }
    }

    private void clearWebSession() {
        if (webView != null) {
            // The chat-close script is run first, while the page is still loaded, before cache and
            // cookies are wiped.
            WebviewInstrumentation.loadUrl(webView, "javascript:Live800AppConnector.closeChat()");
            webView.clearFormData();
            webView.clearCache(true);
            // createInstance must come before CookieSyncManager.getInstance, which fails if no
            // instance exists.
            CookieSyncManager.createInstance(this);
            CookieManager.getInstance().removeAllCookie();
            CookieManager.getInstance().removeSessionCookie();
            CookieSyncManager.getInstance().sync();
            CookieSyncManager.getInstance().startSync();
        }
    }

    @Override
    protected void onDestroy() {
        // The web session is cleared before super.onDestroy, while the WebView is still usable.
        clearWebSession();
        if (messageView != null) {
            messageView.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Prints the Hack class object to standard output.
     */
    static void _yong_ge_inject() {
        System.out.println(Hack.class);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Tracing for this activity starts after the base onCreate, which runs the layout and
        // initView setup.
        NBSTraceEngine.startTracing(getClass().getName());
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        // Records the post-create and post-resume events with the tracing engine before the base
        // handling.
        NBSEventTraceEngine.onPostCreateEvent(getClass().getName());
        super.onPostCreate(bundle);
    }

    @Override
    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(getClass().getName());
        super.onPostResume();
    }

    /**
     * Click listener bound to one activity instance; each click is wrapped in the tracing engine's
     * enter and exit calls.
     */
    static class BackClickListener implements View.OnClickListener {
    	final ServiceWebViewActivity serviceWebViewActivity;

    	BackClickListener(ServiceWebViewActivity serviceWebViewActivity) {
    		this.serviceWebViewActivity = serviceWebViewActivity;
    	}

    	@Override
    	public void onClick(View view) {
    		NBSEventTraceEngine.onClickEventEnter(view, this);
    		// Sends the whole task to the background instead of finishing, so the page state remains.
    		// true lets this work even when the activity is not the task root.
    		this.serviceWebViewActivity.moveTaskToBack(true);
    		NBSEventTraceEngine.onClickEventExit();
    	}
    }
}

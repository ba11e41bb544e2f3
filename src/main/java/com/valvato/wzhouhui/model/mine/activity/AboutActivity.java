/*
 * Shows the app's about page in a WebView and handles the page's full-screen custom views by
 * swapping the normal layout for a full-screen container in landscape. initView finds the views,
 * configures the WebView, then loads AppConfig.ABOUT_URL with the app version appended.
 * initWebSettings installs a WebViewClient that keeps links in the view and a WebChromeClient that
 * drives the progress bar and the full-screen swap. customView and customViewCallback are shared
 * by the show and hide paths, and a non-null customView means full screen is active. The back key
 * and the title bar's left button both go through exitWebView, which leaves full screen first and
 * otherwise closes the page.
 */
package com.valvato.wzhouhui.model.mine.activity;

import android.content.pm.ActivityInfo;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.global.team.library.utils.common.DeviceUtils;
import com.global.team.library.utils.common.Logger;
import com.global.team.library.widget.CustomTitleBar;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.home.manager.WebViewHelper;
import com.valvato.wzhouhui.support.config.AppConfig;
import com.valvato.wzhouhui.support.network.PageTracker;
import com.maa.android.agent.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;
import android.webkit.WebViewClient;

/**
 * 关于我们界面
 */

@Instrumented
@NBSInstrumented
public class AboutActivity extends BaseActivity implements TraceFieldInterface {
    private CustomTitleBar titleBar;
    private LinearLayout normalContainer;
    private FrameLayout customViewContainer;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Non-null exactly while a full-screen view is shown: onShowCustomView sets it,
     * onHideCustomView clears it and hasCustomView reads it.
     */
    private View customView;
    /**
     * Callback of the current full-screen view, invoked on hide to tell the WebView that the view
     * is gone.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Kept as a field so hideCustomView can run this same client's onHideCustomView directly.
     */
    private WebChromeClient chromeClient;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_about_me;
    }

    @Override
    protected void initView() {
        titleBar = (CustomTitleBar) findViewById(R.id.headview);
        titleBar.setTextCenter(R.string.aboutwzh);
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The handler is wrapped by the trace engine's enter and exit calls so the click
                // is recorded around exitWebView.
                NBSEventTraceEngine.onClickEventEnter(view, this);
                exitWebView();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        normalContainer = (LinearLayout) findViewById(R.id.about_normal);
        customViewContainer = (FrameLayout) findViewById(R.id.about_video_fullView);
        webView = (WebView) findViewById(R.id.about_wv_body);
        // The helper runs before initWebSettings, so any setting both of them touch ends with the
        // value set below.
        WebViewHelper.setupWebView(webView);
        progressBar = (ProgressBar) findViewById(R.id.about_webProgressBar);
        initWebSettings();
        // The version name is appended as ver, so a version name of 2.3 gives ABOUT_URL?ver=2.3.
        // This forms a valid query only if ABOUT_URL has no query of its own.
        final String aboutUrl = AppConfig.ABOUT_URL + "?ver=" + DeviceUtils.getVersionName(this);
        Logger.log("shouldOverrideUrlLoading:" + aboutUrl);
        WebviewInstrumentation.loadUrl(webView, aboutUrl);
    }

    private void initWebSettings() {
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        //去掉滚动条
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // A wide viewport with overview mode lays the page out at its declared viewport width and
        // zooms out to fit the screen, and disabled zoom keeps the user from changing that.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        //允许访问文件
        webView.getSettings().setAllowFileAccess(true);
        //默认编码UTF-8
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        //点击页面中的链接时继续在当前WebView中打开
        webView.setWebViewClient(new NBSWebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书有误时停止加载
                handler.cancel();
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                WebviewInstrumentation.loadUrl(view, url);
                return false;
            }
        });
        chromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                //横屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                // The normal layout is hidden and landscape requested before the check. A second
                // request while a view is already shown is refused through its own callback, and
                // the screen stays in the full-screen state it already had.
                normalContainer.setVisibility(View.INVISIBLE);
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                } else {
                    customViewContainer.addView(view);
                    customView = view;
                    customViewCallback = callback;
                    customViewContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onHideCustomView() {
                Log.d("myWebChromeClient", "onHideCustomView");
                // With no view shown the call returns at once, so a repeated hide from
                // hideCustomView or the WebView does nothing.
                if (customView == null) {
                    return;
                } else {
                    //竖屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    customView.setVisibility(View.GONE);
                    customViewContainer.removeView(customView);
                    // Reset so hasCustomView turns false and the back key closes the page again
                    // instead of leaving full screen.
                    customView = null;
                    customViewContainer.setVisibility(View.GONE);
                    // The WebView is told the view was removed only after the container has been
                    // emptied and hidden.
                    customViewCallback.onCustomViewHidden();
                    normalContainer.setVisibility(View.VISIBLE);
                }
            }
        };
        webView.setWebChromeClient(chromeClient);
    }

    @Override
    protected void initData() {

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking pairs this onPageStart with the onPageEnd in onPause under the same label.
        PageTracker.onPageStart(this, "关于页面");
        if (webView != null) {
            // Resumes the WebView that onPause paused. The null check skips it after onDestroy has
            // cleared the field.
            webView.onResume();
        }
        // Portrait is forced on return unless landscape was requested, which keeps a full-screen
        // view in landscape across a pause.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            //竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onPageEnd(this, "关于页面");
        if (webView != null) {
            webView.onPause();
        }
    }

    public boolean hasCustomView() {
        return customView != null;
    }

    public void hideCustomView() {
        // Uses the client's own hide path so the layout and callback are restored the same way as
        // when the WebView ends full screen itself.
        chromeClient.onHideCustomView();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 点击系统返回或者返回按钮执行的操作
     */
    private void exitWebView() {
        if (hasCustomView()) {// 如果是全屏则退出全屏
            hideCustomView();
        } else {
            // Replacing the page with about:blank before finish stops the about page's scripts and
            // media while the activity goes away.
            WebviewInstrumentation.loadUrl(webView, "about:blank");
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        // Back is always consumed here, so it never reaches the default handling; exitWebView
        // decides between leaving full screen and closing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitWebView();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // History and cache are cleared after super.onDestroy, the true argument including disk
        // files. The field is then nulled so the null checks in onResume and onPause skip it.
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
        }
        webView = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tracing starts after super.onCreate and is named by the class, so this screen's startup
        // is recorded under its own name.
        NBSTraceEngine.startTracing(this.getClass().getName());
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        // This hook and the post-resume, start and stop hooks each report to the monitoring agent
        // before calling super, keyed by the class name.
        NBSEventTraceEngine.onPostCreateEvent(this.getClass().getName());
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(this.getClass().getName());
        super.onPostResume();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    /**
     * Static nested client that keeps link navigation inside the WebView, holding the activity
     * reference it is given.
     */
    static class AboutWebViewClient extends WebViewClient {
    	final AboutActivity aboutActivity;
    	AboutWebViewClient(AboutActivity aboutActivity){
    		this.aboutActivity = aboutActivity;
    	}
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
    		// Keeps link navigation inside this WebView rather than handing it to another app.
    		webView.loadUrl(url);
    		return false;
    	}
    }

    /**
     * Static nested form of the progress and full-screen handling in initWebSettings. It reaches
     * the activity's private fields through the reference it is passed, which the language allows
     * because it is nested in AboutActivity.
     */
    static class AboutWebChromeClient extends WebChromeClient {
    	final AboutActivity aboutActivity;
    	AboutWebChromeClient(AboutActivity aboutActivity){
    		this.aboutActivity = aboutActivity;
    	}
    	@Override
    	public void onProgressChanged(WebView webView, int newProgress) {

    		// At 100 the bar is hidden. Any lower value shows it with the current progress.
    		if (newProgress == 100) {
    			this.aboutActivity.progressBar.setVisibility(View.GONE);

    		} else {
    			this.aboutActivity.progressBar.setVisibility(View.VISIBLE);
    			this.aboutActivity.progressBar.setProgress(newProgress);
    		}
    		super.onProgressChanged(webView, newProgress);
    	}

    	@Override
    	public void onShowCustomView(View view, CustomViewCallback callback) {
    		// Landscape is requested even when the request is then refused below, which matches
    		// the full-screen view already on screen.
    		this.aboutActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    		this.aboutActivity.normalContainer.setVisibility(View.INVISIBLE);
    		// Only one custom view is kept at a time. A second request is dismissed at once through
    		// its own callback.
    		if (this.aboutActivity.customView != null) {
    			callback.onCustomViewHidden();
    			return;
    		}
    		this.aboutActivity.customViewContainer.addView(view);
    		this.aboutActivity.customView = view;
    		this.aboutActivity.customViewCallback = callback;
    		this.aboutActivity.customViewContainer.setVisibility(View.VISIBLE);
    	}

    	@Override
    	public void onHideCustomView() {
    		Log.d("myWebChromeClient", "onHideCustomView");
    		// Returns early when no custom view is shown, so a repeated hide call does nothing.
    		if (this.aboutActivity.customView == null)
    			return;
    		this.aboutActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    		this.aboutActivity.customView.setVisibility(View.GONE);
    		this.aboutActivity.customViewContainer.removeView(this.aboutActivity.customView);
    		// Cleared here so the next onShowCustomView is accepted instead of rejected.
    		this.aboutActivity.customView = null;
    		this.aboutActivity.customViewContainer.setVisibility(View.GONE);
    		// The callback runs after customView is cleared, so any show request it triggers is
    		// accepted rather than refused.
    		this.aboutActivity.customViewCallback.onCustomViewHidden();
    		this.aboutActivity.normalContainer.setVisibility(View.VISIBLE);
    	}
    }
}

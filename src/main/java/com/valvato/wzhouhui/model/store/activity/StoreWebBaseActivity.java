/*
 * Builds a web screen on BaseActivity. initData reads the url extra, then initView finds the
 * views, sets up the title bar and loads that url, which relies on initData having run first.
 * Subclasses can override initTitleBar or loadUrl, or change url, to adjust this. The web view
 * also receives activity results and is paused and resumed with the screen.
 */
package com.valvato.wzhouhui.model.store.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.webview.CustomWebView;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;

/**
 * The web page screen the store web view builds on: a title bar and a web view; the page's address
 * ("url") and title ("title") come in the intent, and a subclass may set up the bar and change the
 * address before the page loads.
 */
public class StoreWebBaseActivity extends BaseActivity {

    protected CustomTitleBar customTitleBar;
    protected CustomWebView webView;
    protected String url = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_store_web;
    }

    @Override
    public void initData() {
        // getStringExtra may return null, which replaces the empty default; loadUrl treats null
        // and empty alike and loads nothing.
        url = getIntent().getStringExtra("url");
    }

    @Override
    protected void initView() {
        customTitleBar = (CustomTitleBar) findViewById(R.id.headview);
        webView = (CustomWebView) findViewById(R.id.webview);
        // The title comes straight from the intent; a null or empty title leaves the bar's text as
        // the layout set it.
        initTitleBar(customTitleBar, getIntent().getStringExtra("title"));
        loadUrl(url);
    }

    /** The title and the back button (back goes back in the page first). */
    public void initTitleBar(CustomTitleBar titleBar, String title) {
        if (!TextUtils.isEmpty(title)) {
            titleBar.setTextCenter(title);
        }
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    public void loadUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /** A file the page asked for comes back here: the web view hands it to its page. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches the web view whatever its request code, so results meant for other
        // requests are passed on too.
        webView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.pause();
    }
}

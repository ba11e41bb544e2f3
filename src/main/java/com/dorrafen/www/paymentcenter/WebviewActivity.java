/*
 * Shows one web page in a plain WebView that fills the screen. The title and address come through
 * the intent that start builds.
 */
package com.dorrafen.www.paymentcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.dorrafen.www.paymentcenter.frameworks.app.BaseActivity;

/**
 * 显示一个网页（如绑卡协议）
 */
public class WebviewActivity extends BaseActivity {

    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, WebviewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WebView is created in code with default settings, so no layout file is needed and
        // nothing, such as JavaScript, is turned on here.
        WebView webView = new WebView(this);
        setContentView(webView);
        setTitle(getIntent().getStringExtra("title"));
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}

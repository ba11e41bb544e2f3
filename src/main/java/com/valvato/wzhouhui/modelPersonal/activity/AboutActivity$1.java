package com.valvato.wzhouhui.modelPersonal.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class AboutWebViewClient extends WebViewClient {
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

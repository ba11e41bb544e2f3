package com.valvato.wzhouhui.modelPersonal.activity;

import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class AboutWebChromeClient extends WebChromeClient {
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
		this.aboutActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		this.aboutActivity.contentLayout.setVisibility(View.INVISIBLE);
		// Only one custom view is kept at a time. A second request is dismissed at once through
		// its own callback.
		if (this.aboutActivity.customView != null) {
			callback.onCustomViewHidden();
			return;
		}
		this.aboutActivity.fullscreenContainer.addView(view);
		this.aboutActivity.customView = view;
		this.aboutActivity.customViewCallback = callback;
		this.aboutActivity.fullscreenContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void onHideCustomView() {
		Log.d("myWebChromeClient", "onHideCustomView");
		// Returns early when no custom view is shown, so a repeated hide call does nothing.
		if (this.aboutActivity.customView == null)
			return;
		this.aboutActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.aboutActivity.customView.setVisibility(View.GONE);
		this.aboutActivity.fullscreenContainer.removeView(this.aboutActivity.customView);
		// Cleared here so the next onShowCustomView is accepted instead of rejected.
		this.aboutActivity.customView = null;
		this.aboutActivity.fullscreenContainer.setVisibility(View.GONE);
		this.aboutActivity.customViewCallback.onCustomViewHidden();
		this.aboutActivity.contentLayout.setVisibility(View.VISIBLE);
	}
}

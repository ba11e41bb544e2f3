/*
 * Hosts an online customer-service chat page in a WebView, with JavaScript enabled and a bridge
 * object exposed to the page. Navigation stays inside the WebView only for the chat host; other
 * web links go to external apps. The two file-chooser methods store a callback and start a content
 * picker with request code 1, and onActivityResult hands the result to whichever callback is
 * stored, then clears it. On destroy the page is told to close the chat, and the cache, form data
 * and cookies are cleared.
 */
package com.valvato.wzhouhui.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.api.ApiUrls;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.Logger;
import com.valvato.wzhouhui.logic.unproguard.ExchangeDataObj;
import com.valvato.wzhouhui.logic.unproguard.MyWebChromeClient;
import com.umeng.analytics.MobclickAgent;

/**
 * 在线客服页面
 */
public class ServiceWebViewActivity extends BaseActivity {
	// 聊天
	private WebView webView;
	/**
	 * Used by the array variant. At most one callback is answered per result, and fileCallback is
	 * checked first.
	 */
	protected ValueCallback<Uri[]> filePathCallback;
	private ValueCallback fileCallback;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_webview);
		findViewById(R.id.left_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView centerTitle = (TextView) findViewById(R.id.center_title);
		centerTitle.setText(R.string.kefu_title);
		webView = (WebView) findViewById(R.id.webview);
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new ChatWebViewClient());
		webView.setWebChromeClient(new MyWebChromeClient(this));
		// Page script reaches the bridge object under this exact name, so renaming it breaks those
		// calls.
		webView.addJavascriptInterface(new ExchangeDataObj(this), "Live800PageConnector");
		webView.loadUrl(ApiUrls.CHAT_URL);
		Logger.log("shouldOverrideUrlLoading begin:" + ApiUrls.CHAT_URL);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(getApplicationContext());
	}

	private class ChatWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.log("shouldOverrideUrlLoading:" + url);
			// Non-web schemes get default handling. Chat-host pages load in place (false). Other
			// web URLs open in an external app and return true so the WebView skips them; with no
			// app to handle them, the link is dropped.
			if (!url.startsWith("http:") && !url.startsWith("https:")) {
				return super.shouldOverrideUrlLoading(view, url);
			} else if (isChatHost(url)) {
				return false;
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
				}
				return true;
			}
		}

		private boolean isChatHost(String url) {
			// Hosts are compared ignoring case. A URL without a host yields null and never
			// matches.
			String chatHost = Uri.parse(ApiUrls.CHAT_URL).getHost();
			String host = Uri.parse(url).getHost();
			return chatHost != null && chatHost.equalsIgnoreCase(host);
		}
	}

	public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
		fileCallback = uploadFile;
		// When the picker can't open, a tip is shown instead and the stored callback stays pending
		// until the next request-code-1 result.
		if (!AppUtils.canOpenFileChooser(ServiceWebViewActivity.this)) {
			AppUtils.showFileChooserTip(ServiceWebViewActivity.this, true, 60000);
		} else {
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType(acceptType);
			// Request code 1 is the only code onActivityResult handles.
			startActivityForResult(Intent.createChooser(i, getString(R.string.choose_image)), 1);
		}
	}

	public void openFileChooserArray(ValueCallback<Uri[]> filePathCallback, String acceptType) {
		this.filePathCallback = filePathCallback;
		if (!AppUtils.canOpenFileChooser(ServiceWebViewActivity.this)) {
			AppUtils.showFileChooserTip(ServiceWebViewActivity.this, true, 60000);
		} else {
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType(acceptType);
			startActivityForResult(Intent.createChooser(i, getString(R.string.choose_image)), 1);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听返回键
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				if (intent != null) {
					if (fileCallback != null) {
						fileCallback.onReceiveValue(intent.getData());
						fileCallback = null;
					} else if (filePathCallback != null) {
						// Uri.parse throws on a null data string, so dataUris stays null and the
						// page receives null.
						Uri[] dataUris = null;
						try {
							dataUris = new Uri[] { Uri.parse(intent.getDataString()) };
						} catch (Exception e) {
						}
						filePathCallback.onReceiveValue(dataUris);
						filePathCallback = null;
					}
				}
			} else {
				if (fileCallback != null) {
					fileCallback.onReceiveValue(null);
					fileCallback = null;
				} else if (filePathCallback != null) {
					filePathCallback.onReceiveValue(null);
					filePathCallback = null;
				}
			}
		}
	}

	private void clearWebCache() {
		if (webView != null) {
			// Runs the page's close call before the cache and cookies go.
			webView.loadUrl("javascript:Live800AppConnector.closeChat()");
			webView.clearFormData();
			webView.clearCache(true);
			// createInstance must run before CookieSyncManager.getInstance can be used.
			CookieSyncManager.createInstance(this);
			CookieManager.getInstance().removeAllCookie();
			CookieManager.getInstance().removeSessionCookie();
			CookieSyncManager.getInstance().sync();
			CookieSyncManager.getInstance().startSync();
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared before super.onDestroy while the WebView still exists.
		clearWebCache();
		super.onDestroy();
	}

}

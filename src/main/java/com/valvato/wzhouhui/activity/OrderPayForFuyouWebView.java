/*
 * Opens the page given in the url extra in a WebView, shows its load progress in a ProgressBar and
 * closes when a navigation reaches a known outcome page. PayUrlClient maps the pay-ok and
 * my-account pages to result 111 and the failure page to 222. An order-list page closes the
 * activity without setting a result.
 */
package com.valvato.wzhouhui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.valvato.wzhouhui.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrderPayForFuyouWebView extends BaseActivity {

	private WebView webView; 
	private ProgressBar progressBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orer_pay_fuyou);
		String url = getIntent().getStringExtra("url");
		webView = (WebView) findViewById(R.id.webview_pay_fuyou);
		webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		progressBar = (ProgressBar) findViewById(R.id.webProgressBar);
		webView.getSettings().setJavaScriptEnabled(true); 
		webView.setWebViewClient(new PayUrlClient());
		webView.setWebChromeClient(new WebChromeClient(){
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {  
				if (newProgress == 100) {  
					progressBar.setVisibility(View.INVISIBLE); 
				} else {  
					if (!progressBar.isShown()) {  
						progressBar.setVisibility(View.VISIBLE);  
					}  
					progressBar.setProgress(newProgress);  
				} 
				super.onProgressChanged(view, newProgress);
			}  
			
		});  
		webView.loadUrl(url);
		
	}

	/**
	 * Each matched page stops loading and finishes the activity. Any other URL falls back to
	 * WebViewClient's default handling.
	 */
	class PayUrlClient extends WebViewClient { 

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.contains("m-flow-a-payok.html")) {
				webView.stopLoading();
				setResult(111);
				finish(); 
				return false;
			} else if (url.contains("m-flow-a-fails.html")) {
				webView.stopLoading();
				setResult(222);
				finish();
				return false;
			} else if (url.contains("m-users-a-order_list.html") ) {
				String regEx = "^http://[^/]*/m-users-a-order_list.html.*";
				Pattern pattern = Pattern.compile(regEx);
				Matcher matcher = pattern.matcher(url);
				if (matcher.matches()) {
					webView.stopLoading();
					finish();
					return false;
				}
			}else if(url.contains("m-users-a-myaccount.html")){
				webView.stopLoading();
				setResult(111);
				finish();
				return false;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	} 
	@Override
	protected void onRequestSuccess(int requestCode, String result) {  

	}
	@Override
	protected void onRequestFailure(int requestCode, String error) { 
		
	}
	@Override
	protected void onRequestFinish(int requestCode) { 
		
	}
	/**
	 * Clears the WebView's history and its cache, disk files included, when the activity is
	 * destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.clearHistory();
			webView.clearCache(true);
		}
 	}

	/**
	 * Shows progress the same way as the anonymous client in onCreate, reaching the bar through
	 * the activity passed to the constructor.
	 */
	static class ProgressChromeClient extends WebChromeClient {
	    final OrderPayForFuyouWebView activity;

	    ProgressChromeClient(OrderPayForFuyouWebView activity) {
	        this.activity = activity;
	    }

	    public void onProgressChanged(WebView view, int newProgress) {
	        // At 100 the bar is set to INVISIBLE. Any lower value makes it VISIBLE again and
	        // updates the progress.
	        if (newProgress == 100) {
	            this.activity.progressBar.setVisibility(View.INVISIBLE);
	        } else {
	            if (!this.activity.progressBar.isShown()) {
	                this.activity.progressBar.setVisibility(View.VISIBLE);
	            }
	            this.activity.progressBar.setProgress(newProgress);
	        }
	        super.onProgressChanged(view, newProgress);
	    }
	}
}

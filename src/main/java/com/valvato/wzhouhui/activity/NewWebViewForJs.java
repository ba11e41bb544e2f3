/*
 * Opens a fixed promotion page in a WebView with JavaScript on, zoom off and form-data saving off,
 * and registers a bridge object under the name wzh on API 17 and later. An activity may return
 * with request code 1 and result code 2 while a pending code is held. In that case this screen
 * sends a receive-coupon request with that code and the user's uid, and the server's reply message
 * is shown as a toast.
 */
package com.valvato.wzhouhui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.JsonUtils;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.api.ApiCommands;
import com.valvato.wzhouhui.logic.api.ApiUrls;

import java.util.HashMap;

import org.json.JSONObject;

public class NewWebViewForJs extends BaseActivity{
	
	private WebView webView;
	private Handler handler = new Handler();
	/**
	 * Coupon code to claim in onActivityResult; the request is sent only when this is non-null.
	 */
	private String pendingCode;
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_new_for_js);
		webView = (WebView)findViewById(R.id.webview_forbanner_new);
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setSaveFormData(false);
		// On older devices no bridge is registered, so the page finds no wzh object.
		if (Build.VERSION.SDK_INT >= 17) {  
            webView.addJavascriptInterface(new JsBridge(), "wzh");  
		}
		webView.setWebViewClient(new PageWebViewClient());
		webView.setWebChromeClient(new ChromeClient());
		
		String url = "http://m.shop.example/m-promotion-active-27.html?a=d12&app_type=android";
		webView.loadUrl(url);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1 && resultCode == 2 && pendingCode != null){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("cmd", ApiCommands.RECEIVE_COUPON);
			HashMap<String, Object> map2 = new HashMap<String, Object>();
			map2.put("uid", AppUtils.getUid(getApplicationContext()));
			map2.put("pcode", pendingCode);
			map.put("data",JsonUtils.toJson(map2));
			
			// Request type 1 routes the reply to case 1 of onRequestSuccess.
			sendRequest(1, ApiUrls.API_URL, map);
		}
	}

	@Override
	protected void onRequestSuccess(int requestType, String response) {
		switch (requestType) {
		case 1:
			if (response != null) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Either code toasts the server message. A malformed reply or a non-numeric
					// code throws and is dropped without feedback.
					switch (Integer.parseInt(jsonObject.optString("code"))) {
					case 0:
						Toast.makeText(getApplicationContext(), ""+jsonObject.optString("msg"),
								Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(getApplicationContext(),
								jsonObject.optString("msg"),
								Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (Exception e) {
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onRequestFailure(int requestType, String response) {
		
	}

	@Override
	protected void onRequestFinish(int requestType) {
		
	}
	class ChromeClient extends WebChromeClient{
		
	}
	
	/**
	 * Passes navigation and page-finished events to the default WebViewClient behaviour.
	 */
	private class PageWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}
	
	final class JsBridge { 
		
	    public JsBridge() { 
	    } 
	   
	} 
}

/*
 * Hosts a web page in a WebView and connects it to native shopping features in two ways: page
 * script calls methods on a JavaScript object named wzh, and a WebViewClient intercepts special
 * URLs. Both routes lead to shared helpers such as addToCart2, requestShareInfo and the login
 * flow. Those helpers send server commands through sendRequest, and the replies arrive in
 * onRequestSuccess and onRequestFailure keyed by request code. Login round-trips use
 * startActivityForResult with request codes 1, 2 and 999, and onActivityResult decides what to
 * resume when result 888 comes back. Shop pages get a uid query parameter appended whenever the
 * user is logged in, and the WebView cache and all cookies are wiped when the activity is
 * destroyed.
 */
package com.valvato.wzhouhui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelCart.bean.CartProduct;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.logic.MyTextRequestParams;
import com.valvato.wzhouhui.logic.ResponseCallback;
import com.valvato.wzhouhui.logic.api.ApiCommands;
import com.valvato.wzhouhui.logic.api.ApiUrls;
import com.valvato.wzhouhui.logic.api.CartCache;
import com.valvato.wzhouhui.logic.data.CartManager;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.HttpClient;
import com.valvato.wzhouhui.logic.util.JsonUtils;
import com.global.team.library.widget.LoadingDialog;
import com.valvato.wzhouhui.logic.util.Logger;
import com.valvato.wzhouhui.logic.util.ShareHelper;
import com.valvato.wzhouhui.model.category.activity.GoodsListActivity;
import com.valvato.wzhouhui.model.cart.activity.ConfirmOrderActivity;
import com.valvato.wzhouhui.model.cart.activity.CartActivity;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Expects the launching intent to carry the page url, plus optional title, type and from_downline
 * extras. A type of "wuliu" hides the title bar, and a type of "notification" sends back
 * navigation to MainActivity.
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {
	WebView webView;
	private View titleBar;
	/**
	 * shareImage is taken from the text after shareUrl= in an intercepted link, while the other
	 * share fields come from the server reply in ShareInfoHandler. Once shareDesc is non-empty,
	 * requestShareInfo skips the network call and reuses all of them.
	 */
	private String shareImage;
	private String shareTitle;
	private String shareDesc;
	private String shareUrl;
	private String shareAmount;
	private String shareText;
	private String pageType;   //识别从属哪个页面
	/**
	 * Copied from the from_downline extra and forwarded unchanged to CartManager.addGoods and to
	 * GoodsDetailsActivity.
	 */
	private String fromDownline;
	private String pageUrl; //当前页面的url	

	/**
	 * Request codes for sendRequest, which onRequestSuccess and onRequestFailure switch on. The
	 * coupon request uses the literal 1, so these values must stay distinct from 1.
	 */
	private final int addCartCode = 0;
	private final int confirmOrderCode = 3;
	private String loginRedirectUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);
		initViews();
	}

	/**
	 * Reads the intent extras, wires the WebView to the JavaScript bridge, the URL interceptor and
	 * the progress bar, and then loads the page.
	 */
	private void initViews() {
		String title = getIntent().getStringExtra("title");
		if (TextUtils.isEmpty(title)) title = getString(R.string.app_name);
		pageUrl = getIntent().getStringExtra("url");
		fromDownline = getIntent().getStringExtra("from_downline");
		pageType = getIntent().getStringExtra("type");
		if (!pageUrl.toLowerCase().startsWith("http")) {
			pageUrl = "http://" + pageUrl;
			
		}
		TextView tvtitle = (TextView) findViewById(R.id.center_title);
		titleBar = findViewById(R.id.titlebar);
		tvtitle.setText(title + "");
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.webProgressBar);
		
		//webview from wuliu page,there is no titlebar
		if(pageType != null&& pageType.equals("wuliu")){
			titleBar.setVisibility(View.GONE);
		}
		findViewById(R.id.left_layout).setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webview_forbanner);
		
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE , null);
		
		try {
			// JavaScript must be on for both the wzh bridge and the javascript:doLogin snippets
			// injected later.
			webView.getSettings().setJavaScriptEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webView.setWebViewClient(new UrlInterceptClient());
		// Page scripts reach JsBridge as window.wzh. Its annotated methods run on a WebView
		// background thread, which is why several of them post their work with runOnUiThread.
		webView.addJavascriptInterface(new JsBridge(), "wzh");
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar hides only at exactly 100 and otherwise shows the current value, so each
				// new load makes it reappear.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

		});

		// For a logged-in user on a shop page, the uid is appended with & or ? depending on
		// whether a query already exists: "a.html" becomes "a.html?uid=5" and "a.html?x=1" becomes
		// "a.html?x=1&uid=5". onActivityResult and handleUrl apply the same rule.
		if (LoginManager.getInstance().isLoggedIn() && ApiUrls.isShopPage(pageUrl)) {
			String uid = AppUtils.getUserId(this);
			if (pageUrl.contains("?")) {
				pageUrl += "&uid=" + uid;
			} else {
				pageUrl += "?uid=" + uid;
			}
		}
		loadUrl(pageUrl);
	}

	/**
	 * Loads both pages and javascript: snippets. An Error thrown by loadUrl shows a toast and
	 * closes the activity instead of propagating.
	 */
	private void loadUrl(String url) {
		Logger.debug("shouldOverrideUrlLoading iv.loadurl:" + url);
		try {
			webView.loadUrl(url);
		} catch (Error e) {
			e.printStackTrace();
			Toast.makeText(this, "内存不足，加载页面失败！", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * Reached from JsBridge.share on the bridge thread, so the share UI is posted to the UI thread
	 * before AppUtils.share runs.
	 */
	public void doShare(final String title, final String desc,
			final String url, final String imageUrl) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AppUtils.share(WebViewActivity.this, title, desc, url, imageUrl);
			}
		});
	}

	/**
	 * Without a login, merges the product into the in-memory CartCache.items list. With a login,
	 * sends a cart.add command whose reply is handled under addCartCode. CartManager.addGoods is
	 * called first in both cases.
	 */
	public void addToCart2(String goodsId, String goodsNums, String goodsImg,
			String goodsPrice, String goodsTitle) {
		CartManager.getInstance(activityContext).addGoods(userId, goodsId, fromDownline);

		//没有登录的流程
		if (! LoginManager.getInstance().isLoggedIn()) {
			int quantity = 1;
			try {
				// A missing or non-numeric goodsNums leaves the quantity at 1.
				quantity = Integer.valueOf(goodsNums);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			//更新购物车缓存
			CartProduct cartProduct = new CartProduct();
			cartProduct.setGoods_number(quantity);
			cartProduct.setThumbImg(goodsImg);
			cartProduct.setGoods_price(Double.valueOf(goodsPrice));
			cartProduct.setGoods_id(goodsId);
			cartProduct.setGoods_title(goodsTitle);			
			cartProduct.setSubtotal(Double.valueOf(goodsPrice));
			
			// Scans for an entry with the same goods id and adds the new quantity to it. needAdd
			// is set only when the last index is reached without a match. With items [A, B] and a
			// new C, i=1 sets needAdd; with a new A, A's count grows and nothing is appended.
			boolean needAdd = false;
			for (int i = 0; i < CartCache.items.size(); i++) {
				if (CartCache.items.get(i).getGoods_id().equals(cartProduct.getGoods_id())) {
					int number = (CartCache.items.get(i).getGoods_number());
					CartCache.items.get(i).setGoods_number(number + cartProduct.getGoods_number());
					break;
				} else {
					if (i == (CartCache.items.size() - 1)) {
						needAdd = true;
					}
				}
			}
			/* 如果此次添加的商品不在购物车中就将新的商品添加到购物车 */
			if (needAdd == true) {
				CartCache.items.add(cartProduct);
			}
			// On an empty cache the loop body never runs and needAdd stays false, so this branch
			// is what adds the first product.
			if(CartCache.items.size() == 0){
				CartCache.items.add(cartProduct);
			}
		} else {
			// The dialog is dismissed in onRequestFinish when the request ends.
			LoadingDialog.show(this, R.string.loading, true);

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("cmd", "cart.add");
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("uid", userId);
			data.put("goodsId", goodsId);
			data.put("goodsNums", goodsNums);
			// buyNow is "0" here, the same value buyRightNow sends; that method adds an express
			// flag and uses confirmOrderCode instead.
			data.put("buyNow", "0");
			params.put("data", JsonUtils.toJson(data));
			sendRequest(addCartCode, ApiUrls.SERVER_URL, params);
			
			// The price is converted to cents for the analytics event: "12.50" times 100 gives
			// 1250. BigDecimal keeps this exact, unlike double multiplication.
			TalkingDataAppCpa.onAddItemToShoppingCart(goodsId, "", goodsTitle, new BigDecimal(goodsPrice).multiply(new BigDecimal("100")).intValue(), Integer.valueOf(goodsNums)); //tga统计加入购物车事件
		}	
	}

	/**
	 * getUid, addToCart, getCoupon and the toast in gotoCoupon post their work to the UI thread;
	 * the other methods act directly on the bridge thread.
	 */
	private final class JsBridge {

		public JsBridge() {
		}

		@Override
		public String toString() {
			return "wzh";
		}

		@JavascriptInterface
		public void getUid() {
			if (LoginManager.getInstance().isLoggedIn()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String uid = AppUtils.getUserId(getApplicationContext());
						// WebView methods such as getUrl and loadUrl belong on the UI thread, so
						// this check and the injection sit inside the Runnable.
						if (ApiUrls.isShopPage(webView.getUrl())) {
							// The uid is placed between single quotes, so the page's doLogin
							// receives it as a string argument.
							loadUrl("javascript:doLogin('" + uid + "')");
						}

					}
				});

			} else {
				Intent it = new Intent(getApplicationContext(),
						LoginActivity.class);
				startActivityForResult(it, 1);
			}
		}

		/**
		 * webview调用分享接口，统一调用客户端的分享交互
		 */
		@JavascriptInterface
		public void share(String title, String desc, String url, String imageUrl) {
			doShare(title, desc, url, imageUrl);
		}

		@JavascriptInterface
		public void addToCart(final String goodsId, final String goodsNums,
				final String goodsImg, final String goodsPrice, final String goodsTitle) {
			runOnUiThread(new Runnable() {
			
				@Override
				public void run() {
					// addToCart2 shows a dialog and sends a request, so it runs on the UI thread.
					addToCart2(goodsId, goodsNums, goodsImg, goodsPrice, goodsTitle);
				}
			});

		}

		@JavascriptInterface
		public void productDetail(int goodsId) {
			Intent intent = new Intent(getApplicationContext(), GoodsDetailsActivity.class);
			intent.putExtra("goodsId", String.valueOf(goodsId));
			intent.putExtra("from_downline", fromDownline);
			startActivity(intent);
		}

		/**
		 * 实现账户内领取优惠券功能
		 */
		@JavascriptInterface
		public void getCoupon(final String couponCode) {
			// A logged-in user sends the coupon-exchange command under request code 1, and
			// onRequestSuccess toasts the server's msg. Anyone else is sent to LoginActivity with
			// plain startActivity, so nothing resumes the exchange afterwards.
			if (LoginManager.getInstance().isLoggedIn()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
				LoadingDialog.show(WebViewActivity.this, R.string.loading, true);

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("cmd", ApiCommands.couponExchange);

				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("uid", AppUtils.getUserId(getApplicationContext()));
				data.put("pcode", couponCode);
				params.put("data", JsonUtils.toJson(data));
				
				sendRequest(1, ApiUrls.SERVER_URL, params);
					}
				});

			} else {
				// 跳到登录页面
				Intent it = new Intent(getApplicationContext(),	LoginActivity.class);
				startActivity(it);
			}
		}

		@JavascriptInterface
		public void toCartPage() {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), CartActivity.class);
			startActivity(intent);
		}

		/** 立即购买 **/
		@JavascriptInterface
		public void buyRightNow(String goodsId, String goodsNums) {
			if (!LoginManager.getInstance().isLoggedIn()) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
			} else {
				CartManager.getInstance(activityContext).addGoods(userId, goodsId, fromDownline);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("cmd", "cart.add");

				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("uid", userId);
				data.put("goodsId", goodsId);
				data.put("goodsNums", goodsNums);
				data.put("buyNow", "0");
				data.put("express", "1");
				params.put("data", JsonUtils.toJson(data));
				// 加入购物车
				sendRequest(confirmOrderCode, ApiUrls.SERVER_URL, params);
			}
		}

		/** 优惠券 **/
		@JavascriptInterface
		public void gotoCoupon() {

			// Checks the network first, then the login, then opens MyCouponActivity. Only the
			// toast is posted to the UI thread.
			if (!AppUtils.isNetworkAvailable(WebViewActivity.this)) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
				Toast.makeText(WebViewActivity.this, R.string.check_network,
						Toast.LENGTH_SHORT).show();
					}
				});
			} else if (!LoginManager.getInstance().isLoggedIn()) {
				Intent intent = new Intent();
				intent.setClass(WebViewActivity.this, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(WebViewActivity.this, MyCouponActivity.class);
				startActivity(intent);
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(pageType != null && pageType.equals("notification")){
	        	 startActivity(new Intent(getApplicationContext(), MainActivity.class));
	        	 finish();
			}else if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onRequestSuccess(int requestCode, String response) {
		switch (requestCode) {
		case addCartCode:
			// A reply that fails to parse, or that lacks a code, keeps -1 and is reported as a
			// failed add; only code 0 counts as success.
			int cartCode = -1;
			try {
				cartCode = new JSONObject(response).optInt("code", -1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Toast.makeText(WebViewActivity.this, cartCode == 0 ? R.string.addcartsuc : R.string.addcartfail,
					Toast.LENGTH_SHORT).show();
			break;
		case 1:
			if( response != null ){
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Both branches toast the server's msg with duration 0, which equals
					// Toast.LENGTH_SHORT. A missing or non-numeric code makes parseInt throw, and
					// the empty catch then shows nothing.
					if (Integer.parseInt(jsonObject.optString("code")) == 0) {
						Toast.makeText(getApplicationContext(),
								"" + jsonObject.optString("msg"), 0).show();
					} else {
						Toast.makeText(getApplicationContext(),
								jsonObject.optString("msg"), 0).show();
					}
				} catch (Exception e) {
					
				}
			}
			break;
		case confirmOrderCode:
			// The reply body is not inspected: any successful response opens the order
			// confirmation screen.
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), ConfirmOrderActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRequestFailure(int requestCode, String msg) {
		// Request code 1 falls to default, so a failed coupon exchange shows no toast.
		switch (requestCode) {
		case addCartCode:
			Toast.makeText(WebViewActivity.this, R.string.addcartfail,
					Toast.LENGTH_SHORT).show();
			break;
		case confirmOrderCode:
			Toast.makeText(WebViewActivity.this, R.string.nodatafound,
					Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onRequestFinish(int requestCode) {
		super.onRequestFinish(requestCode);
		// Runs after the base handling and dismisses the loading dialog opened by addToCart2 or
		// getCoupon.
		LoadingDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_layout:				
			
			if (pageType != null && pageType.equals("notification")) {
				startActivity(new Intent(getApplicationContext(),
				MainActivity.class));
			} 
			finish();
			break;
		}
	}

	/**
	 * url is the text after shareUrl= in the intercepted link, and it is stored as shareImage only
	 * when a request is actually sent.
	 */
	private void requestShareInfo(String url) {
		if (!TextUtils.isEmpty(shareDesc)) {
			showShareDialog();
		} else {
			// Posts the share-info command with type "1" through HttpClient directly, bypassing
			// sendRequest. ShareInfoHandler then fills the fields and opens the dialog.
			LoadingDialog.show(this, R.string.loading, true);
			shareImage = url;
			MyTextRequestParams params = new MyTextRequestParams();
			params.put("cmd", ApiCommands.shareInfo);

			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("uid", AppUtils.getUserId(this));
			data.put("type", "1");
			params.put("data", JsonUtils.toJson(data));
			ShareInfoHandler handler = new ShareInfoHandler();
			HttpClient.post(ApiUrls.SERVER_URL, params, handler);
		}

	}

	/**
	 * Because this request bypasses sendRequest, onRequestFinish never sees it, and the handler
	 * dismisses the loading dialog itself on both success and failure.
	 */
	class ShareInfoHandler extends ResponseCallback {

		@Override
		public void onSuccess(String response) {
			LoadingDialog.dismiss();
			super.onSuccess(response);
			super.onSuccess(response);
			if(response != null ){
				try {
					JSONObject jRoot = new JSONObject(response);
	
					String requestCode = jRoot.optString("code");
					// Only code "0" fills the share fields and opens the dialog. Any other code,
					// or a reply without a data object, leaves the fields unchanged and shows
					// nothing.
					if (null != requestCode && requestCode.equals("0")) {
						JSONObject objData = jRoot.getJSONObject("data");
	
						shareTitle = objData.optString("title");
						shareDesc = objData.optString("desc");
						shareUrl = objData.optString("url");
						shareAmount = objData.optString("amount");
						shareText = objData.optString("text");
	
						showShareDialog();
	
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(Throwable arg0, String response) {
			super.onFailure(arg0, response);
			LoadingDialog.dismiss();
			Toast.makeText(WebViewActivity.this, R.string.nodatafound,
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Clears the WebView cache, including disk files, and removes every cookie, so a later WebView
	 * starts without this session's cookies. CookieSyncManager.createInstance must run before
	 * getInstance, which throws otherwise.
	 */
	private void clearWebCache() {
		if (webView != null) {
			webView.clearCache(true);
			CookieSyncManager.createInstance(this);
			CookieManager.getInstance().removeAllCookie();
			CookieManager.getInstance().removeSessionCookie();
			CookieSyncManager.getInstance().sync();
			CookieSyncManager.getInstance().startSync();
		}
	}

	/**
	 * Opens the share panel with the cached fields. Only a successful share result fires the
	 * analytics event; errors and cancels do nothing.
	 */
	private void showShareDialog() {
		ShareHelper.shareToPlatforms(this, shareTitle, shareDesc, shareUrl, shareImage,
				shareAmount, shareText, new UMShareListener() {

					@Override
					public void onResult(SHARE_MEDIA arg0) {
						TalkingDataAppCpa.onCustEvent5(); //信息点击分享统计
						
					}
					
					@Override
					public void onError(SHARE_MEDIA arg0, Throwable arg1) {
						
					}
					
					@Override
					public void onCancel(SHARE_MEDIA arg0) {
						
					}
					
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == 888 && ApiUrls.isShopPage(webView.getUrl())) {
			String uid = AppUtils.getUserId(getApplicationContext());
			loadUrl("javascript:doLogin('" + uid + "')");
		} else if (requestCode == 2 && resultCode == 888) {			
			if (loginRedirectUrl != null) {
				String uid = AppUtils.getUserId(getApplicationContext());
				
				// Non-shop redirect targets load unchanged, and shop targets get the uid appended
				// with ? or & as in initViews.
				if (!ApiUrls.isShopPage(loginRedirectUrl)) {
					loadUrl(loginRedirectUrl);
				} else if (loginRedirectUrl.contains("?")) {
					loadUrl(loginRedirectUrl + "&uid=" + uid);
				} else {
 					loadUrl(loginRedirectUrl + "?uid=" + uid);
				}
			}
		} else if (requestCode == 999&& resultCode == 888) {
			if (LoginManager.getInstance().isLoggedIn() && ApiUrls.isShopPage(pageUrl)) {
				String uid = AppUtils.getUserId(this);
				if (pageUrl.contains("?")) {
					pageUrl += "&uid=" + uid;
				} else {
					pageUrl += "?uid=" + uid;
				}
			}
			loadUrl(pageUrl);
		} 		
	}

	/**
	 * URLs that handleUrl recognises are consumed by returning true; all others fall through to
	 * the default WebViewClient behaviour.
	 */
	private class UrlInterceptClient extends WebViewClient {

	
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {		
			
			if (handleUrl(view, url)) {
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		/** 拦截商品、分类、品牌链接及app交互动作 **/
		private boolean handleUrl(WebView view, String url) {
			Logger.debug("shouldOverrideUrlLoading:" + url);
			boolean ret = false;
			// Cleared on every navigation so that a redirect from an earlier login link is not
			// reused; the login branch below sets it again.
			loginRedirectUrl = null;
			// Checks run in a fixed order: product, category, brand, then the app actions. The
			// first match wins, so a product URL that also contains shareUrl= opens the product.
			String productId = extractProductId(url);
			if (!TextUtils.isEmpty(productId)) {
				view.stopLoading();
				Intent it = new Intent(getApplicationContext(), GoodsDetailsActivity.class);
				it.putExtra("goodsId", productId);
				startActivity(it);
				ret = true;
			} else {
				String categoryId = extractCategoryId(url);
				if (!TextUtils.isEmpty(categoryId)) {
					view.stopLoading();
					// Type "1" marks a category id and type "2" a brand id for
					// GoodsListActivity.launch.
					GoodsListActivity.launch(activityContext, null, categoryId, "1", null, null);
					ret = true;
				} else {
					String brandId = extractBrandId(url);
					if (!TextUtils.isEmpty(brandId)) {
						view.stopLoading();
						GoodsListActivity.launch(activityContext, null, brandId, "2", null, null);
						ret = true;
					} else if (url.startsWith("appaction://addToCart")) {
						// 网页连接传递添加购物车请求参数
						String params = url.replace("appaction://addToCart?", "");
						// The query is split on & and then on =. Pairs that don't give exactly two
						// parts are dropped, so a value containing = is lost, and a value that
						// fails URL decoding is kept raw. For qty=2&goodsTitle=T%20shirt, the map
						// gets qty "2" and goodsTitle "T shirt".
						HashMap<String, String> map = new HashMap<String, String>();
						String[] pairs = params.split("&");
						if (pairs != null) {
							for (String pair : pairs) {
								String[] p = pair.split("=");
								if (p != null && p.length == 2) {
									try {
										map.put(p[0], URLDecoder.decode(p[1], "UTF-8"));
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									} catch (IllegalArgumentException e) {
										map.put(p[0], p[1]);
									}
								}
							}
						}
						String goodsId = map.get("goodsId");
						String goodsNums = map.get("qty");
						String goodsImg = map.get("goodsImg");
						String goodsPrice = map.get("goodsPrice");
						String goodsTitle = map.get("goodsTitle");
						// All five values must be non-empty. Otherwise ret stays false and the
						// WebView tries to load the appaction URL itself.
						if (!TextUtils.isEmpty(goodsId)
								&& !TextUtils.isEmpty(goodsNums)
								&& !TextUtils.isEmpty(goodsImg)
								&& !TextUtils.isEmpty(goodsPrice)
								&& !TextUtils.isEmpty(goodsTitle)) {
							view.stopLoading();							
							addToCart2(goodsId, goodsNums, goodsImg,goodsPrice, goodsTitle);
							ret = true;
						}
					} else if (url.equals("appshare://appShare")) {
						// Opens LoginActivity with request 999 even for a user who is already
						// logged in; onActivityResult reloads the page on result 888.
						view.stopLoading();						
						Intent it = new Intent(WebViewActivity.this, LoginActivity.class);
						startActivityForResult(it, 999);
						ret = true;		
										
					} else if (url.contains("shareUrl=")) {
						view.stopLoading();
						// strs[1] is the text after shareUrl=; for x?shareUrl=img.png it is
						// img.png. With nothing after the marker, split drops the trailing empty
						// part, leaving one element, and the error toast shows.
						String[] strs = url.split("shareUrl=");
						if (strs != null && strs.length > 1) {
							String shareUrl = strs[1];
							requestShareInfo(shareUrl);
						} else {
							Toast.makeText(WebViewActivity.this,"Error params!!!", Toast.LENGTH_SHORT).show();
						}

						ret = true;
					} else if (url.contains("bufagongzideshabigongsi")) { // 返回
						view.stopLoading();
						finish();
						ret = true;
					} else if (url.contains("appaction://login")) { // 跳转登录界面
	
						view.stopLoading();
						if(url.contains("?from=")){
							loginRedirectUrl = url.substring(url.indexOf("?from=")+"?from=".length());
						} else {
							loginRedirectUrl = null;
						}

						// A logged-in user goes straight to the redirect, with the shop-page uid
						// rule applied. Without a redirect nothing loads, but the URL is still
						// consumed. Otherwise login starts with request 2, and onActivityResult
						// loads loginRedirectUrl.
						if (LoginManager.getInstance().isLoggedIn()) {
							if (loginRedirectUrl != null) {
								String uid = AppUtils.getUserId(getApplicationContext());
								String newUrl;
								if (!ApiUrls.isShopPage(loginRedirectUrl)) {
									newUrl = loginRedirectUrl;
								} else if (loginRedirectUrl.contains("?")) {
									newUrl = loginRedirectUrl + "&uid=" + uid;
									
								} else {
									newUrl = loginRedirectUrl + "?uid=" + uid;
								}
								loadUrl(newUrl);
							}
						} else {
							Intent it = new Intent(getApplicationContext(),	LoginActivity.class);
							startActivityForResult(it, 2);
						}
						ret = true;
					
					}

				}
			}
			return ret;
		}

		/**
		 * The whole URL must end in /category-<word>-<digits>.html. The tail is stripped of
		 * slashes and .html, split on -, and the third part is returned:
		 * .../category-shoes-12.html gives category, shoes and 12, so the result is "12". A digit
		 * run too long for an int fails Integer.valueOf and yields null.
		 */
		private String extractCategoryId(String url) {
			String categoryId = null;
			Pattern p = Pattern.compile("\\s*\\S*/category-\\w+-\\d+\\.html");
			Matcher m = p.matcher(url);
			if (m.matches()) {
				String cid = url.substring(url.indexOf("/category-"));
				String[] cids = cid.replace("/", "").replace(".html", "").split("-");
				if (cids != null && cids.length == 3) {
					try {
						Integer.valueOf(cids[2]);
						categoryId = cids[2];
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return categoryId;
		}

		/**
		 * Same steps as extractCategoryId, but both numbers must be digits, and the last one is
		 * returned: .../brand-3-45.html gives "45".
		 */
		private String extractBrandId(String url) {
			String brandId = null;
			Pattern p = Pattern.compile("\\s*\\S*/brand-\\d+-\\d+\\.html");
			Matcher m = p.matcher(url);
			if (m.matches()) {
				String bid = url.substring(url.indexOf("/brand-"));
				String[] bids = bid.replace("/", "").replace(".html", "").split("-");

				if (bids != null && bids.length == 3) {
					try {
						Integer.valueOf(bids[2]);
						brandId = bids[2];
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return brandId;
		}

		/**
		 * First form: the URL ends in /product<digits>.html and the id is read from the last path
		 * segment, so .../product88.html gives "88". A number beyond int range resets it to null.
		 */
		private String extractProductId(String url) {
			String productId = null;
			Pattern p = Pattern.compile("\\s*\\S*/product\\d+\\.html");
			Matcher m = p.matcher(url);
			if (m.matches()) {
				String pid = url.substring(url.lastIndexOf("/"));
				if (pid != null) {
					productId = pid.replace("/product", "").replace(".html", "");
					try {
						Integer.valueOf(productId);
					} catch (Exception e) {
						e.printStackTrace();
						productId = null;
					}
				}
			}
			// 兼容 product?id= 形式的url
			if (productId == null && url.contains("product?id=")) {   
				String[] pids = url.split("=");
				if( pids != null   && pids.length > 1){
					productId = pids[1].split("&")[0];
				}				
			}
			
			return productId;
		}

	}
	
	@Override
	protected void onDestroy() {
		// Runs before the base teardown, while webView is still set.
		clearWebCache();
		super.onDestroy();
	}

}

package com.valvato.wzhouhui.modelOthers.filter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.AppContext;
import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.SplashActivity;
import com.valvato.wzhouhui.logic.config.ApiPaths;
import com.valvato.wzhouhui.logic.config.AppConfig;
import com.valvato.wzhouhui.logic.storage.AppPreferences;
import com.valvato.wzhouhui.logic.util.ActivityStack;
import com.valvato.wzhouhui.logic.util.BitmapLoader;
import com.valvato.wzhouhui.logic.util.RequestHelper;
import com.valvato.wzhouhui.logic.util.DebugLog;
import com.valvato.wzhouhui.logic.util.BitmapUtils;
import com.valvato.wzhouhui.logic.util.ShareDialogs;
import com.valvato.wzhouhui.logic.util.CommonUtils;
import com.valvato.wzhouhui.logic.widget.DialogHelper;
import com.valvato.wzhouhui.logic.widget.ProgressHelper;
import com.valvato.wzhouhui.model.cart.activity.CartActivity;
import com.valvato.wzhouhui.model.cart.activity.ConfirmOrderActivity;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.modelCart.bean.CartProduct;
import com.valvato.wzhouhui.model.category.activity.GoodsListActivity;
import com.valvato.wzhouhui.activity.WebViewActivity;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.activity.LoginActivity;
import com.valvato.wzhouhui.activity.MyCouponActivity;
import com.valvato.wzhouhui.model.mine.activity.ServiceWebViewActivity;
import com.solnedex.zxing.DecodeImage;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: WebViewJsBridge
 * @Description: 交互动作处理管理
 */
public class WebViewJsBridge implements RequestHelper.ResponseListener {

	/**
	 * Custom scheme the page navigates to for native calls. Matching is case-insensitive because
	 * both the URL and the prefixes are lowercased before comparing.
	 */
	private final String scheme = "callApp://";
	/**
	 * Global JS function the app calls to return results. The callback name sent by the page is
	 * passed as its first argument.
	 */
	private final String jsCallbackName = "callWebviewJsFn";
	/**
	 * These codes serve both as startActivityForResult request codes and as RequestHelper request
	 * ids. Keep them distinct from each other and from any codes the host activity uses, because
	 * handleActivityResult and onSuccess dispatch on them.
	 */
	private final int loginRequestCode = 0x1F8F;
	private final int couponLoginRequestCode = 0x1F8E;
	private final int addCartRequestCode = 0x1F8D;
	private final int buyNowLoginRequestCode = 0x1F8C;
	private final int buyNowRequestCode = 0x1F8B;
	private final int getCouponLoginRequestCode = 0x1F8A;
	private final int getCouponRequestCode = 0x1F89;

	/**
	 * Host activity. It starts every screen and receives login results, which it must forward to
	 * handleActivityResult.
	 */
	private Activity activity;

	/**
	 * Set on each intercepted URL and reused later by share callbacks, login replays and dialog
	 * clicks. It stays null until handleUrlOverride has run once.
	 */
	private WebView webView;
	/**
	 * Last intercepted bridge URL. Every action method reads its parameters from here, including
	 * actions replayed after login.
	 */
	private String currentUrl;
	/**
	 * Image menu dialog. It is kept so that a later QR result can update it, but only while it is
	 * still showing.
	 */
	private Dialog dialog;
	/**
	 * Decoded QR text that the menu's decode button acts on. It is cleared on every showImageMenu
	 * call and set only when a decode result arrives.
	 */
	private String pendingImageUrl;
	private TextView decodeButton;

	/**
	 * Forces software rendering only on API levels below 21. Newer devices keep the default layer
	 * type.
	 */
	public static void useSoftwareLayer(WebView webView) {
		if (Build.VERSION.SDK_INT < 21) {
			webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public WebViewJsBridge(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Enables DOM storage and installs the long-press handler. Pressing an image opens the save
	 * menu at once and starts a silent QR decode, which may add a decode button to that menu
	 * later.
	 */
	public void setupLongClickHandler(final WebView webView) {
		webView.getSettings().setDomStorageEnabled(true);
		webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				WebView.HitTestResult hr = webView.getHitTestResult();
				int type = hr.getType();
				if (type == WebView.HitTestResult.IMAGE_TYPE) {
					String imageUrl = hr.getExtra();
					if (!TextUtils.isEmpty(imageUrl)) {
						showImageMenu(imageUrl, null);
						decodeQrImage(imageUrl, true);
						return true;
					}
				}
				// Non-image hits and empty image URLs return false, which leaves the default
				// long-press behaviour in place.
				return false;
			}
		});
	}

	/**
	 * Wipes history, form data, cache and all cookies. CookieSyncManager.createInstance must run
	 * before getInstance, which otherwise throws. A null web view is ignored.
	 */
	public void clearWebViewData(WebView webView) {
		if (webView != null) {
			webView.clearHistory();
			webView.clearFormData();
			webView.clearCache(true);
			CookieSyncManager.createInstance(activity);
			CookieManager.getInstance().removeAllCookie();
			CookieManager.getInstance().removeSessionCookie();
			CookieSyncManager.getInstance().sync();
			CookieSyncManager.getInstance().startSync();
		}
	}

	/**
	 * Returns true when the URL was consumed (tel: or the callApp scheme) so the WebView does not
	 * load it, and false for anything else. Every callApp URL stops loading, including one with an
	 * unknown method name, which is then dropped with no feedback.
	 */
	public boolean handleUrlOverride(WebView webView, String url) {
		boolean result = true;
		DebugLog.logValue("WebViewManager shouldOverrideUrlLoading:" + url);
		// Both fields are stored before dispatch because every action helper, and any later login
		// replay, reads them instead of taking parameters.
		this.webView = webView;
		currentUrl = url;
		if (url.toLowerCase().startsWith("tel:")) {
			// 拨打电话
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			activity.startActivity(intent);
		} else if (url.toLowerCase().startsWith(scheme.toLowerCase())) {
			webView.stopLoading();
			if (url.toLowerCase().startsWith(buildCallAppPrefix("goLogin"))) {
				// When the user is already logged in, the action runs as if a login had just
				// succeeded.
				if (isLoggedIn()) {
					handleLoginSuccess();
				} else {
					// 登陆并返回
					startLoginForResult(loginRequestCode);
				}
			} else if (url.toLowerCase().startsWith(
					buildCallAppPrefix("goIndex"))) {
				goToHome();
			} else if (url.toLowerCase().startsWith(
					buildCallAppPrefix("goProdDetail"))) {
				// With no live main activity, the goods id is parked in preferences and the app
				// restarts from the splash screen in a fresh task; this activity then finishes.
				if (AppContext.hasMainActivity) {
					openProductDetail();
				} else {
					AppPreferences.setWebGoodsId(getUrlParam(url, "goodsId"));
					Intent intent = new Intent(activity, SplashActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					activity.startActivity(intent);
					activity.finish();
				}
			} else if (url.toLowerCase().startsWith(
					buildCallAppPrefix("goCateList"))) {
				openCategoryList();
			} else if (url.toLowerCase().startsWith(
					buildCallAppPrefix("goBrandList"))) {
				openBrandList();
			} else if (url.toLowerCase().startsWith(
					buildCallAppPrefix("goShopCart"))) {
				openShopCart();
			} else if (url.toLowerCase().startsWith(
					buildCallAppPrefix("goCouponList"))) {
				if (isLoggedIn()) {
					openCouponList();
				} else {
					startLoginForResult(couponLoginRequestCode);
				}
			} else if (url.toLowerCase().startsWith(
					buildCallAppPrefix("addShopCart"))) {
				addToCart();
			} else if (url.toLowerCase().startsWith(
					buildCallAppPrefix("buyNow"))) {
				if (isLoggedIn()) {
					buyNow();
				} else {
					startLoginForResult(buyNowLoginRequestCode);
				}
			} else if (url.toLowerCase().startsWith(
					buildCallAppPrefix("shareMsg"))) {
				shareContent();
			} else if (url.toLowerCase().startsWith(
					buildCallAppPrefix("getCoupon"))) {
				if (isLoggedIn()) {
					getCoupon();
				} else {
					// 领取优惠券
					startLoginForResult(getCouponLoginRequestCode);
				}
			} else if (url.toLowerCase().startsWith(
					buildCallAppPrefix("openLink"))) {
				openLink();
			} else if (url.toLowerCase().startsWith(
					buildCallAppPrefix("closeWebView"))) {
				closeWebView();
			} else if (url.toLowerCase().startsWith(
					buildCallAppPrefix("alertMsg"))) {
				alertMessage();
			} else if (url.toLowerCase().startsWith(
					buildCallAppPrefix("holdUrl"))) {
				openServiceWebView();
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Resumes after login. toUrl takes precedence and gets the uid appended; otherwise the page's
	 * callback receives {"uid": ...}. With neither parameter present, nothing happens.
	 */
	private void handleLoginSuccess() {
		String toUrl = appendUid(getUrlParam(currentUrl,
				"toUrl"));
		String callback = getUrlParam(currentUrl, "callback");
		if (!TextUtils.isEmpty(toUrl)) {
			webView.loadUrl(toUrl);
		} else if (!TextUtils.isEmpty(callback)) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("uid", AppPreferences.getUid());
			callJsFunction(webView, callback, params);
		}
	}

	/**
	 * Works only inside WebViewActivity. It closes that activity and any coupon screens, then
	 * switches the main activity to tab 1 if it is still alive.
	 */
	private void goToHome() {
		if (activity instanceof WebViewActivity) {
			activity.finish();
			ActivityStack.finishMyCouponActivities();
			MainActivity mainActivty = ActivityStack.getMainActivity();
			if (mainActivty != null && !mainActivty.isFinishing()) {
				mainActivty.selectTab(1, false);
			}
		}
	}

	private void openProductDetail() {
		String goodsId = getUrlParam(currentUrl, "goodsId");
		if (!TextUtils.isEmpty(goodsId)) {
			Intent intent = new Intent(activity, GoodsDetailsActivity.class);
			intent.putExtra("goodsId", goodsId);
			activity.startActivity(intent);
		} else {
			Toast.makeText(activity, "Missing parameters!", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Category and brand lists share GoodsListActivity and are told apart by the type argument:
	 * "1" for category, "2" for brand.
	 */
	private void openCategoryList() {
		String cateId = getUrlParam(currentUrl, "cateId");
		if (!TextUtils.isEmpty(cateId)) {
			GoodsListActivity.start(activity, null, cateId, "1", null, null);
		} else {
			Toast.makeText(activity, "Missing parameters!", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void openBrandList() {
		String brandId = getUrlParam(currentUrl, "brandId");
		if (!TextUtils.isEmpty(brandId)) {
			GoodsListActivity.start(activity, null, brandId, "2", null, null);
		} else {
			Toast.makeText(activity, "Missing parameters!", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void openShopCart() {
		Intent intent = new Intent();
		intent.setClass(activity, CartActivity.class);
		activity.startActivity(intent);
	}

	private void openCouponList() {
		Intent intent = new Intent();
		intent.setClass(activity, MyCouponActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * All five parameters are required. A logged-in user gets a "cart.add" request with buyNow "0"
	 * plus an analytics event. A logged-out user's item goes into the in-memory
	 * AppConfig.cartProducts list instead.
	 */
	private void addToCart() {
		String goodsId = getUrlParam(currentUrl, "goodsId");
		String goodsNums = getUrlParam(currentUrl, "goodsNums");
		final String goodsTitle = getUrlParam(currentUrl,
				"goodsTitle");
		String goodsPrice = getUrlParam(currentUrl, "goodsPrice");
		String goodsImg = getUrlParam(currentUrl, "goodsImg");
		if (TextUtils.isEmpty(goodsId) || TextUtils.isEmpty(goodsNums)
				|| TextUtils.isEmpty(goodsTitle)
				|| TextUtils.isEmpty(goodsPrice) || TextUtils.isEmpty(goodsImg)) {
			Toast.makeText(activity, "Missing parameters!", Toast.LENGTH_SHORT)
					.show();
		} else {
			// Falls back to 1 when goodsNums is not an integer. Only the local count and the
			// analytics event use this number; the request sends the raw string.
			int buyNumber = 1;
			try {
				buyNumber = Integer.valueOf(goodsNums);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (LoginManager.getInstance().isLoggedIn()) {
				ProgressHelper.showMessageResId(activity, R.string.loading,
						true);
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("goodsId", goodsId);
				params.put("goodsNums", goodsNums);
				params.put("buyNow", "0");
				RequestHelper.requestWithParams(addCartRequestCode,
						"cart.add", params, this);

				// The price is converted to hundredths, so "12.34" gives 1234. An unparsable price
				// leaves -1 and the analytics event is skipped, even though the cart request has
				// already been sent.
				int totalPrice = -1;
				try {
					BigDecimal bigDecimal = new BigDecimal(goodsPrice)
							.multiply(new BigDecimal("100"));
					totalPrice = bigDecimal.intValue();
				} catch (Exception e) {
				}
				if (totalPrice != -1) {
					TalkingDataAppCpa.onAddItemToShoppingCart(goodsId, "",
							goodsTitle, totalPrice, buyNumber);
				}
			} else {
				// -1 marks an unparsable price, which rejects the offline add with a toast.
				double db = -1;
				try {
					db = Double.valueOf(goodsPrice);
				} catch (Exception e) {
				}
				if (db != -1) {
					CartProduct cartProduct = new CartProduct();
					cartProduct.setGoods_number(buyNumber);
					cartProduct.setThumbImg(goodsImg);
					cartProduct.setGoods_price(db);
					cartProduct.setGoods_id(goodsId);
					cartProduct.setGoods_title(goodsTitle);
					// The subtotal is set to the unit price regardless of quantity.
					cartProduct.setSubtotal(db);
					// Entries merge by goods id. For example, an existing entry with 2 plus a new
					// add of 3 becomes 5, and no duplicate entry is created.
					boolean check = true;
					for (int i = 0; i < AppConfig.cartProducts.size(); i++) {
						if (AppConfig.cartProducts.get(i).getGoods_id()
								.equals(cartProduct.getGoods_id())) {
							int goods_number = AppConfig.cartProducts.get(i)
									.getGoods_number();
							AppConfig.cartProducts.get(i).setGoods_number(
									goods_number
											+ cartProduct.getGoods_number());
							check = false;
							break;
						}
					}

					if (check) {
						AppConfig.cartProducts.add(cartProduct);
					}
				} else {
					Toast.makeText(activity,
							"Failed, goodsPrice is not numeric type!",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Sends "cart.add" with buyNow and express both "1". onSuccess opens order confirmation when
	 * the response code is 0. Callers check the login first.
	 */
	private void buyNow() {
		String goodsId = getUrlParam(currentUrl, "goodsId");
		String goodsNums = getUrlParam(currentUrl, "goodsNums");
		if (TextUtils.isEmpty(goodsId) || TextUtils.isEmpty(goodsNums)) {
			Toast.makeText(activity, "Missing parameters!", Toast.LENGTH_SHORT)
					.show();
		} else {
			ProgressHelper.showMessageResId(activity, R.string.loading, true);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("goodsId", goodsId);
			params.put("goodsNums", goodsNums);
			params.put("buyNow", "1");
			params.put("express", "1");
			RequestHelper.requestWithParams(buyNowRequestCode,
					"cart.add", params, this);
		}
	}

	/**
	 * Checks the parameters in order and toasts the first problem found: title, description, a
	 * logo starting with http, then a link starting with http. HTML content is passed only when
	 * shareType is "1". After a successful share, if the activity is still alive, toUrl is loaded
	 * as given (with no uid appended), or else the callback receives the uid.
	 */
	private void shareContent() {
		String shareType = getUrlParam(currentUrl, "shareType");
		final String showHtml = getUrlParam(currentUrl,
				"showHtml");
		String shareTitle = getUrlParam(currentUrl, "shareTitle");
		final String shareDesc = getUrlParam(currentUrl,
				"shareDesc");
		String shareLogo = getUrlParam(currentUrl, "shareLogo");
		final String linkUrl = getUrlParam(currentUrl, "linkUrl");
		String platform = getUrlParam(currentUrl, "platform");
		final String toUrl = getUrlParam(currentUrl, "toUrl");
		final String callback = getUrlParam(currentUrl, "callback");
		if (TextUtils.isEmpty(shareTitle)) {
			Toast.makeText(activity, "Missing shareTitle!", Toast.LENGTH_SHORT)
					.show();
		} else if (TextUtils.isEmpty(shareDesc)) {
			Toast.makeText(activity, "Missing shareDesc!", Toast.LENGTH_SHORT)
					.show();
		} else if (TextUtils.isEmpty(shareLogo)) {
			Toast.makeText(activity, "Missing shareLogo!", Toast.LENGTH_SHORT)
					.show();
		} else if (!shareLogo.toLowerCase().startsWith("http")) {
			Toast.makeText(activity, "shareLogo need a url!",
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(linkUrl)) {
			Toast.makeText(activity, "Missing linkUrl!", Toast.LENGTH_SHORT)
					.show();
		} else if (!linkUrl.toLowerCase().startsWith("http")) {
			Toast.makeText(activity, "linkUrl need a url!", Toast.LENGTH_SHORT)
					.show();
		} else {
			String htmlContent = "1".equals(shareType) ? showHtml : null;
			ShareDialogs.showHtmlShareDialog(activity, platform, shareTitle,
					shareDesc, shareLogo, linkUrl, htmlContent,
					new UMShareListener() {

						@Override
						public void onResult(SHARE_MEDIA arg0) {
							if (!activity.isFinishing()) {
								if (!TextUtils.isEmpty(toUrl)) {
									webView.loadUrl(toUrl);
								} else if (!TextUtils.isEmpty(callback)) {
									HashMap<String, String> params = new HashMap<String, String>();
									params.put("uid", AppPreferences.getUid());
									callJsFunction(webView, callback, params);
								}
							}
						}

						@Override
						public void onError(SHARE_MEDIA arg0, Throwable arg1) {
						}

						@Override
						public void onCancel(SHARE_MEDIA arg0) {
						}
					});
		}
	}

	/**
	 * The page's "code" parameter is sent to the server as "pcode", and the result is toasted by
	 * showApiResult.
	 */
	private void getCoupon() {
		String pcode = getUrlParam(currentUrl, "code");
		if (TextUtils.isEmpty(pcode)) {
			Toast.makeText(activity, "Missing parameters!", Toast.LENGTH_SHORT)
					.show();
		} else {
			ProgressHelper.showMessageResId(activity, R.string.loading, true);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("pcode", pcode);
			RequestHelper.requestWithParams(getCouponRequestCode,
					ApiPaths.couponGetCoupon, params, this);
		}
	}

	/**
	 * Tries the link as a product page, then a category page, then a brand page, and loads it in
	 * this WebView only when none matches. For example, ".../product123.html" opens product 123
	 * natively.
	 */
	private void openLink() {
		final String linkUrl = getUrlParam(currentUrl, "linkUrl");
		if (TextUtils.isEmpty(linkUrl)) {
			Toast.makeText(activity, "Missing parameters!", Toast.LENGTH_SHORT)
					.show();
		} else {
			String productId = parseProductId(linkUrl);
			if (!TextUtils.isEmpty(productId)) {
				Intent intent = new Intent(activity, GoodsDetailsActivity.class);
				intent.putExtra("goodsId", productId);
				activity.startActivity(intent);
			} else {
				String cateId = parseCategoryId(linkUrl);
				if (!TextUtils.isEmpty(cateId)) {
					GoodsListActivity.start(activity, null, cateId, "1", null, null);
				} else {
					String brandId = parseBrandId(linkUrl);
					if (!TextUtils.isEmpty(brandId)) {
						GoodsListActivity.start(activity, null, brandId, "2", null,
								null);
					} else {
						webView.loadUrl(linkUrl);
					}
				}
			}
		}
	}

	private void closeWebView() {
		if (activity instanceof WebViewActivity) {
			activity.finish();
		}
	}

	/**
	 * Shows msg in a single-button alert. An empty msg only produces a toast.
	 */
	private void alertMessage() {
		String msg = getUrlParam(currentUrl, "msg");
		if (TextUtils.isEmpty(msg)) {
			Toast.makeText(activity, "Missing parameters!", Toast.LENGTH_SHORT)
					.show();
		} else {
			DialogHelper.showAlertWithTexts(activity, null, msg,
					activity.getString(R.string.dialog_ok), null, null, null,
					null, null);
		}
	}

	/**
	 * Opens linkUrl in ServiceWebViewActivity. A missing linkUrl is ignored with no feedback.
	 */
	private void openServiceWebView() {
		String url = getUrlParam(currentUrl, "linkUrl");
		if (!TextUtils.isEmpty(url)) {
			Intent intent = new Intent(activity, ServiceWebViewActivity.class);
			intent.putExtra("linkUrl", url);
			activity.startActivity(intent);
		}
	}

	/**
	 * The request code records which action handleActivityResult should replay.
	 */
	private void startLoginForResult(int requestCode) {
		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	private String buildCallAppPrefix(String method) {
		String urlPrefix = scheme + method;
		return urlPrefix.toLowerCase();
	}

	/**
	 * Builds and runs a URL such as javascript:callWebviewJsFn("cb", "{\"uid\":\"42\"}"). The
	 * params travel as a JSON string argument, not an object; with no params, only the callback
	 * name is passed.
	 */
	private void callJsFunction(WebView webView, String callback,
			HashMap<String, String> params) {
		String url = null;
		if (params == null || params.size() == 0) {
			url = "javascript:" + jsCallbackName + "(" + toJsString(callback)
					+ ")";
		} else {
			JSONObject jsonObject = new JSONObject();
			for (String key : params.keySet()) {
				String value = params.get(key);
				try {
					jsonObject.put(key, value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			url = "javascript:" + jsCallbackName + "(" + toJsString(callback)
					+ ", " + toJsString(jsonObject.toString()) + ")";
		}
		DebugLog.logValue("appCallJs:" + url);
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	private String toJsString(String value) {
		return JSONObject.quote(value).replace("%", "\\u0025");
	}

	private String appendUid(String url) {
		if (!TextUtils.isEmpty(url) && !url.contains("uid=")) {
			if (url.contains("?")) {
				url += "&uid=" + AppPreferences.getUid();
			} else {
				url += "?uid=" + AppPreferences.getUid();
			}
		}
		return url;
	}

	private boolean isLoggedIn() {
		return LoginManager.getInstance().isLoggedIn();
	}

	private String getUrlParam(String url, String param) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		String[] array = null;
		if (url.contains("?")) {
			array = url.split("\\?");
		}
		String[] params = null;
		if (array != null && array.length > 1) {
			params = array[1].split("&");
			if (params != null) {
				for (String p : params) {
					String[] a = p.split("=");
					if (a != null && a.length > 1) {
						urlParams.put(a[0].toLowerCase(), a[1]);
					}
				}
			}
		}
		String value = urlParams.get(param.toLowerCase());
		if (!TextUtils.isEmpty(value)) {
			try {
				value = URLDecoder.decode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	/**
	 * Matches the whole URL against ".../category-<word>-<digits>.html" and returns the last dash
	 * segment. ".../category-food-15.html" is trimmed to "category-food-15", split into three
	 * parts, and yields "15". Any other shape returns null.
	 */
	private String parseCategoryId(String url) {
		String cateId = null;
		String regex = "\\s*\\S*/category-\\w+-\\d+\\.html";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(url);
		if (m.matches()) {
			String[] arr = url.substring(url.indexOf("/category-")).replace("/",
					"").replace(".html", "").split("-");
			if (arr != null && arr.length == 3) {
				try {
					Integer.valueOf(arr[2]);
					cateId = arr[2];
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return cateId;
	}

	/**
	 * Works the same way for ".../brand-<digits>-<digits>.html", so ".../brand-3-42.html" yields
	 * "42".
	 */
	private String parseBrandId(String url) {
		String brandId = null;
		String regex = "\\s*\\S*/brand-\\d+-\\d+\\.html";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(url);
		if (m.matches()) {
			String[] arr = url.substring(url.indexOf("/brand-")).replace("/",
					"").replace(".html", "").split("-");
			if (arr != null && arr.length == 3) {
				try {
					Integer.valueOf(arr[2]);
					brandId = arr[2];
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return brandId;
	}

	/**
	 * First tries ".../product<digits>.html" and takes the text after the last slash, so
	 * ".../product123.html" gives "123". Otherwise, if the URL contains "product?id=", it takes
	 * the text after the first "=" up to "&", so ".../product?id=77&x=1" gives "77".
	 */
	private String parseProductId(String url) {
		String productId = null;
		String regex = "\\s*\\S*/product\\d+\\.html";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(url);
		if (m.matches()) {
			String substring = url.substring(url.lastIndexOf("/"));
			if (substring != null) {
				productId = substring.replace("/product", "").replace(".html",
						"");
				try {
					Integer.valueOf(productId);
				} catch (Exception e) {
					e.printStackTrace();
					productId = null;
				}
			}
		}

		if (productId == null && url.contains("product?id=")) {
			String[] arr = url.split("=");
			if (arr != null && arr.length > 1) {
				productId = arr[1].split("&")[0];
			}
		}

		return productId;
	}

	/**
	 * Called twice per long press. The first call passes a null qrText and builds the menu with
	 * the decode button hidden. The second call comes from the silent decode with its result: if
	 * the menu is still showing, it only reveals the decode button and stores the text for it. A
	 * new dialog is built whenever none is showing.
	 */
	private void showImageMenu(final String imageUrl, String qrText) {
		pendingImageUrl = null;
		if (dialog == null || !dialog.isShowing()) {
			dialog = new Dialog(activity, R.style.customDialog);
			View view = LayoutInflater.from(activity).inflate(
					R.layout.dialog_imgmanager, null);
			View dialogLayout = view.findViewById(R.id.layout_dialog);
			View contentLayout = view.findViewById(R.id.layout_content);
			TextView save = (TextView) view.findViewById(R.id.tv_savebmp);
			decodeButton = (TextView) view.findViewById(R.id.tv_decodebmp);
			decodeButton.setVisibility(View.GONE);
			TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);

			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.layout_dialog:
					case R.id.tv_cancel:
						dialog.dismiss();
						break;
					case R.id.tv_savebmp:
						dialog.dismiss();
						saveImage(imageUrl);
						break;
					case R.id.tv_decodebmp:
						dialog.dismiss();
						// A decoded http link is loaded in the page; any other text is shown as a
						// toast.
						if (pendingImageUrl.toLowerCase().startsWith("http")) {
							webView.loadUrl(pendingImageUrl);
						} else {
							Toast.makeText(activity, pendingImageUrl,
									Toast.LENGTH_LONG).show();
						}
						break;
					}
				}
			};

			dialogLayout.setOnClickListener(listener);
			contentLayout.setOnClickListener(listener);
			save.setOnClickListener(listener);
			decodeButton.setOnClickListener(listener);
			cancel.setOnClickListener(listener);

			dialog.setContentView(view);
			dialog.getWindow().setWindowAnimations(R.style.customDialogAnimation);
			dialog.show();
			// The width is applied to the window attributes after show, so the dialog spans the
			// screen width.
			WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
			layoutParams.width = CommonUtils.getScreenWidth(activity);
			dialog.getWindow().setAttributes(layoutParams);
		} else if (!TextUtils.isEmpty(qrText) && decodeButton != null) {
			pendingImageUrl = qrText;
			decodeButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Downloads the image on a worker thread and writes it as a PNG to Download on external
	 * storage. The file name follows the MMddHHmmss pattern (ten digits plus ".png"), so two saves
	 * within the same second share a name. The outcome is reported on the UI thread.
	 */
	private void saveImage(final String imageUrl) {
		ProgressHelper.showMessageResId(activity, R.string.loading, true);
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				File file = null;
				try {
					bitmap = BitmapLoader.downloadBitmap(imageUrl);
					if (!BitmapUtils.isEmptyBitmap(bitmap)) {
						FileOutputStream outputStream = null;
						try {
							File sdDownload = new File(Environment
									.getExternalStorageDirectory(), "Download");
							if (!sdDownload.exists()) {
								sdDownload.mkdirs();
							}
							SimpleDateFormat dateFormat = new SimpleDateFormat(
									"MMddHHmmss", Locale.getDefault());
							String fileName = dateFormat.format(new Date())
									+ ".png";
							file = new File(
									sdDownload, fileName);
							outputStream = new FileOutputStream(file);
							bitmap.compress(Bitmap.CompressFormat.PNG, 100,
									outputStream);
							outputStream.flush();
						} catch (Exception e) {
							e.printStackTrace();
							// file is reset to null on any write failure, so the UI reports
							// failure. A zero-length file is also treated as a failure below.
							file = null;
						} finally {
							if (outputStream != null) {
								try {
									outputStream.close();
								} catch (Exception e) {
								}
							}
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				} finally {
					// The bitmap is recycled in every case, including after a successful write.
					BitmapUtils.recycleBitmap(bitmap);
				}

				final File savedFile = file;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ProgressHelper.dismiss();
						if (!activity.isFinishing()) {
							if (savedFile != null && savedFile.length() > 0) {
								Toast.makeText(activity,
										"保存在/sdcard/Download/"
												+ savedFile.getName(),
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(activity,
										"图片保存失败！",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}
		}.start();

	}

	/**
	 * Downloads and decodes the image off the UI thread. In silent mode (the long-press path) the
	 * result feeds the open menu. Otherwise a progress indicator is shown, and the result is acted
	 * on only if that indicator is still showing, so dismissing it cancels the follow-up.
	 */
	private void decodeQrImage(final String imageUrl, final boolean silent) {
		if (!silent) {
			ProgressHelper.showMessageResId(activity, R.string.loading, true);
		}
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				String qrText = null;
				try {
					bitmap = BitmapLoader.downloadBitmap(imageUrl);
					if (!BitmapUtils.isEmptyBitmap(bitmap)) {
						com.google.zxing.Result result = DecodeImage
								.handleQRCodeFormBitmap(bitmap);
						if (result != null) {
							qrText = result.toString();
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				} finally {
					BitmapUtils.recycleBitmap(bitmap);
				}

				final String qrResult = qrText;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!silent) {
							if (qrResult != null
									&& !activity.isFinishing()
									&& ProgressHelper.isShowing()) {
								ProgressHelper.dismiss();
								if (qrResult.toLowerCase().startsWith("http")) {
									webView.loadUrl(qrResult);
								} else {
									Toast.makeText(activity, qrResult,
											Toast.LENGTH_LONG).show();
								}
							}
						} else {
							// The menu is updated only while it is still open; a result that
							// arrives after dismissal is dropped.
							if (qrResult != null && dialog != null
									&& dialog.isShowing()) {
								showImageMenu(imageUrl, qrResult);
							}
						}
					}
				});

			}
		}.start();

	}

	/**
	 * Toasts the response's msg. The fallback is "Success!" when code is "0" and "Failed!"
	 * otherwise, and "Failed!" is also shown when the JSON cannot be parsed.
	 */
	private void showApiResult(String jsonString) {
		try {
			JSONObject jsonObject = NBSJSONObjectInstrumentation.init(jsonString);
			String code = jsonObject.optString("code");
			if ("0".equalsIgnoreCase(code)) {
				Toast.makeText(activity,
						jsonObject.optString("msg", "Success!"),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity,
						jsonObject.optString("msg", "Failed!"),
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(activity, "Failed!", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when the result code is 888 and the request code is one of the login
	 * codes, after replaying that action from currentUrl. The host should treat false as
	 * unhandled. Nothing is replayed once the activity is finishing.
	 */
	public boolean handleActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		boolean result = false;
		if (!activity.isFinishing() && resultCode == 888) {
			result = true;
			switch (requestCode) {
			case loginRequestCode:
				handleLoginSuccess();
				break;
			case couponLoginRequestCode:
				openCouponList();
				break;
			case buyNowLoginRequestCode:
				buyNow();
				break;
			case getCouponLoginRequestCode:
				getCoupon();
				break;
			default:
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * Dispatches by request id. code defaults to -1 when rawData is not JSON, and -1 counts as a
	 * failure. Responses that arrive after the activity starts finishing are ignored.
	 */
	@Override
	public void onSuccess(int requestId, Object responseObj, String rawData) {
		if (activity != null && !activity.isFinishing()) {
			int code = -1;
			try {
				code = NBSJSONObjectInstrumentation.init(rawData).optInt("code", -1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			switch (requestId) {
			case getCouponRequestCode:
				showApiResult(rawData);
				break;
			case buyNowRequestCode:
				if (code == 0) {
					Intent intent = new Intent();
					// CLEAR_TOP clears the activities above an existing ConfirmOrderActivity in
					// the task instead of stacking a second one.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(activity, ConfirmOrderActivity.class);
					activity.startActivity(intent);
				} else {
					try {
						JSONObject json = NBSJSONObjectInstrumentation.init(rawData);
						String msg = json.optString("msg");
						// Falls back to the generic request-failed text when the server sends no
						// message.
						if (TextUtils.isEmpty(msg)) {
							msg = activity.getResources().getString(
									R.string.requestfailed);
						}
						Toast.makeText(activity, msg, Toast.LENGTH_SHORT)
								.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case addCartRequestCode:
				if (code == 0) {
					Toast.makeText(activity, R.string.addcartsuc,
							Toast.LENGTH_SHORT).show();
				} else {
					showApiResult(rawData);
				}
				break;
			}
		}
	}

	/**
	 * Every bridge request gets the same generic failure toast; other ids are ignored.
	 */
	@Override
	public void onFailure2(int requestId, Object responseObj, String rawData) {
		if (activity != null && !activity.isFinishing()) {
			switch (requestId) {
			case getCouponRequestCode:
			case buyNowRequestCode:
			case addCartRequestCode:
				Toast.makeText(activity, R.string.requestfailed,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	/**
	 * Dismisses the loading indicator shown when a request started. It does this for any request
	 * id, as long as the activity is alive.
	 */
	@Override
	public void onComplete(int requestId, Object responseObj) {
		if (activity != null && !activity.isFinishing()) {
			ProgressHelper.dismiss();
		}
	}
}

/*
 * Exposes methods that page JavaScript can call on the hosting WebViewActivity: receiving the page
 * source, auto-login, opening a product, claiming a coupon and opening the coupon list. Bridge
 * calls arrive off the UI thread, so work that touches the WebView or shows a dialog is posted
 * with runOnUiThread. showSource caches the page HTML in htmlSource, which getMeta later parses,
 * so getMeta returns null until showSource has run. Calls that need a user fall back to
 * LoginActivity when LoginManager reports no login.
 */
package com.valvato.wzhouhui.model.home.manager;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.global.team.library.utils.common.DeviceUtils;
import com.global.team.library.utils.common.KeepMarker;
import com.global.team.library.utils.common.Logger;
import com.global.team.library.widget.LoadingDialog;
import com.global.team.library.widget.ToastUtil;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.WelcomeActivity;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.activity.WebViewActivity;
import com.valvato.wzhouhui.model.mine.activity.CouponListActivity;
import com.valvato.wzhouhui.activity.LoginActivity;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.support.user.UserSession;
import com.valvato.wzhouhui.support.network.ActivityTracker;
import com.valvato.wzhouhui.support.network.ApiClient;

import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * JS调取app方法的接口
 */

public class WebInterface implements KeepMarker {

    private WebViewActivity webActivity;
    /**
     * Last HTML pushed by showSource: null before the first call and replaced on each later one.
     */
    private String htmlSource;
    private HtmlSourceListener listener;

    public WebInterface(WebViewActivity webActivity, HtmlSourceListener l) {
        this.webActivity = webActivity;
        this.listener = l;
    }

    @Override
    public String toString() {
        return "wzh";
    }

    /**
     * 接收网页源码
     */
    @JavascriptInterface
    public void showSource(String html) {
        htmlSource = html;
        if (listener != null) {
            listener.onHtmlSource(html);
        }
        Logger.log("http_onPageFinished showSource");
    }

    /**
     * 传uid  自动登录
     */
    @JavascriptInterface
    public void getUid() {
        if (LoginManager.getInstance().isLogin()) {
            this.webActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String uid = UserSession.getUid();
                    // The uid is spliced between single quotes into a javascript: URL, so the
                    // page's doLogin receives it as a string argument.
                    webActivity.loadUrl("javascript:doLogin('" + uid + "')");
                }
            });
        } else {
            Intent intent = new Intent(webActivity.getApplicationContext(), LoginActivity.class);
            // Started for a result with request code 1, unlike the login screens opened by
            // getCoupon and gotoCoupon, which expect no result.
            webActivity.startActivityForResult(intent, 1);
        }
    }

    @JavascriptInterface
    public void productDetail(int goodsId) {
        // 应用未在运行时，记下商品id并从欢迎页重新启动
        if (!ActivityTracker.isAppRunning()) {
            Logger.log("jPush", "测试");
            // The id is saved as a string before the restart. The flags start a new task and clear
            // the old one, and this activity finishes so it is not left behind.
            UserSession.savePendingGoodsId(String.valueOf(goodsId));
            Intent intent = new Intent(webActivity.getApplicationContext(), WelcomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            webActivity.startActivity(intent);
            webActivity.finish();
        } else {
            Intent intent = new Intent(webActivity.getApplicationContext(), GoodsDetailsActivity.class);
            // goodsId travels as a string extra, so 123 becomes "123", together with the
            // activity's fromDownline value.
            intent.putExtra("goodsId", String.valueOf(goodsId));
            intent.putExtra("from_downline", webActivity.fromDownline);
            webActivity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void getCoupon(String pcode) {
        if (LoginManager.getInstance().isLogin()) {
            final String code = pcode;
            this.webActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadingDialog.show(webActivity, R.string.loading, true);
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("pcode", code);
                    ApiClient.request(1, "coupon.getcoupon", params, webActivity);
                }
            });
        } else {
            Intent intent = new Intent(webActivity.getApplicationContext(), LoginActivity.class);
            webActivity.startActivity(intent);
        }
    }

    /**
     * 跳转登陆后的优惠券页面
     */
    @JavascriptInterface
    public void gotoCoupon() {
        // The network check comes first, so with no connection neither the login screen nor the
        // coupon screen opens, only a toast.
        if (!DeviceUtils.isNetworkAvailable(webActivity)) {
            ToastUtil.show(webActivity, R.string.check_network);
            return;
        }
        if (!LoginManager.getInstance().isLogin()) {
            Intent intent = new Intent();
            intent.setClass(webActivity, LoginActivity.class);
            webActivity.startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(webActivity, CouponListActivity.class);
            webActivity.startActivity(intent);
        }
    }

    /**
     * 用Jsoup从htmlSource中读取指定name的meta内容
     */
    public String getMeta(String name) {
        org.jsoup.nodes.Document doc = null;
        if (TextUtils.isEmpty(htmlSource)) {
            return null;
        }
        // Parses the whole cached source on every call and returns the content of the first meta
        // whose name matches, ignoring case. For example, <meta name="Keywords" content="a,b">
        // makes getMeta("keywords") return "a,b", and no match gives null.
        doc = Jsoup.parse(htmlSource);
        Elements meta_s;
        meta_s = doc.select("meta");
        if (meta_s != null) {
            for (Element element : meta_s) {
                if (name.equalsIgnoreCase(element.attr("name"))) {
                    return element.attr("content");
                }
            }
        }
        return null;
    }
}

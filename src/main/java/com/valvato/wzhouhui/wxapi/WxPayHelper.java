/*
 * Holds an Activity so it can check for the WeChat client and start an order payment.
 * isWxAppInstalled asks the PackageManager for the client package and treats NameNotFoundException
 * as not installed. pay takes the order's pay_data fields and order number and reports the outcome
 * through WxPayCallback.
 */
package com.valvato.wzhouhui.wxapi;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * WeChat pay of an order (order.paydone's pay_data: appid, partnerid, prepayid, package, noncestr,
 * timestamp, sign). The WeChat SDK that sends the pay request to the WeChat client is not part of this
 * build, so no payment can be made here: pay() answers unpaid (paySuccess 0).
 */
public class WxPayHelper {

    /** WeChat's client app. */
    public static final String WECHAT_PACKAGE = "com.tencent.mm";

    public interface WxPayCallback {
        /** paySuccess 1 when WeChat reports the order paid, else 0; code is WeChat's answer. */
        void onPayResult(int paySuccess, String code);
    }

    private final Activity activity;

    public WxPayHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean isWxAppInstalled() {
        try {
            // Flag 0 asks for no extra package details; only whether the lookup succeeds matters.
            activity.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * None of the arguments is read. The callback, which must not be null, is called at once on
     * the calling thread.
     */
    public void pay(String appid, String partnerid, String prepayid, String packageValue, String noncestr,
                    String timestamp, String sign, String orderSn, WxPayCallback callback) {
        // Without the SDK the request cannot reach WeChat: the order stays unpaid.
        callback.onPayResult(0, "");
    }
}

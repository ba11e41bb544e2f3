/*
 * Wraps Alipay payment for an activity: pay and payOther both go through startPay, which at once
 * reports an unpaid result to the PayCallback, and isAlipayInstalled asks the package manager
 * about ALIPAY_PACKAGE. requestPayBack is never called from this class, so a caller sees only
 * onPayFinished(false) from either pay method.
 */
package com.valvato.wzhouhui.model.cart.pay;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Pays an order's Alipay pay string (order.paydone's pay_data.payStr) in the Alipay client. The Alipay
 * SDK that talks to that client is not part of this build, so no payment can be made here: the payer
 * tells its callback the order stays unpaid (onPayFinished(false)). The order is checked as paid only
 * through the server's pay back (requestPayBack), which a paid order would lead to.
 */
public class AlipayPayer {

    /** Alipay's client app. */
    public static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    public interface PayCallback {
        /** The client reported the payment done: the caller asks the server for the order's pay state. */
        void requestPayBack(String response);

        /**
         * Called with false by startPay on every pay or payOther call.
         */
        void onPayFinished(boolean payResult);
    }

    /**
     * Activity and callback are fixed at construction; within this class the activity only serves
     * the installed check.
     */
    private final Activity activity;
    private final PayCallback callback;

    public AlipayPayer(Activity activity, PayCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /** Pays through Alipay's first pay interface. */
    public void pay(String payStr, String orderSn) {
        startPay(payStr, orderSn);
    }

    /** Pays through Alipay's second pay interface. */
    public void payOther(String payStr, String orderSn) {
        startPay(payStr, orderSn);
    }

    /**
     * True only when the package manager finds ALIPAY_PACKAGE; its NameNotFoundException means the
     * client is absent.
     */
    public boolean isAlipayInstalled() {
        try {
            activity.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void startPay(String payStr, String orderSn) {
        // Without the SDK the pay string cannot be handed to the client: the order stays unpaid.
        callback.onPayFinished(false);
    }
}

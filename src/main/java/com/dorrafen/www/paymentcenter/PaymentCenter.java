/*
 * Opens the checkout for one order from any activity, and first sets the application context when
 * none has been set.
 */
package com.dorrafen.www.paymentcenter;

import android.app.Activity;

import com.dorrafen.www.paymentcenter.payment.activity.TradeInfoActivity;

/**
 * 收银台的入口：商户应用以订单号打开收银台，结果码见TradeInfoActivity.finishWithResult
 */
public class PaymentCenter {

    public static void startPay(Activity activity, String tradeNo, int requestCode) {
        // An application that is already set is kept, and only a missing one is taken from the
        // caller.
        if (AppContext.getApplication() == null) {
            AppContext.setInstance(activity.getApplication());
        }
        TradeInfoActivity.start(activity, tradeNo, requestCode);
    }
}

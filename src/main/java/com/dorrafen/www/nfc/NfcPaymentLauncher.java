/*
 * Starts the plugin's payment screen for a trade and serial number and returns immediately, so the
 * outcome can only be handled later in the activity's onActivityResult.
 */
package com.dorrafen.www.nfc;

import android.app.Activity;

import com.wepayplugin.nfcstd.WepayPlugin;

/**
 * 以NFC读卡支付订单：交给NFC支付插件，结果以WepayPlugin.reqCod回到调用的Activity
 */
public class NfcPaymentLauncher {

    public static void launch(Activity activity, String tradeNo, String serialNo) {
        WepayPlugin.startPay(activity, tradeNo, serialNo, WepayPlugin.reqCod);
    }
}

/*
 * Owns a PayHelper and gives it an internal listener that turns its events into PaymentCallback
 * calls. pay stores the order id before starting the payment. The listener's order-changed event
 * carries only the order number, so the success report reads the id back from that field.
 */
package com.valvato.wzhouhui.suppot;

import android.app.Activity;

import com.valvato.wzhouhui.logic.PayHelper;

/**
 * The order screens' name for {@link PayHelper}: pays an order and tells the callback how it went. The
 * screens name the callback's steps in two ways; each name hands on to the other, so a screen overrides
 * the one it uses.
 */
public class PaymentHelper {

    public interface PaymentCallback {
        /** The order was paid: the server is told the order's ids and the payment's transaction. */
        default void onPaySuccess(String orderId, String orderSn, String transactionIds) {
            submitPayment(orderId, orderSn, transactionIds);
        }

        default void submitPayment(String orderId, String orderSn, String transactionIds) {
        }

        default void onPayResult(boolean success) {
            openPayResult(success);
        }

        default void openPayResult(boolean success) {
        }
    }

    private final PayHelper payHelper;
    /**
     * Set by pay and read when the success event arrives. A second pay call before then replaces
     * it.
     */
    private String orderId;

    public PaymentHelper(Activity activity, final PaymentCallback callback) {
        payHelper = new PayHelper(activity, new PayHelper.PayListener() {
            @Override
            public void onOrderChanged(String orderNo, String payMethod, String totalPrice) {
                // The order number is passed as orderSn and the transaction ids are always empty;
                // payMethod and totalPrice are not passed on.
                callback.onPaySuccess(orderId, orderNo, "");
            }

            @Override
            public void onPayResult(boolean success) {
                callback.onPayResult(success);
            }
        });
    }

    public void pay(int payType, double totalPrice, String orderSn, String orderId) {
        // Stored first, so the listener reports the id that belongs to this payment.
        this.orderId = orderId;
        payHelper.pay(payType, totalPrice, orderSn, orderId);
    }
}

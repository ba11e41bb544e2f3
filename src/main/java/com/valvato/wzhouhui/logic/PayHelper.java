/*
 * Keeps the activity and listener given at construction; pay sends them one report through the
 * activity's runOnUiThread.
 */
package com.valvato.wzhouhui.logic;

import android.app.Activity;

/**
 * Pays an order through Alipay (pay type 0) from the order's total and numbers. The Alipay SDK that would
 * take the payment is not part of this build, so no payment can be made here: the listener hears that the
 * order stays unpaid ({@code onPayResult(false)}), on the main thread. A paid order would first be told
 * with its number, pay method and total ({@code onOrderChanged}).
 */
public class PayHelper {

    public interface PayListener {
        /** The order was paid: its number, the pay method and the total. */
        void onOrderChanged(String orderNo, String payMethod, String totalPrice);

        void onPayResult(boolean success);
    }

    /**
     * Must not be null, since pay uses it without a check.
     */
    private final Activity activity;
    private final PayListener listener;

    public PayHelper(Activity activity, PayListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * totalPrice and orderSn are final so the Runnable can read them; the total goes out as text
     * from String.valueOf, so 12.5 gives "12.5".
     */
    public void pay(int payType, final double totalPrice, final String orderSn, String orderId) {
        // Without the pay SDK the payment can't be started: the order stays unpaid.
        final boolean paid = false;
        // runOnUiThread runs the report at once when pay is called on the main thread and queues
        // it otherwise; either way the listener hears it there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When onOrderChanged is reached, it always comes before onPayResult.
                if (paid) {
                    listener.onOrderChanged(orderSn, "alipay", String.valueOf(totalPrice));
                }
                listener.onPayResult(paid);
            }
        });
    }
}

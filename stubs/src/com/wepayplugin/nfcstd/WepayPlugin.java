/* Stand-in for the Wepay NFC card payment plugin, which no registry serves: no card can be read here, so every payment answers unpaid (code 100, no data) to the calling activity's onActivityResult under the given request code. */
package com.wepayplugin.nfcstd;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class WepayPlugin {
    public static final int reqCod = 0x5750;
    static final int CODE_UNPAID = 100;

    public static void startPay(final Activity activity, String tradeNo, String serialNo, final int requestCode) {
        final Intent answer = new Intent();
        answer.putExtra("code", CODE_UNPAID);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(activity, requestCode, Activity.RESULT_CANCELED, answer);
            }
        });
    }

    private static void deliver(Activity activity, int requestCode, int resultCode, Intent data) {
        for (Class<?> type = activity.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Method onActivityResult = type.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(activity, requestCode, resultCode, data);
                return;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

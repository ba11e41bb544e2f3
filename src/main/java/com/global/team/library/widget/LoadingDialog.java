/*
 * Keeps at most one ProgressDialog in a static field. show always dismisses the previous dialog
 * before building a new one, and dismiss clears the field so isShowing reports false afterwards.
 */
package com.global.team.library.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one loading dialog of the app: showing a new one closes the one before.
 */
public class LoadingDialog {
    private static ProgressDialog dialog;

    public static void show(Context context, int resId, boolean cancelable) {
        show(context, context.getString(resId), cancelable);
    }

    public static void show(Context context, String message, boolean cancelable) {
        dismiss();
        // The old dialog is already closed by this point, so a call for a finishing Activity ends
        // with no dialog at all.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        // Even a cancelable dialog ignores taps outside it; only the back key can cancel it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public static void dismiss() {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // the window of a destroyed activity is already gone
            }
            dialog = null;
        }
    }
}

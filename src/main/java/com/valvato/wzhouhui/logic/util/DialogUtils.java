/*
 * Gives screens several names for the same two dialog calls. Every text variant ends in
 * DialogHelper's showAlertWithTexts and every resource-id variant ends in showAlertWithResIds. The
 * arguments pass through unchanged and in the same order, and each variant returns the Dialog that
 * those calls give back.
 */
package com.valvato.wzhouhui.logic.util;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.valvato.wzhouhui.logic.widget.DialogHelper;

/**
 * The screens' names for the app's alert dialogs, {@link DialogHelper}: a title, a message and up to three
 * buttons (left, center, right), given as texts or as string resources (0 for none).
 */
public class DialogUtils extends DialogHelper {

    /**
     * Returns the builder from createAlertBuilder unchanged, for screens that assemble a dialog
     * themselves.
     */
    public static AlertDialog.Builder createBuilder(Context context) {
        return createAlertBuilder(context);
    }

    /**
     * Listeners are given one per button (left, center, right), in the same order as the ids.
     */
    public static Dialog showDialog(Context context, int titleResId, int messageResId, int leftResId,
                                    int centerResId, int rightResId, View.OnClickListener leftListener,
                                    View.OnClickListener centerListener, View.OnClickListener rightListener) {
        // All resource-id variants meet here before going to the helper.
        return showAlertWithResIds(context, titleResId, messageResId, leftResId, centerResId, rightResId,
                leftListener, centerListener, rightListener);
    }

    public static Dialog showDialog(Context context, String title, String message, String leftText,
                                    String centerText, String rightText, View.OnClickListener leftListener,
                                    View.OnClickListener centerListener, View.OnClickListener rightListener) {
        // All text variants meet here; showTextDialog and showMessageDialog both call this one.
        return showAlertWithTexts(context, title, message, leftText, centerText, rightText,
                leftListener, centerListener, rightListener);
    }

    public static Dialog showTextDialog(Context context, String title, String message, String leftText,
                                        String centerText, String rightText, View.OnClickListener leftListener,
                                        View.OnClickListener centerListener, View.OnClickListener rightListener) {
        // Same as the text showDialog; it differs only in name.
        return showDialog(context, title, message, leftText, centerText, rightText,
                leftListener, centerListener, rightListener);
    }

    public static Dialog showMessageDialog(Context context, String title, String message, String leftText,
                                           String centerText, String rightText, View.OnClickListener leftListener,
                                           View.OnClickListener centerListener,
                                           View.OnClickListener rightListener) {
        // Same as showTextDialog, under another name.
        return showDialog(context, title, message, leftText, centerText, rightText,
                leftListener, centerListener, rightListener);
    }

    public static Dialog showResDialog(Context context, int titleResId, int messageResId, int leftResId,
                                       int centerResId, int rightResId, View.OnClickListener leftListener,
                                       View.OnClickListener centerListener, View.OnClickListener rightListener) {
        // Resolves to the int overload of showDialog, so it ends in showAlertWithResIds.
        return showDialog(context, titleResId, messageResId, leftResId, centerResId, rightResId,
                leftListener, centerListener, rightListener);
    }
}

/*
 * Wraps the platform AlertDialog.Builder so every setter returns this subtype. A chain can
 * therefore mix platform setters with setLeftButton and setRightButton without casts, and end in
 * the inherited create or show.
 */
package com.global.team.library.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * The app's alert dialog builder: the platform builder whose setters chain as this type, with
 * buttons also named by their place (left, right).
 */
public class AlertDialogBuilder extends AlertDialog.Builder {

    public AlertDialogBuilder(Context context) {
        super(context);
    }

    @Override public AlertDialogBuilder setTitle(int titleId) {
        // Each override calls the platform setter and returns this builder through Java's
        // covariant return types; the platform's own return is typed as the base builder.
        super.setTitle(titleId);
        return this;
    }

    @Override public AlertDialogBuilder setTitle(CharSequence title) {
        super.setTitle(title);
        return this;
    }

    @Override public AlertDialogBuilder setMessage(int messageId) {
        super.setMessage(messageId);
        return this;
    }

    @Override public AlertDialogBuilder setMessage(CharSequence message) {
        super.setMessage(message);
        return this;
    }

    @Override public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(textId, listener);
        return this;
    }

    @Override public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(text, listener);
        return this;
    }

    @Override public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        super.setNegativeButton(textId, listener);
        return this;
    }

    @Override public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setNegativeButton(text, listener);
        return this;
    }

    /**
     * The button on the dialog's left: the negative one in the platform's layout.
     */
    public AlertDialogBuilder setLeftButton(int textId, DialogInterface.OnClickListener listener) {
        // Goes through the override above, so the returned type stays AlertDialogBuilder.
        return setNegativeButton(textId, listener);
    }

    /**
     * The button on the dialog's right: the positive one in the platform's layout.
     */
    public AlertDialogBuilder setRightButton(int textId, DialogInterface.OnClickListener listener) {
        // Only the int text form exists here; a CharSequence label needs setPositiveButton
        // directly.
        return setPositiveButton(textId, listener);
    }

    @Override public AlertDialogBuilder setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        return this;
    }

    @Override public AlertDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        super.setOnDismissListener(onDismissListener);
        return this;
    }

    @Override public AlertDialogBuilder setView(View view) {
        super.setView(view);
        return this;
    }
}

package com.zf.iosdialog.widget;

import android.content.Context;
import android.view.View;

import com.solnedex.iosDialog.MyAlertDialog;

/**
 * The iOS-style alert under the short names the older address screens call; it is {@link MyAlertDialog}:
 * a() builds it, a(title), a(view), a(text, listener) the OK button, b(text, listener) the cancel button,
 * b() shows it.
 */
public class a {
    private final MyAlertDialog dialog;

    public a(Context context) {
        dialog = new MyAlertDialog(context);
    }

    public a a() {
        dialog.builder();
        return this;
    }

    public a a(String title) {
        dialog.setTitle(title);
        return this;
    }

    public a a(View view) {
        dialog.setView(view);
        return this;
    }

    public a a(String text, View.OnClickListener listener) {
        dialog.setPositiveButton(text, listener);
        return this;
    }

    public a b(String text, View.OnClickListener listener) {
        dialog.setNegativeButton(text, listener);
        return this;
    }

    public void b() {
        dialog.show();
    }
}

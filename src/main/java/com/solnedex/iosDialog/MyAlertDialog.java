/*
 * Builds an alert dialog in code. builder() creates a white vertical layout with a title, a
 * content area and a row of two equal-width buttons, and wraps it in a title-less Dialog. The
 * title and buttons start hidden: setTitle and the button setters show them, and setView replaces
 * whatever content was there. builder() must run before any setter or show(), which use the views
 * and the dialog it creates; calling it again builds a new dialog without the earlier settings.
 */
package com.solnedex.iosDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An iOS-style alert: a title, a content view and a cancel and an OK button side by side. Built with
 * builder(), then the setters (each returns this dialog), then show(). A button's click runs its listener
 * and closes the dialog.
 */
public class MyAlertDialog {
    private final Context context;
    private Dialog dialog;
    private TextView titleView;
    private LinearLayout contentLayout;
    private TextView negativeButton;
    private TextView positiveButton;

    public MyAlertDialog(Context context) {
        this.context = context;
    }

    public MyAlertDialog builder() {
        float density = context.getResources().getDisplayMetrics().density;
        // 12dp of padding in pixels; at density 2 this is 24.
        int pad = (int) (12 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // The dialog is at least 85% of the screen width; on a 1080-pixel-wide screen that is 918
        // pixels.
        root.setMinimumWidth((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f));

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.BLACK);
        titleView.setPadding(pad, pad, pad, pad);
        // Hidden until setTitle, so a dialog without a title has no empty band at the top.
        titleView.setVisibility(View.GONE);
        root.addView(titleView);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        root.addView(contentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        negativeButton = button(pad, Color.DKGRAY);
        positiveButton = button(pad, Color.rgb(0x1E, 0x88, 0xE5));
        // Width 0 with weight 1 splits the row evenly between the shown buttons; a hidden button
        // takes no space, so a single button fills the row.
        buttons.addView(negativeButton, new LinearLayout.LayoutParams(0, (int) (44 * density), 1));
        buttons.addView(positiveButton, new LinearLayout.LayoutParams(0, (int) (44 * density), 1));
        root.addView(buttons);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        // The transparent window background leaves only the white layout visible, not the default
        // dialog frame.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return this;
    }

    private TextView button(int pad, int color) {
        TextView b = new TextView(context);
        b.setGravity(Gravity.CENTER);
        b.setTextSize(16);
        b.setTextColor(color);
        b.setPadding(pad, 0, pad, 0);
        // Hidden until a setter binds it, so an unused button leaves no blank space in the row.
        b.setVisibility(View.GONE);
        return b;
    }

    public MyAlertDialog setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public MyAlertDialog setView(View view) {
        // Only one content view is kept; a later call replaces the earlier one.
        contentLayout.removeAllViews();
        contentLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public MyAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        bind(negativeButton, text, listener);
        return this;
    }

    public MyAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        bind(positiveButton, text, listener);
        return this;
    }

    private void bind(TextView button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        // The listener runs before the dialog closes, and a null listener just closes it.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
    }

    public MyAlertDialog setCancelable(boolean cancelable) {
        // When false, the back key no longer closes the dialog; the buttons still do.
        dialog.setCancelable(cancelable);
        return this;
    }

    public void show() {
        dialog.show();
    }
}

/*
 * Builds an untitled dialog that sits at the bottom of the window at full width. The static show
 * method builds the content in code: a white vertical column holding a centred message, then one
 * text row for each non-zero string id. It sets that column as the content and calls showDialog,
 * which places and sizes the window and then shows it. Tapping a choice row closes the dialog
 * before the row's listener runs.
 */
package com.valvato.wzhouhui.support.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog docked at the bottom of the screen, full width: either a view of the caller's
 * ({@link #showDialog()}), or a message with up to three choices ({@link #show}).
 */
public class ChoiceDialog extends Dialog {

    public ChoiceDialog(Context context) {
        super(context);
        // Android requires the title feature to be requested before any content is set. The
        // constructor does it first, and the builder sets content only after that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A touch outside the dialog cancels it, so none of the choice listeners may ever run.
        setCanceledOnTouchOutside(true);
    }

    public void showDialog() {
        Window window = getWindow();
        // Placement is applied every time showDialog runs, so a caller's own content view also
        // gets the bottom, full-width window.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        show();
    }

    /**
     * The message and a button for each text given (0 = no such button); a button closes the dialog and runs
     * its listener, if any.
     */
    public static ChoiceDialog show(Context context, int messageId, int firstTextId, int secondTextId,
                                    int thirdTextId, View.OnClickListener first, View.OnClickListener second,
                                    View.OnClickListener third) {
        ChoiceDialog dialog = new ChoiceDialog(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        TextView message = new TextView(context);
        message.setText(messageId);
        message.setGravity(Gravity.CENTER);
        // These padding values are raw pixels, not dp.
        message.setPadding(30, 40, 30, 40);
        content.addView(message);
        // Rows are added under the message in argument order. Passing 0 for all three ids gives a
        // message with no buttons, which only a touch outside the dialog closes.
        dialog.addChoice(content, firstTextId, first);
        dialog.addChoice(content, secondTextId, second);
        dialog.addChoice(content, thirdTextId, third);
        dialog.setContentView(content);
        dialog.showDialog();
        return dialog;
    }

    private void addChoice(LinearLayout content, int textId, final View.OnClickListener listener) {
        if (textId == 0) {
            return;
        }
        TextView choice = new TextView(getContext());
        choice.setText(textId);
        choice.setGravity(Gravity.CENTER);
        choice.setPadding(0, 30, 0, 30);
        choice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so it is closing even if the
                // listener throws.
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        content.addView(choice);
    }
}

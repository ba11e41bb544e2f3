/*
 * Builds a translucent horizontal bar of two white text buttons in code, one for a text label and
 * one for a place label. Clicks are wired from outside through setTxtClicked and setAddrClicked,
 * and hide takes the whole bar away.
 */
package com.valvato.wzhouhui.modelZone.customview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The two label kinds offered over the photo: a text label and a place label.
 */
public class LabelSelector extends LinearLayout {
    private TextView textButton;
    private TextView addrButton;

    public LabelSelector(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.parseColor("#66000000"));
        textButton = addButton(context, "文字");
        addrButton = addButton(context, "地点");
    }

    private TextView addButton(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        // Converts 16dp to pixels with the screen density; a density of 2.0 gives 32 pixels on
        // every side, and the cast drops any fraction.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        addView(button);
        return button;
    }

    public void setTxtClicked(OnClickListener listener) {
        textButton.setOnClickListener(listener);
    }

    public void setAddrClicked(OnClickListener listener) {
        addrButton.setOnClickListener(listener);
    }

    public void hide() {
        // GONE rather than INVISIBLE, so the bar also gives up its layout space.
        setVisibility(GONE);
    }
}

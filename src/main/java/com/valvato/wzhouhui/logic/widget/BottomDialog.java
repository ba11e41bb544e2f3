/*
 * A dialog that wraps its context in a slide theme, has no title bar, uses a light background with
 * its own window animation, and can be cancelled by back or by a tap outside. showFullWidth
 * anchors it to the bottom of the screen at full screen width and then shows it.
 */
package com.valvato.wzhouhui.logic.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.CommonUtils;

public class BottomDialog extends Dialog {
    public BottomDialog(Context context) {
        super(new ContextThemeWrapper(context, R.style.DialogSlideAnim));
        applyWindowStyle();
    }

    public BottomDialog(Context context, int theme) {
        super(new ContextThemeWrapper(context, theme));
        applyWindowStyle();
    }

    private void applyWindowStyle() {
        // This must run before any content is set, which is why it is done in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawableResource(
                android.R.color.background_light);
        setCancelable(true);
    }

    public void showFullWidth(){
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        // The width comes from the cached screen-width helper and is written into the window
        // attributes before show().
        int screenWidth = CommonUtils.getCachedScreenWidth(getContext());

        lp.width = screenWidth; //设置宽度

        getWindow().setAttributes(lp);

        show();
    }
}

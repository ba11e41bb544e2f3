/*
 * Makes an activity show as a bottom-anchored panel as wide as the screen and half its height. The
 * window is resized each time a layout resource is set.
 */
package com.dorrafen.www.paymentcenter.frameworks.app;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 半屏的Activity基类，无需特殊功能时可继承此Activity
 *
 */
public class BaseHalfActivity extends BaseActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = displayMetrics.widthPixels;
        // Integer division gives half the display height: a 1920-pixel-tall display yields 960,
        // and a 1081-pixel one yields 540.
        layoutParams.height = displayMetrics.heightPixels / 2;
        window.setAttributes(layoutParams);
    }
}

/*
 * Shows a short toast with the application context from BaseAppContext, so no activity is needed.
 */
package com.yj.www.frameworks.util;

import android.widget.Toast;

import com.yj.www.frameworks.app.BaseAppContext;

public class ToastUtil {

    public static void show(String msg) {
        Toast.makeText(BaseAppContext.getApplication(), msg, Toast.LENGTH_SHORT).show();
    }
}

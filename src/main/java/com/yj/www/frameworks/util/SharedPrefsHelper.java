/*
 * Returns the application's private yj_frameworks preferences through BaseAppContext, which must
 * be set before the first call.
 */
package com.yj.www.frameworks.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.yj.www.frameworks.app.BaseAppContext;

/**
 * 框架的持久化存储
 */
public class SharedPrefsHelper {

    public static SharedPreferences getPreferences() {
        return BaseAppContext.getApplication().getSharedPreferences("yj_frameworks", Context.MODE_PRIVATE);
    }
}

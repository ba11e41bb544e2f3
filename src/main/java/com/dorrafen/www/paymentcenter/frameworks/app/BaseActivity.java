/*
 * Base class for checkout screens, giving each one an ExceptionHandler that reports through the
 * activity itself.
 */
package com.dorrafen.www.paymentcenter.frameworks.app;

import android.app.Activity;

/**
 * 收银台Activity的基类
 */
public class BaseActivity extends com.yj.www.frameworks.app.BaseActivity {

    protected ExceptionHandler exceptionHandler = new ExceptionHandler(this);

    public Activity getActivityContext() {
        return this;
    }
}

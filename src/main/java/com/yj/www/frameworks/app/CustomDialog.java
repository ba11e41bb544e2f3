/*
 * CustomDialog.Builder is a plain AlertDialog.Builder for the given context and adds no behavior.
 */
package com.yj.www.frameworks.app;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 提示对话框
 */
public class CustomDialog {

    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}

/*
 * Shows short toasts and one reusable progress dialog on the given activity. The dialog is created
 * on the first showLoading, cannot be cancelled by the user, and is reused with a new message each
 * time. hideLoading dismisses it only while it is showing.
 */
package com.yj.www.frameworks.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 在Activity上显示提示和加载框
 */
public class UiMessengerImpl implements UiMessenger {
    private final Activity activity;
    private ProgressDialog loadingDialog;

    public UiMessengerImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void showToast(String msg) {
        // A null or empty message shows no toast.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showLoading(String msg) {
        // A finishing activity gets no new dialog, so the call does nothing.
        if (activity.isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(activity);
            loadingDialog.setCancelable(false);
        }
        // A null or empty msg falls back to the default waiting text.
        loadingDialog.setMessage(TextUtils.isEmpty(msg) ? "请稍候..." : msg);
        // Calling again while the dialog is showing only updates its message.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}

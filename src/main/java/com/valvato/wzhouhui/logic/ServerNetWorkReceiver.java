/*
 * Reacts to connectivity-change broadcasts. When the network is down, it shows one alert on the
 * top activity offering Wi-Fi settings. When it is up, it dismisses that alert and starts an
 * update check. The static dialog and dialogShowing pair is shared by all receiver instances, so
 * at most one alert exists at a time, and the dismiss listener resets both fields. When a newer
 * version is found, the update listener shows the update dialog on whichever activity is on top at
 * that moment.
 */
package com.valvato.wzhouhui.logic;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.ActivityStack;
import com.valvato.wzhouhui.logic.util.DisplayUtils;
import com.valvato.wzhouhui.logic.widget.DialogHelper;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 检查网络以及升级
 *
 */
public class ServerNetWorkReceiver extends BroadcastReceiver {
    /**
     * Context of the latest broadcast, used later by the Wi-Fi button's click listener and by the
     * update check.
     */
    Context context;
    private UpdateChecker netChecker;
    private static Dialog dialog;
    private static boolean dialogShowing;

    @Override
    public void onReceive(Context ctx, Intent intent) {
        context = ctx;
        String action = intent.getAction();
        // Any other action is ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            checkNetwork();
        }
    }

    private void checkNetwork() {
        if (!DisplayUtils.isNetworkConnected(context)) {
            // 没网络，弹窗提示设置网络
            final Activity top = ActivityStack.getTopActivity();
            // Skipped when no live activity is on top or an alert already exists, so repeated
            // offline broadcasts do not stack dialogs.
            if (top != null && !top.isFinishing()
                    && dialog == null && !dialogShowing) {

                dialogShowing = true;
                dialog = DialogHelper.showAlertWithTexts(
                        top,
                        null,
                        context.getString(R.string.neterror),
                        context.getString(R.string.setnetwork),
                        null,
                        context.getString(R.string.dialog_cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSEventTraceEngine.onClickEventEnter(v, this);
                                Intent intent = new Intent(
                                        Settings.ACTION_WIFI_SETTINGS);
                                // NEW_TASK is required because context is the broadcast's context,
                                // not an activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                NBSEventTraceEngine.onClickEventExit();
                            }
                        }, null, null);
                // Clearing both static fields on dismiss is what allows a later offline broadcast
                // to show the alert again.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        dialog = null;
                        dialogShowing = false;
                    }
                });
            }
        } else {
            // Dismissing the dialog runs the dismiss listener above, which resets the static
            // fields before the update check starts.
            dismissDialog();

            // 启动检查更新
            netChecker = new UpdateChecker();
            netChecker.setUpdateListener(checkListener);
            netChecker.checkUpdate(context);
        }
    }

    private UpdateChecker.UpdateListener checkListener = new UpdateChecker.UpdateListener() {

        @Override
        public void onCheckStart() {

        }

        @Override
        public void onUpdateFound(boolean update, boolean forceUpdate,
                                  String newVersion, String description, String downloadUrl) {

            // update is false when no newer version exists, and then nothing is shown.
            if (update) {
                Activity top = ActivityStack.getTopActivity();
                netChecker.showUpdateDialog(top, forceUpdate, newVersion,
                        description, downloadUrl, true);
            }
        }

        @Override
        public void onCheckFailed() {

        }

    };

    /**
     * Only a dialog that is still showing is dismissed, and any Throwable from dismissal is caught
     * and printed.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

}

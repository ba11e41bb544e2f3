/*
 * Checks the server for an app update, reports the result through UpdateListener, and drives the
 * upgrade dialog and APK download. checkUpdate notifies the listener, then sends a "server.info"
 * request with an empty parameter map and names this object as the RequestHelper callback.
 * onSuccess reads data.update from the JSON reply and calls onUpdateFound. onFailure, or any
 * exception while parsing, calls onCheckFailed instead. The caller then chooses whether to call
 * showUpdateDialog, whose confirm button hands the URL to a DownloadDialog.
 */
package com.valvato.wzhouhui.logic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.valvato.wzhouhui.AppContext;
import com.valvato.wzhouhui.logic.download.DownloadDialog;
import com.valvato.wzhouhui.logic.util.CommonUtils;
import com.valvato.wzhouhui.logic.util.RequestHelper;
import com.valvato.wzhouhui.logic.widget.DialogHelper;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.HashMap;

import org.json.JSONObject;

public class UpdateChecker implements RequestHelper.Callback {

    /**
     * Optional: every path checks it for null, so with no listener a check still runs but its
     * result is dropped. Set it before checkUpdate to also receive onCheckStart.
     */
    private UpdateListener updateListener;
    /**
     * Server selector passed as the first argument of RequestHelper.requestWithParams.
     */
    private final int serverType = 1;

    // The version name is ignored; only the update message is shown.
    public static String pickText(String caption, String fallback) {
        return fallback;
    }

    public void checkUpdate(Context context) {
        if (updateListener != null) {
            updateListener.onCheckStart();
        }
        // The result comes back through this object's onSuccess or onFailure, followed by
        // onComplete.
        RequestHelper.requestWithParams(serverType, "server.info", new HashMap<String, Object>(), this);
    }

    public void setUpdateListener(UpdateListener listener) {
        updateListener = listener;
    }

    public void showUpdateDialog(final Activity activity, final boolean forceUpdate, final String downloadUrl,
                                 final String versionName, final String updateMessage, final boolean useSystemDialog) {
        // A null or finishing activity gets no dialog and no error. The dialog is built inside
        // runOnUiThread, so this method may be called from a network callback thread.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String message = pickText(versionName, updateMessage);
                    Dialog dialog = DialogHelper.showUpgradeDialog(activity, message, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            downloadApk(activity, downloadUrl, forceUpdate);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            // For an optional update this button does nothing beyond the click
                            // tracing calls. For a forced one, declining logs out and exits the
                            // app.
                            if (forceUpdate) {
                                AppContext.getInstance().logout();
                                CommonUtils.exitApp(true);
                            }
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    }, forceUpdate);
                    // Switches the window to the system alert type so it can appear over other
                    // windows; the platform grants that type only with the overlay permission.
                    if (useSystemDialog) {
                        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    }
                }
            });
        }
    }

    public void downloadApk(Context context, String downloadUrl, boolean forceUpdate) {
        // A new dialog is made on every call and given no DownloadCallback, so completion is
        // visible only through the installer that ApkDownloader launches.
        new DownloadDialog(context).showDownload(downloadUrl, forceUpdate, null);
    }

    @Override
    public void onSuccess(int statusCode, Object context, String responseBody) {
        try {
            // If "data" is missing, optJSONObject returns null and the chained call throws, which
            // the catch reports as onCheckFailed. If only "update" is missing, update is null and
            // the reply is reported as no update.
            JSONObject update = NBSJSONObjectInstrumentation.init(responseBody).optJSONObject("data").optJSONObject("update");
            String versionName = null;
            String updateMessage = null;
            String downloadUrl = null;
            boolean forceUpdate = false;
            boolean hasUpdate = false;

            if (update != null) {
                versionName = update.optString("verName");
                updateMessage = update.optString("updateMsg");
                downloadUrl = update.optString("appUrl");
                // Flags are integers and only an exact 1 counts; 0, 2 or a missing key (optInt
                // gives 0) all read as false. Example: upgrade=1 and isForce=0 give an optional
                // update.
                forceUpdate = update.optInt("isForce") == 1;
                hasUpdate = update.optInt("upgrade") == 1;
            }

            if (updateListener != null) {
                if (hasUpdate) {
                    updateListener.onUpdateFound(true, forceUpdate, downloadUrl, versionName, updateMessage);
                } else {
                    // With no update the version name is still passed, but the URL and message are
                    // null and force is false.
                    updateListener.onUpdateFound(false, false, null, versionName, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (updateListener != null) {
                updateListener.onCheckFailed();
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Object context, String error) {
        if (updateListener != null) {
            updateListener.onCheckFailed();
        }
    }

    /**
     * Nothing happens here; the listener only ever sees onCheckStart and then either onUpdateFound
     * or onCheckFailed.
     */
    @Override
    public void onComplete(int statusCode, Object context) {
    }

    public interface UpdateListener {
        void onCheckStart();

        void onUpdateFound(boolean hasUpdate, boolean forceUpdate, String downloadUrl, String versionName, String updateMessage);

        void onCheckFailed();
    }
}

/*
 * Wraps UpdateChecker. checkVersion registers this object and starts a check, and the checker's
 * start, result and failure callbacks are forwarded to the one NetworkListener. A callback that
 * arrives while no listener is set is dropped.
 */
package com.valvato.wzhouhui.model.mine.manager;

import android.app.Activity;
import android.content.Context;

import com.valvato.wzhouhui.logic.UpdateChecker;

/**
 * 版本检测：向服务器询问最新版本，把结果交给监听者；有新版本时可弹出升级对话框
 */
public class AppVersionManager implements UpdateChecker.UpdateListener {

    public interface NetworkListener {
        void onStart();

        void onError();

        void onVersionResult(boolean hasNewVersion, boolean state, String version, String url, String des);
    }

    private final UpdateChecker checker = new UpdateChecker();
    private NetworkListener listener;

    public void setListener(NetworkListener listener) {
        this.listener = listener;
    }

    public void checkVersion(Context context) {
        checker.setUpdateListener(this);
        checker.checkUpdate(context);
    }

    /** state: the update is forced. */
    public void showUpdateDialog(Activity activity, boolean state, String version, String url, String des) {
        // UpdateChecker takes the url before the version, the reverse of this method's parameters,
        // and the final false is passed as is.
        checker.showUpdateDialog(activity, state, url, version, des, false);
    }

    @Override
    public void onCheckStart() {
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void onUpdateFound(boolean hasUpdate, boolean forceUpdate, String downloadUrl, String versionName, String updateMessage) {
        if (listener != null) {
            // The checker gives url, name, message; they are passed on as name, url, message to
            // match onVersionResult.
            listener.onVersionResult(hasUpdate, forceUpdate, versionName, downloadUrl, updateMessage);
        }
    }

    @Override
    public void onCheckFailed() {
        if (listener != null) {
            listener.onError();
        }
    }
}

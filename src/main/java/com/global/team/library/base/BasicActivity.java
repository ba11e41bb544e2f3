/*
 * Abstract base activity that fixes the order of creation: optional full-screen and
 * transparent-status-bar setup, then the platform onCreate, a relaunch check on restore, EventBus
 * registration, the subclass layout, and finally initViews and initData. Subclasses supply the
 * layout id and the two init hooks, and may turn on either window option. A failure during
 * creation whose cause is an InstantiationException ends or restarts the app instead of
 * propagating.
 */
package com.global.team.library.base;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.global.team.library.utils.common.ActivityStack;
import com.global.team.library.utils.common.DeviceUtils;
import com.global.team.library.widget.ActivityBinder;
import com.global.team.library.widget.LoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BasicActivity extends AppCompatActivity {

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            // Both window options are applied before super.onCreate and before any layout is set.
            if (isFullScreen()) {
                DeviceUtils.setFullScreen(this);
            }

            if (isTransparentStatusBar()) {
                DeviceUtils.setTransparentStatusBar(this);
            }

            super.onCreate(savedInstanceState);

            // A non-null bundle means the activity is being recreated from saved state. If a child
            // application exists, ActivityStack.finishAll runs and the child's launch activity is
            // started in a new, cleared task. This method still carries on afterwards, so the
            // layout and init hooks run anyway.
            if (savedInstanceState != null) {
                BasicApplication application = BasicApplication.getInstance();
                Application childApplication = application == null ? null : application.getChildApplication();
                if (childApplication != null) {
                    Intent intent = getPackageManager().getLaunchIntentForPackage(childApplication.getPackageName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    ActivityStack.finishAll();
                    startActivity(intent);
                }
            }
            // EventBus refuses to register an object with no @Subscribe method, so the empty
            // onMessageEvent below lets every subclass register here.
            EventBus.getDefault().register(this);
            int layoutResId = getLayoutResId();
            // A layout id of 0 means no content view is set here.
            if (layoutResId != 0) {
                setContentView(layoutResId);
            }

            initViews();
            initData();
        } catch (Throwable t) {
            // Only failures caused by InstantiationException are absorbed. With no child
            // application the app exits, otherwise the child application is restarted. Anything
            // else is rethrown.
            if (t.getCause() instanceof InstantiationException) {
                BasicApplication application = BasicApplication.getInstance();
                Application childApplication = application == null ? null : application.getChildApplication();
                if (childApplication == null) {
                    ActivityStack.exitApp();
                } else {
                    DeviceUtils.restartApp(childApplication);
                }
                t.printStackTrace();
            } else {
                throw t;
            }
        }
    }

    @Override protected void onPause() {
        DeviceUtils.hideSoftInput(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Teardown undoes onCreate's setup: the loading dialog is dismissed and the EventBus
        // registration is dropped before the platform teardown runs.
        LoadingDialog.dismiss();
        EventBus.getDefault().unregister(this);
        ActivityBinder.unbind(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {
    }

    protected boolean isTransparentStatusBar() {
        return false;
    }

    protected boolean isFullScreen() {
        return false;
    }

    protected abstract int getLayoutResId();

    protected abstract void initViews();

    protected abstract void initData();


}

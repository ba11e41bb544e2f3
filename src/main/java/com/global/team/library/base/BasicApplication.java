/*
 * Application base that sets up the process. attachBaseContext stores the singleton, loads a Nuwa
 * patch from the cache directory and installs MultiDex. onCreate then runs the bootstrap and
 * startup tasks, starts BackgroundService, and initializes image loading and the default title
 * from the child application. A lifecycle listener keeps ActivityStack in step with each
 * activity's create, start, stop and destroy; BasicActivity uses that stack to finish or exit all
 * screens. Subclasses provide the build type and the child application.
 */
package com.global.team.library.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import cn.jiajixin.nuwa.Nuwa;

import com.global.team.library.utils.file.AppCacheDir;
import com.global.team.library.utils.common.ActivityStack;
import com.global.team.library.utils.common.Bootstrap;
import com.global.team.library.utils.common.DeviceUtils;
import com.global.team.library.utils.common.Logger;
import com.global.team.library.utils.common.StartupTasks;
import com.global.team.library.utils.image.ImageInitializer;
import com.global.team.library.utils.service.BackgroundService;
import com.global.team.library.widget.CustomTitleBar;

public abstract class BasicApplication extends Application {
    private static BasicApplication application;

    @Override
    public void onCreate() {
        super.onCreate();
        Bootstrap.getInstance().init();
        Intent intent = new Intent(this, BackgroundService.class);
        startService(intent);
        StartupTasks.run();
        registerActivityListener();
        ImageInitializer.init(getChildApplication());
        CustomTitleBar.setDefaultTitle(DeviceUtils.getAppName(getChildApplication()));
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The singleton is set before anything else, so getInstance returns this object from the
        // earliest callback onward, including in every activity's onCreate.
        application=this;
        super.attachBaseContext(base);

        // 注册Nuwa补丁模块
        try {
            Nuwa.init(base);

            String absolutePath = AppCacheDir.getInstance().getPatchFile().getAbsolutePath();
            Nuwa.loadPatch(base, absolutePath);
        } catch (Throwable e) {
            // Patch errors are printed and ignored, so MultiDex installation and startup continue
            // without the patch.
            e.printStackTrace();
        }

        MultiDex.install(this);
    }

    /**
     * Resumed, paused and save-state events are ignored; only create, start, stop and destroy
     * reach ActivityStack.
     */
    private void registerActivityListener() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
                Logger.log("registerActivityListener onActivityCreated:" + activity);
                ActivityStack.add(activity);
            }

            @Override public void onActivityStarted(Activity activity) {
                ActivityStack.onStarted(activity);
            }

            @Override public void onActivityResumed(Activity activity) {

            }

            @Override public void onActivityPaused(Activity activity) {

            }

            @Override public void onActivityStopped(Activity activity) {
                ActivityStack.onStopped(activity);
            }

            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override public void onActivityDestroyed(Activity activity) {
                Logger.log("registerActivityListener onActivityDestroyed:" + activity);
                ActivityStack.remove(activity);
            }
        });
    }
    public static BasicApplication getInstance() {
        return application;
    }

    public abstract int getBuildType();

    public abstract Application getChildApplication();

    /**
     * Returns false for every request unless a subclass overrides it.
     */
    public boolean onHttpSuccessProxy(final int requestId, Object result, String failureReason) {
        return false;
    }

}

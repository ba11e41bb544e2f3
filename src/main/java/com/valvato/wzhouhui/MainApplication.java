/*
 * Application class that stores itself in static fields in onCreate, then sets up preferences, the
 * crash handler, a launch counter and ImageLoader. Static helpers read the version name, version
 * code, channel meta-data and an underscore-joined package name from the PackageManager, each with
 * a default when the lookup throws. One instance holds app-wide state shared by screens: the
 * server configuration, store info, a login flag and a new-user bean. uncaughtException starts a
 * crash report, clears the session, finishes activities, waits five seconds and kills the process.
 */
package com.valvato.wzhouhui;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.global.team.library.base.BasicApplication;
import com.valvato.wzhouhui.manager.ActivityRegistry;
import com.valvato.wzhouhui.model.home.bean.BeanServInfo;
import com.valvato.wzhouhui.suppot.SessionManager;
import com.valvato.wzhouhui.support.prefs.AppPrefs;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 领域BaseApplication类,主要负责管理application context 和 存储Android相关的对象的单例模式
 */
public class MainApplication extends BasicApplication implements Thread.UncaughtExceptionHandler {

    /**
     * Set to true on every onCreate; getBuildType reports it as 1, or 0 when false.
     */
    public static boolean isDebugMode;

    /**
     * 网络请求采用异步非阻塞的方式
     */
    private static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();


    /**
     * 后台任务的queue，用于在线程中执行后台任务
     */
    private static ExecutorService backgroundExecutor = Executors
            .newSingleThreadExecutor();

    private static MainApplication context;

    private static MainApplication instance;

    public static Map<String, Long> map;

    @Override
    public void onCreate() {
        super.onCreate();
        // getContext and getInstance return null until this runs, and both then return the same
        // object.
        context = this;
        instance = this;
        com.valvato.wzhouhui.logic.storage.AppPreferences.init(this);
        com.valvato.wzhouhui.logic.util.CrashHandler.getInstance().install();
        isDebugMode = true;
        AppPrefs.countLaunch();

        // 初始化ImageLoader
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.empty_photo2)
                .showImageOnFail(R.drawable.empty_photo2).cacheInMemory(true)
                .cacheOnDisc(true).build();

        // The disk cache is limited to 50 MB and 1000 files.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .defaultDisplayImageOptions(options)
                .discCacheSize(50 * 1024 * 1024).discCacheFileCount(1000)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);

    }

    public static MainApplication getContext() {
        return context;
    }

    /** The new-user gift the server answered after the profile was completed. */
    private com.valvato.wzhouhui.model.mine.bean.NewUserBean newUserBean;

    public void setNewUserBean(com.valvato.wzhouhui.model.mine.bean.NewUserBean newUserBean) {
        this.newUserBean = newUserBean;
    }


    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public Application getChildApplication() {
        return this;
    }

    @Override
    public int getBuildType() {
        return isDebugMode ? 1 : 0;
    }


    public static AsyncHttpClient getAsyncHttpClient() {
        return asyncHttpClient;
    }

    /**
     * 获取app versionname
     *
     * @return 版本名称
     */
    public static String getAPPVersionName() {
        String versionName = "1.0";
        try {
            // Falls back to "1.0" when the package lookup throws.
            versionName = MainApplication.getContext().getPackageManager()
                    .getPackageInfo(MainApplication.getContext().getPackageName(), 0x00004000).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return versionName;
    }

    /**
     * 获取app versionname
     *
     * @return 版本名称
     */
    public static String getVersionName() {
        // Always returns the constant without reading package info.
        String versionName = "1.0";

        return versionName;
    }

    /**
     * 获取app version code
     *
     * @return code
     */
    public static int getVersionCode() {
        int versionCode = 1;
        try {
            versionCode = MainApplication.getContext().getPackageManager()
                    .getPackageInfo(MainApplication.getContext().getPackageName(), 0x00004000).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return versionCode;
    }

    /**
     * @return the channel code
     */
    public static String getChannelCode() {
        String mChannel = "portal";
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // The "portal" default is kept only when the lookup throws; otherwise the meta-data
            // value is returned, which is null if the key is absent.
            mChannel = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return mChannel;
    }
    private static String appName;

    public static String getAppName() {
        // Computed once and cached. The package name has its dots replaced, so "a.b.c" becomes
        // "a_b_c"; the fixed fallback name is kept when the lookup fails or the name is empty.
        if (TextUtils.isEmpty(appName)) {
            appName = "com_forlong401_log";
            try {
                PackageManager packageManager = MainApplication.getContext().getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(MainApplication.getContext().getPackageName(), 0x00004000);
                String packName = packageInfo.packageName;
                if (!TextUtils.isEmpty(packName)) {
                    appName = packName.replaceAll("\\.", "_");
                }
            } catch (PackageManager.NameNotFoundException e) {

            }
        }

        return appName;
    }

    /**
     * 启动时从服务器加载的配置信息
     */
    private BeanServInfo beanServInfo;

    public BeanServInfo getBeanServInfo() {
        return beanServInfo;
    }

    public void setBeanServInfo(BeanServInfo beanServInfo) {
        this.beanServInfo = beanServInfo;
    }

    /** Where the store section delivers to (location fix, chosen address, region tree). */
    private final com.valvato.wzhouhui.model.store.data.StoreInfo storeInfo = new com.valvato.wzhouhui.model.store.data.StoreInfo();

    public com.valvato.wzhouhui.model.store.data.StoreInfo getStoreInfo() {
        return storeInfo;
    }

    /**
     * Held only in memory, so it reads false again after the process restarts.
     */
    private boolean isLogin = false;
    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public boolean isLogin() {
        return isLogin;
    }


    /**
     * 后台任务的线程处理
     */
    public void doBackTask(Runnable task) {
        backgroundExecutor.execute(task);
    }

    /**
     * 退出app
     */
    public void quitApp(boolean isLockScreen) {
        // The session is cleared before every activity in the registry is finished.
        SessionManager.getInstance().clear();
        ActivityRegistry.getInstance().finishAll();
    }

    /**
     * 捕获系统异常信息
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // When handleException declines, the exception goes to the thread's default handler
        // instead of ending the process here.
        if (!handleException(ex)) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(thread, ex);

        } else {
            try {
                // The crash report thread started in handleException gets five seconds before the
                // process is killed; an interruption cuts the wait short.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }

    private boolean handleException(Throwable ex) {
        // Returns false only for a non-null exception with a null localized message. A null
        // exception returns true without reporting, so the caller still waits and kills the
        // process.
        if(ex != null){
            if (ex.getLocalizedMessage() == null) {
                return false;
            }
            new CrashReportThread(this).start();
            getInstance().quitApp(false);
        }
        return true;
    }

}

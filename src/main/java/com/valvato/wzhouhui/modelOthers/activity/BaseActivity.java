/*
 * Base screen for the app's activities. onCreate registers the activity in ActivityStack, caches
 * the uid and runs a template whose hooks subclasses override. If super.onCreate throws, or the
 * screen comes back with saved state, ActivityStack.finishAll is called and the app restarts at
 * SplashActivity. Subclasses that override the lifecycle methods must call super, since these keep
 * uid current and pair every addActivity with a removeActivity.
 */
package com.valvato.wzhouhui.modelOthers.activity;

import android.support.v4.app.FragmentActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.valvato.wzhouhui.activity.SplashActivity;
import com.valvato.wzhouhui.logic.storage.AppPreferences;
import com.valvato.wzhouhui.logic.util.ActivityStack;
import com.valvato.wzhouhui.logic.util.CommonUtils;
import com.valvato.wzhouhui.logic.util.DebugLog;
import com.valvato.wzhouhui.logic.widget.ProgressHelper;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.umeng.socialize.UMShareAPI;

/**
 * @Description: 基础Activity， 可以做一些通用功能
 */
public abstract class BaseActivity extends FragmentActivity {
    protected Context context;
    /**
     * Stays "0" while nobody is logged in; onResume rewrites it each time the screen returns.
     */
    protected String uid = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A failing super.onCreate ends creation here: none of the setup below runs, and the app
        // restarts instead.
        try {
            super.onCreate(savedInstanceState);
        } catch (Throwable t) {
            t.printStackTrace();
            restartApp();
            return;
        }

        context = this;
        if (LoginManager.getInstance().isLoggedIn()) {
            uid = AppPreferences.getUid();
        }
        ActivityStack.addActivity(this);
        DebugLog.logValue("ActivityName_savedInstanceState IS NULL？" + getLocalClassName() + " " + (savedInstanceState == null));
        // A non-null bundle means the system recreated this screen, so the app restarts from the
        // splash screen; the rest of onCreate still runs for this instance.
        if (savedInstanceState != null) {
            restartApp();
        }
        // The screen's layout is set, then its intent data read, then its views set up (screens name
        // these steps initData or readIntentExtras, initView or initViews).
        if (isImmersiveMode()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        int layoutId = getLayoutId();
        // 0 skips setContentView, so the subclass must set its content itself.
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        initData();
        readIntentExtras();
        initView();
        initViews();
    }

    /** True for screens drawn over the whole window, status bar included (the start ad, the guide). */
    public boolean isImmersiveMode() {
        return false;
    }

    /** The screen's layout; 0 when the screen sets its own content. */
    protected int getLayoutId() {
        return 0;
    }

    protected void initData() {
    }

    protected void initView() {
    }

    protected void readIntentExtras() {
    }

    protected void initViews() {
    }

    private void restartApp() {
        ActivityStack.finishAll();
        Intent intent = new Intent(this, SplashActivity.class);
        // NEW_TASK with CLEAR_TASK starts the splash screen in a fresh task and drops whatever the
        // old task held.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (LoginManager.getInstance().isLoggedIn()) {
            uid = AppPreferences.getUid();
        } else {
            uid = "0";
        }
    }

    @Override
    protected void onPause() {
        // Each time the screen leaves the foreground, the soft keyboard is hidden and image caches
        // are evicted.
        CommonUtils.hideKeyboard(this, new View(this));
        CommonUtils.evictImageCaches();
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ProgressHelper is static, so a dialog left showing by this screen is closed when the
        // screen is destroyed.
        ProgressHelper.dismiss();
        ActivityStack.removeActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to UMShareAPI so that Umeng's share and authorisation flows
        // get their callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Lighter twin of BaseActivity for fragment hosts. It keeps the same ActivityStack registration,
 * the uid refresh and the restart on failure or on restore. It has no layout or init hooks, does
 * not evict image caches on pause and does not pass results to UMShareAPI. Its SplashActivity
 * comes from com.valvato.wzhouhui, not from the activity package that BaseActivity uses.
 */
package com.valvato.wzhouhui.modelOthers.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.valvato.wzhouhui.SplashActivity;
import com.valvato.wzhouhui.logic.storage.AppPreferences;
import com.valvato.wzhouhui.logic.util.ActivityStack;
import com.valvato.wzhouhui.logic.util.CommonUtils;
import com.valvato.wzhouhui.logic.util.DebugLog;
import com.valvato.wzhouhui.logic.widget.ProgressHelper;
import com.valvato.wzhouhui.modelPersonal.LoginManager;

public abstract class BaseFragmentActivity extends FragmentActivity {
    protected Context context;
    /**
     * "0" until a logged-in uid is read; onResume resets it to "0" after logout.
     */
    protected String uid = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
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
        // A restored instance sends the app back to the splash screen, after this activity has
        // already been registered in ActivityStack.
        if (savedInstanceState != null) {
            restartApp();
        }
    }

    private void restartApp() {
        ActivityStack.finishAll();
        Intent intent = new Intent(this, SplashActivity.class);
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
        CommonUtils.hideKeyboard(this, new View(this));
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any static progress dialog and unregisters the activity, matching the
        // addActivity in onCreate.
        ProgressHelper.dismiss();
        ActivityStack.removeActivity(this);
    }
}

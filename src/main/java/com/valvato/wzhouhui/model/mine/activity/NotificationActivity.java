/*
 * Opens the online consultation page after checking the network and the login state. When initView
 * runs, checkLoginAndNetwork checks the network first and then the login state. If both pass, the
 * activity records a tracking event, starts ServiceWebViewActivity in a new task and finishes
 * itself. Otherwise it shows a network toast or opens LoginActivity, and it stays open. The
 * lifecycle overrides report create, resume, start and stop events to the NBS agent around the
 * calls to super.
 */
package com.valvato.wzhouhui.model.mine.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.jiajixin.nuwa.Hack;

import com.global.team.library.widget.ToastUtil;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.support.network.PageTracker;
import com.valvato.wzhouhui.activity.LoginActivity;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.tendcloud.appcpa.TalkingDataAppCpa;

/**
 * 消息推送
 */
@NBSInstrumented
public class NotificationActivity extends BaseActivity implements TraceFieldInterface {
    /**
     * Page name passed to PageTracker together with the event label.
     */
    private final String pageTitle = "通知推送";

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // The web view opens only when both checks pass; on failure the helper has already shown a
        // toast or started login.
        if (checkLoginAndNetwork()) {
            PageTracker.trackEvent(this, pageTitle, "在线咨询");
            TalkingDataAppCpa.onCustEvent4();
            Intent intent = new Intent(this, ServiceWebViewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // Finishing here means the user does not come back to an empty screen when leaving the
            // web view.
            finish();
        }
    }

    /**
     * 判断登陆和网络状态
     *
     * @return 若均通过，return true, 否则return false
     */
    private boolean checkLoginAndNetwork() {
        boolean toLogin = true;
        // The network is checked before login, so an offline user gets only the toast and is never
        // sent to the login screen.
        if (!AppUtils.isNetworkAvailable(this)) {
            toLogin = false;
            ToastUtil.show(this, R.string.check_network);
            return toLogin;
        }
        LoginManager loginManager = LoginManager.getInstance();
        toLogin = loginManager.isLoggedIn();
        // Starts LoginActivity when the user is not logged in. The false result stops initView
        // from opening the web view, and this activity is not finished.
        if (!toLogin) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
        }
        return toLogin;
    }

    static void _yong_ge_inject() {
        System.out.println(Hack.class);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        NBSTraceEngine.startTracing(getClass().getName());
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        NBSEventTraceEngine.onPostCreateEvent(getClass().getName());
        super.onPostCreate(bundle);
    }

    @Override
    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(getClass().getName());
        super.onPostResume();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}

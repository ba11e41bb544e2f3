/*
 * Login screen with a two-page ViewPager, plus WeChat and QQ buttons. The right-hand title text
 * toggles between pages 0 and 1, and onPageSelected rewrites both title texts to match the page
 * now shown. In onResume the activity registers itself with LoginManager as its LoginListener.
 * Results come back through onLoginSuccess, onNeedRegister, onNeedBindMobile and onLoginFailed,
 * and each of them first dismisses the loading dialog. The QQ flow returns through
 * onActivityResult with request code 11101, where the result is handed to
 * Tencent.handleResultData.
 */
package com.valvato.wzhouhui.model.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.global.team.library.utils.common.Logger;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.ToastUtil;
import com.global.team.library.widget.LoadingDialog;
import com.valvato.wzhouhui.BaseActivity;
import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.mine.adapter.LoginPagerAdapter;
import com.valvato.wzhouhui.model.mine.adapter.holder.LoginPageHolder;
import com.valvato.wzhouhui.model.mine.manager.LoginManager;
import com.valvato.wzhouhui.model.mine.manager.LoginListener;
import com.valvato.wzhouhui.support.network.ActivityTracker;
import com.valvato.wzhouhui.support.network.PageTracker;
import com.valvato.wzhouhui.support.user.UserSession;
import com.valvato.wzhouhui.wxapi.WeChatLogin;
import com.valvato.wzhouhui.wxapi.QqLogin;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.tencent.tauth.Tencent;

/**
 * 帳戶登入頁面
 */
@NBSInstrumented
public class LoginActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, LoginListener,
        TraceFieldInterface {

    private com.global.team.library.widget.CustomTitleBar titleBar;
    private ViewPager viewPager;
    private LoginPagerAdapter pagerAdapter;
    private TextView wechatLoginText;
    private TextView qqLoginText;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_login;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // Makes the window fill the screen in both dimensions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        titleBar = (CustomTitleBar) findViewById(R.id.headview);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        wechatLoginText=(TextView)findViewById(R.id.txt_wechat_login);
        qqLoginText=(TextView)findViewById(R.id.txt_qq_login);
        titleBar.setLeftImageResource(R.drawable.ic_close);
        titleBar.setTextCenter(R.string.account_login);
        titleBar.setTextRight(R.string.mms_login);
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        titleBar.setOnClickRightTextListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Only positions 0 and 1 are handled: each switches to the other page, and any
                // other position does nothing.
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        switchTab(1);
                        break;
                    case 1:
                        switchTab(0);
                        break;
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        pagerAdapter = new LoginPagerAdapter(this);
        // The page listener is added before the adapter is set; onPageSelected then keeps the
        // titles in step with the page.
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onPageStart(this, "登录");
        // Closes any loading dialog still open when the screen comes back, for example one shown
        // in onClick before a WeChat or QQ login.
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
        LoginManager.getInstance().register((LoginListener) this);//把登录页面注册成为需要登录操作的监听对象
    }


    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onPageEnd(this, "登录");
    }

    /**
     * Scrolls to the page with animation; the title texts change in onPageSelected, not here.
     */
    public void switchTab(int position) {
        viewPager.setCurrentItem(position, true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        NBSEventTraceEngine.onPageSelectedEnter(position, this);
        // Page 0 shows the account login title and offers the other login mode on the right; page
        // 1 reverses them.
        switch (position) {
            case 0:
                titleBar.setTextCenter(R.string.account_login);
                titleBar.setTextRight(R.string.mms_login);
                break;
            case 1:
                titleBar.setTextCenter(R.string.mms_quick_login);
                titleBar.setTextRight(R.string.account_login);
                break;
        }
        NBSEventTraceEngine.onPageSelectedExit();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public void onLoginSuccess(String message) {
        ActivityTracker.notifyLogin();
        MainActivity mainActivity = ActivityTracker.getMainActivity();
        // The main activity may be absent from the tracker; the refresh runs only when its current
        // tab index is 3.
        if (mainActivity!=null&&mainActivity.getCurrentTab() == 3) {
            mainActivity.getCurrentFragment().refreshUser(UserSession.getUserInfo());
        }
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
        setResult(888);
        if (!TextUtils.isEmpty(message)) {
            ToastUtil.show(this, message);
        }
        finish();
    }

    @Override
    public void onNeedRegister(String tel, String token) {

        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
        Intent intent = new Intent(this, RegSetPwdActivity.class);
        intent.putExtra("tel", tel);
        intent.putExtra("code", pagerAdapter.getVerifyCode());
        intent.putExtra("token", token);
        startActivity(intent);
    }

    @Override
    public void onNeedBindMobile(String nickname, String head_img, String auth_from, String third_login_id) {
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
        Intent intent = new Intent(this, BindMobileActivity.class);
        intent.putExtra("nickname", nickname);
        intent.putExtra("avatar", head_img);
        intent.putExtra("auth_from", auth_from);
        intent.putExtra("third_login_id", third_login_id);
        startActivity(intent);
    }



    @Override
    public void onLoginFailed(String message) {
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
        ToastUtil.show(getApplicationContext(), "" + message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pager adapter's page holder may be null, so it is cleaned up only if one exists;
        // this runs after super.onDestroy().
        LoginPageHolder holder = pagerAdapter.getPageHolder();
        if (holder != null) {
            holder.onDestroy();
        }

    }

    private void initListeners() {

        wechatLoginText.setOnClickListener(this);
        qqLoginText.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.txt_wechat_login:
                // The dialog stays open until a LoginListener callback or the next onResume
                // dismisses it.
                LoadingDialog.show(this, R.string.loading, true);
                WeChatLogin.getInstance(this).login();
                break;
            case R.id.txt_qq_login:
                LoadingDialog.show(this, R.string.loading, true);
                QqLogin.getInstance(this).login();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every result is logged, but only the QQ request code is acted on.
        Logger.log("login_debug","onActivityResult error code  "+resultCode);
        // 11101: request code of the QQ login
        if (requestCode == 11101) {

            // On OK, Tencent parses the returned intent and reports to QqLogin's listener. On
            // cancel, a failure is reported through LoginManager, the manager this activity
            // registers with in onResume. Any other result code for this request is ignored.
            if (resultCode ==Activity.RESULT_OK) {
                Logger.log("login_debug","Tencent.handleResultData");
                Tencent.handleResultData(intent, QqLogin.getInstance(this).getUiListener());
            }else if(resultCode==Activity.RESULT_CANCELED){
                LoginManager.getInstance().notifyLoginFailed(getString(R.string.loginfailed));
            }
        }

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

/*
 * Shows the launch screen with the app version, starts crash reporting and push, then requests
 * server info as request type 1 and needs both API domains in the reply before it goes on. On
 * success the domains are stored in ApiUrls and a delayed Handler message keeps the screen up for
 * at least two seconds from when the request was sent. That message opens the guide on first
 * launch or the main screen otherwise, then finishes this activity. A failed request, or a reply
 * missing either domain, shows a non-cancelable retry-or-quit dialog, and retrying restarts the
 * timing.
 */
package com.valvato.wzhouhui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.crashlytics.android.Crashlytics;
import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.logic.api.ApiUrls;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.DialogUtils;
import com.valvato.wzhouhui.logic.util.HttpRequest;
import com.valvato.wzhouhui.model.home.activity.GuideViewpageActivity;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.umeng.analytics.MobclickAgent;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * App启动页
 */
public class SplashActivity extends BaseActivity implements HttpRequest.RequestCallback {
    /**
     * Set each time the server-info request is sent; onServerInfo subtracts it from the reply time
     * to work out how much longer the splash must stay.
     */
    private long startTime;
    private boolean firstUse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        TextView tv = (TextView) findViewById(R.id.vername_welcome);
        PackageManager packageManager = getApplicationContext().getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_CONFIGURATIONS);
            String version = packageInfo.versionName;
            // The label becomes the package's versionName prefixed with V; if the package lookup
            // fails, the label keeps its layout text.
            tv.setText("V" + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Fabric.with(this, new Crashlytics()); // Fabric初始化

        PushManager.startWork(this, 0, "YOUR_BAIDU_PUSH_API_KEY"); // 百度推送启动
        requestServerInfo();

        TalkingDataAppCpa.onCustEvent1();
        // The first custom event is sent on every launch; the second only when the stored sex
        // value is exactly 2.
        int sex = com.valvato.wzhouhui.logic.data.AddressStorage.getSex(this);
        if(sex == 2){
            TalkingDataAppCpa.onCustEvent2();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this.getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this.getApplicationContext());
    }

    // 请求服务器地址
    private void requestServerInfo() {
        startTime = System.currentTimeMillis();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", AppUtils.getUid(this));
        HttpRequest.request(1, ApiUrls.serverUrl, "server.info", params, this);
    }

    @Override
    public void onServerInfo(int requestType, String jsonResult) {
        switch (requestType) {
            case 1:
                String old = null;
                String news = null;
                try {
                    JSONObject jsonObject = new JSONObject(jsonResult);
                    JSONObject data = jsonObject.optJSONObject("data");
                    // A missing data or apiDomain object throws a NullPointerException here, which
                    // the catch below swallows, so old and news stay null and the retry dialog
                    // follows; msgRequestRate falls back to 10 when absent and is stored as a
                    // string.
                    int rate = data.optInt("msgRequestRate", 10);
                    LoginManager.getInstance().setMsgRequestRate(String.valueOf(rate));
                    JSONObject apiDomain = data.optJSONObject("apiDomain");
                    old = apiDomain.optString("old");
                    news = apiDomain.optString("new");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // optString gives an empty value for a missing key, so a reply missing either
                // domain ends here just like a parse failure.
                if (TextUtils.isEmpty(old) || TextUtils.isEmpty(news)) {
                    showRetryDialog();
                    return;
                }

                ApiUrls.oldDomain = old;
                ApiUrls.newDomain = news;
                ApiUrls.update();

                long endTime = System.currentTimeMillis();
                long spend = endTime - startTime;
                // Pads the wait so the splash lasts two seconds in all: a reply after 600 ms gives
                // a 1400 ms delay, while one after 2500 ms gives 0 and opens the next screen at
                // once.
                long delay = (spend < 2000) ? (2000 - spend) : 0;
                handler.sendEmptyMessageDelayed(0, delay);
                break;
        }
    }

    /**
     * Whatever message it receives opens the next screen; in this class only onServerInfo posts to
     * it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            SplashActivity.this.openNextScreen();
        }
    };

    @Override
    public void onRequestFailed(int requestType, String msg) {
        switch (requestType) {
            case 1:
                showRetryDialog();
                break;

        }
    }

    @Override
    public void onRequestFinished(int requestType) {

    }

    // BaseActivity's hooks and the request callback's steps share these names; the callback's
    // steps go on to onServerInfo, onRequestFailed and onRequestFinished.
    @Override
    public void onRequestSuccess(int requestType, String response) {
        onResponse(requestType, response);
    }

    @Override
    public void onRequestFailure(int requestType, String error) {
        onRequestFailed(requestType, error);
    }

    @Override
    public void onRequestFinish(int requestType) {
        onRequestFinished(requestType);
    }

    //弹出重新请求的弹窗
    private void showRetryDialog() {
        // The dialog is skipped while the activity is finishing, so none is attached to a closing
        // window.
        if (!this.isFinishing()) {
            // Cancelable is turned off on the returned dialog, so back or an outside tap can't
            // dismiss it and the user must choose retry or quit.
            DialogUtils.showDialog(this, null, getString(R.string.index_faild),
                    getString(R.string.dialog_retry), null, getString(R.string.dialog_quit),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retrying sends the request again, which also resets startTime, so
                            // the two-second minimum counts from the new attempt.
                            requestServerInfo();
                        }
                    }, null, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 退出程序
                            AppUtils.exitApp();
                        }
                    }).setCancelable(false);
        }
    }

    // 页面跳转
    private void openNextScreen(){
        SharedPreferences sharedPreferences = getSharedPreferences("isFirstUse", Context.MODE_PRIVATE);
        // An absent key reads as true, so a fresh install sees the guide; the flag is cleared with
        // commit, which writes synchronously, before the guide starts.
        firstUse = sharedPreferences.getBoolean("isFirstUse", true);
        if(firstUse){
            SharedPreferences.Editor edit = sharedPreferences.edit();//编辑要存储的数据
            edit.putBoolean("isFirstUse", false);
            edit.commit();
            Intent intent = new Intent(SplashActivity.this, GuideViewpageActivity.class);  // 引导页
            startActivity(intent);
        }else{
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
        }
        // Finishing takes the splash off the back stack, so pressing back on the next screen does
        // not return here.
        finish();
    }
}

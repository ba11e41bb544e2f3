/*
 * Verifies a phone number by SMS code and, on success, opens ForgotPwdAlterActivity so the user
 * can set a new password. The Intent extra "type" picks the forgot-password (0) or change-password
 * (1) title and SMS type. requestSmsCode sends request flag 1 ("message.send") and submitLogin
 * sends flag 2 ("user.login"), and onResponse and onError branch on those flags. PhoneCodeTimer
 * drives the get-code button's countdown and writes the remaining milliseconds to UserSession
 * under one key. initTitleAndInputs reads that key to resume a countdown, and cancelCountDown
 * resets it to the full 120000 ms.
 */
package com.valvato.wzhouhui.model.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jiajixin.nuwa.Hack;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.LoadingDialog;
import com.global.team.library.widget.ToastUtil;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelPersonal.bean.LoginBackBean;
import com.valvato.wzhouhui.support.user.UserSession;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.support.network.PageTracker;
import com.google.gson.Gson;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 忘记密码
 */
@NBSInstrumented
public class ForgotPwdActivity extends BaseActivity implements View.OnClickListener, ResponseCallback,TraceFieldInterface {
    private CustomTitleBar titleBar;
    private EditText phoneEdit; // 手机号码
    private EditText codeEdit; // 验证码

    private Button getCodeButton; // 获取手机验证码
    private Button nextButton;

    /**
     * Replaced by a new timer each time a countdown is set up; cancelCountDown stops whichever
     * instance is current.
     */
    private PhoneCodeTimer countDownTimer; // 获取验证码，定时器

    /**
     * 0 means forgot password and 1 means change password. Other values leave the title unset and
     * send no SMS "type" parameter.
     */
    private int type;
    private String phone;
    private final int forgotPwdType = 1;
    private final int alterPwdType = 2;
    // 验证码倒计时时长（毫秒）
    private int countdownMillis = 120000;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_forgotpwd;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // Runs before the saved remaining time is read in initTitleAndInputs. It stops any timer
        // this instance holds and writes the full 120000 ms back under the shared key.
        cancelCountDown();// 取消进行中的。
        initTitleAndInputs();
        bindClickListeners();
    }

    /**
     * 初始化表头/手机号、验证码输入框/倒计时文字更新
     */
    private void initTitleAndInputs() {
        // activity类型、电话号码
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("type", 0);
            phone = intent.getStringExtra("phone");
        }

        titleBar = (CustomTitleBar) findViewById(R.id.headview);
        titleBar.setLeftImageResource(R.drawable.ic_close);
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                ForgotPwdActivity.this.finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        if (type == 0) {
            titleBar.setTextCenter(R.string.forgot_pwd);
        } else if (type == 1) {
            titleBar.setTextCenter(R.string.alter_pwd);
        }

        phoneEdit = (EditText) findViewById(R.id.edit_mobile);
        // Prefills the number passed by the caller; when the extra is missing, phone stays null.
        phoneEdit.setText(phone);

        codeEdit = (EditText) findViewById(R.id.edit_code);

        getCodeButton = (Button) findViewById(R.id.btn_get_phone_code);
        nextButton = (Button) findViewById(R.id.btn_next);

        // The default of countdownMillis makes an absent key read the same as a finished
        // countdown.
        long millisUntilFinished = UserSession.getLong("millisUntilFinished_forgotpwdactivity", countdownMillis);
        // 如果距离上次发送短信没到2分钟，把按钮置为倒计时状态
        if (millisUntilFinished < countdownMillis) {
            getCodeButton.setClickable(false);
            getCodeButton.setText((millisUntilFinished/1000)+"秒");
            countDownTimer = new PhoneCodeTimer(millisUntilFinished,1000);
            countDownTimer.start();
        } else {
            countDownTimer = new PhoneCodeTimer(countdownMillis, 1000);
        }
    }

    private void bindClickListeners() {
        getCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            // Only the forgot-password flow logs the analytics event; both flows then submit the
            // code.
            case R.id.btn_next:
                if (type == 0) {// 忘记密码
                    PageTracker.onEvent(this, "忘记密码1页面", "下一步");
                }
                // 登陆请求
                submitLogin();
                break;
            case R.id.btn_get_phone_code:
                requestSmsCode();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    // 获取验证码请求
    private void requestSmsCode() {
        // 判断号码输入
        String input = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(input)) {
            ToastUtil.show(this, R.string.input_tel);
            phoneEdit.requestFocus();
        } else if (!AppUtils.isMobileNumber(input)) {
            ToastUtil.show(this, R.string.input_realtel);
            phoneEdit.requestFocus();
        } else {
            LoadingDialog.show(this, R.string.loading, true);
            HashMap<String, Object> params = new HashMap<String, Object>();
            // Maps the screen type to the server's SMS type: 0 sends "2" and 1 sends "4".
            if (type == 0) {
                params.put("type", "2");
            } else if (type == 1) {
                params.put("type", "4");
            }
            params.put("phone", input);
            ApiClient.request(1, "message.send", params, this);

            // The button stays disabled and dimmed from here on. PhoneCodeTimer.onFinish or a
            // failed request re-enables it.
            getCodeButton.setText(getResources().getString(R.string.getting));
            getCodeButton.setEnabled(false);
            getCodeButton.setAlpha(0.5f);
        }
    }

    // 提交登录
    private void submitLogin() {
        String input = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(input)) {
            ToastUtil.show(this, R.string.input_tel);
            phoneEdit.requestFocus();
        } else if (!AppUtils.isMobileNumber(input)) {
            ToastUtil.show(this, R.string.input_realtel);
            phoneEdit.requestFocus();
        } else if (TextUtils.isEmpty(code)) {
            ToastUtil.show(this, R.string.input_yzm);
            codeEdit.requestFocus();
        } else {
            // The SMS code is sent both as phoneCode and as password, with login_type "1". The
            // server's answer decides whether the code was accepted.
            LoadingDialog.show(context, R.string.loading, true);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("phone", input);
            params.put("login_type","1");
            params.put("phoneCode", code);
            params.put("password", code);
            params.put("loginFrom", "4");
            params.put("app_device",AppUtils.getDeviceInfo(context));
            ApiClient.request(2, "user.login", params, this);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops further ticks from updating the button after destruction. It also
        // resets the stored remaining time, so the next instance starts with no countdown pending.
        super.onDestroy();
        cancelCountDown();// 取消倒计时
    }

    // 取消倒计时，并重置保存的剩余时间
    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        UserSession.putLong("millisUntilFinished_forgotpwdactivity", countdownMillis);
    }

    @Override
    public void onError(int flag, Object obj) {
        ToastUtil.show(this, R.string.nodatafound);
        // Only a failed SMS request restores the button; a failed login just shows the toast.
        if (flag == 1) {// 获取验证码失败，恢复按钮
            getCodeButton.setText(getResources().getString(R.string.regetting));
            getCodeButton.setEnabled(true);
            getCodeButton.setAlpha(1.0f);
        }
    }

    @Override
    public void onResponse(int flag, Object obj, String response) {
        switch (flag) {
            case 1: {// 获取验证码
                // This default survives only if parsing throws. A parsed response without "msg"
                // yields an empty string from optString.
                String msg = getString(R.string.suc_send);
                try {
                    JSONObject object = NBSJSONObjectInstrumentation.init(response);
                    msg = object.optString("msg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ToastUtil.show(context, msg);
                // Each successful SMS response starts a new full 120-second countdown, whatever
                // the server's message says.
                countDownTimer = new PhoneCodeTimer(countdownMillis, 1000);
                countDownTimer.start();
                break;
            }
            case 2: {// 登录
                String uid = null;
                String msg = null;
                try {
                    JSONObject object = NBSJSONObjectInstrumentation.init(response);
                    int code = object.optInt("code");
                    msg = object.optString("msg");
                    if (code == 0) {
                        // "data" holds nested JSON that is parsed again here. "success" must be
                        // "1" for the user object to be read, and a non-numeric value throws into
                        // the catch.
                        JSONObject dataObj = NBSJSONObjectInstrumentation.init(object.optString("data"));
                        int success = Integer.parseInt(dataObj.optString("success"));
                        if (success == 1) {
                            String userObj = dataObj.optString("user");
                            // The token is saved before the user object is mapped, so it is stored
                            // even if Gson mapping then fails and uid stays null.
                            UserSession.saveToken(dataObj.optJSONObject("user").optString("token"));
                            Gson gson = new Gson();
                            LoginBackBean loginModel = NBSGsonInstrumentation.fromJson(gson, userObj, LoginBackBean.class);
                            uid = loginModel.getUserId();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // uid stays null on every failure path, which routes here. msg falls back to the
                // generic no-data text when the server gave none.
                if (TextUtils.isEmpty(uid)) {// 登录失败
                    ToastUtil.show(this, TextUtils.isEmpty(msg) ? getString(R.string.nodatafound) : msg);
                } else {
                    // This activity stays open underneath; the next screen receives the user id
                    // and the same type.
                    Intent intent = new Intent(this, ForgotPwdAlterActivity.class);
                    intent.putExtra("uid", uid);
                    intent.putExtra("type", type);
                    startActivity(intent);
                }
                break;
            }
        }
    }

    @Override
    public void onRequestFinished(int flag, Object obj) {
        // Closes the loading dialog opened by either request.
        LoadingDialog.dismiss();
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

    /**
     * Ticks once per second. Each tick disables and dims the button, shows the whole seconds left
     * and saves the remaining milliseconds. onFinish restores the button and stores the full
     * duration again.
     */
    class PhoneCodeTimer extends CountDownTimer {

        public PhoneCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getCodeButton.setText(getResources().getString(R.string.regetting));
            getCodeButton.setClickable(true);
            getCodeButton.setEnabled(true);
            getCodeButton.setAlpha(1.0f);
            UserSession.putLong("millisUntilFinished_forgotpwdactivity", countdownMillis);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setClickable(false);
            getCodeButton.setEnabled(false);
            getCodeButton.setAlpha(0.5f);
            // Integer division truncates, e.g. 119500 ms shows "119秒".
            getCodeButton.setText((millisUntilFinished / 1000) + "秒");
            UserSession.putLong("millisUntilFinished_forgotpwdactivity", millisUntilFinished);
        }

    }

}

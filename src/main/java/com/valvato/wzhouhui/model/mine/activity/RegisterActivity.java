/*
 * First registration screen: validates a phone number, requests an SMS code through
 * "message.send", and runs a 120-second resend countdown whose remaining time is written to
 * UserSession on each tick. Registering, WeChat login and QQ login all go through LoginManager,
 * and their outcome returns through the LoginListener methods. A finished login closes this screen
 * with result 888. The set-password callback opens RegSetPwdActivity with the phone, code and
 * token, and the bind-mobile callback opens BindMobileActivity with the account's profile fields.
 * The loading dialog shown before each action is dismissed in whichever callback arrives.
 */
package com.valvato.wzhouhui.model.mine.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.LoadingDialog;
import com.global.team.library.widget.ToastUtil;
import com.valvato.wzhouhui.BaseActivity;
import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.home.activity.WebViewActivity;
import com.valvato.wzhouhui.model.mine.manager.LoginListener;
import com.valvato.wzhouhui.model.mine.manager.LoginManager;
import com.valvato.wzhouhui.support.config.AppConfig;
import com.valvato.wzhouhui.support.user.UserSession;
import com.valvato.wzhouhui.support.network.ActivityTracker;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.support.network.PageTracker;
import com.valvato.wzhouhui.wxapi.QqLogin;
import com.valvato.wzhouhui.wxapi.WeChatLogin;
import com.tencent.tauth.Tencent;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 注册（第一步，输入手机号和验证码）
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, ResponseCallback, LoginListener {

    /**
     * Mode value handed to loginByCode as its last argument in doRegister.
     */
    private final int registerMode = 1; // 注册类型

    private CustomTitleBar titleBar;
    private TextView serviceAgreementView;
    private EditText mobileEdit;
    private EditText phoneCodeEdit;
    private Button getCodeButton;
    private Button registerButton;

    /**
     * Full countdown of 120000 ms (120 s); also the value written back to storage whenever no
     * countdown is running.
     */
    private int countDownMillis = 120000;
    private CodeCountDownTimer countDownTimer; // 验证码倒计时

    private TextView wechatLoginView; // 微信登录
    private TextView qqLoginView; // QQ登录

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_register;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // -1 is MATCH_PARENT, so the window fills the screen in both directions.
        getWindow().setLayout(-1, -1);
        // With no timer created yet, this only writes the full 120000 ms to the stored key, which
        // initViews reads right after.
        cancelCountDown();
        this.initViews();
        this.bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onPageStart(this, "注册");
        // addListener is called on every resume; results of loginByCode, WeChat and QQ login
        // arrive through the LoginListener methods below.
        LoginManager.getInstance().addListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onPageEnd(this, "注册");
    }

    private void initViews() {
        this.titleBar = (CustomTitleBar) this.findViewById(R.id.headview);
        this.titleBar.setLeftImageResource(R.drawable.ic_close);
        this.titleBar.setTextCenter(R.string.register);
        this.titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity.this.finish();
            }
        });
        this.serviceAgreementView = (TextView) this.findViewById(R.id.tv_service);
        this.mobileEdit = (EditText) this.findViewById(R.id.edit_mobile);
        this.phoneCodeEdit = (EditText) this.findViewById(R.id.edit_phone_code);
        this.getCodeButton = (Button) this.findViewById(R.id.btn_get_phone_code);

        this.registerButton = (Button) this.findViewById(R.id.btn_register);
        this.wechatLoginView = (TextView) this.findViewById(R.id.txt_wechat_login);
        this.qqLoginView = (TextView) this.findViewById(R.id.txt_qq_login);

        // 验证码倒计时
        long millisUntilFinished = UserSession.getLong("millisUntilFinished_registeractivity", countDownMillis);
        // A stored value below the full duration starts the button unclickable showing whole
        // seconds (45300 ms gives "45秒") and runs a timer from that remainder. Otherwise a
        // full-length timer is created but not started.
        if (millisUntilFinished < countDownMillis) {
            this.getCodeButton.setClickable(false);
            this.getCodeButton.setText(millisUntilFinished / 1000 + "秒");
            countDownTimer = new CodeCountDownTimer(millisUntilFinished, 1000);
            countDownTimer.start();
        } else {
            countDownTimer = new CodeCountDownTimer(countDownMillis, 1000);
        }
    }

    private void bindListeners() {
        this.getCodeButton.setOnClickListener(this);
        this.registerButton.setOnClickListener(this);
        this.serviceAgreementView.setOnClickListener(this);
        this.wechatLoginView.setOnClickListener(this);
        this.qqLoginView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_phone_code: // 获取验证码
                requestPhoneCode();
                break;

            case R.id.btn_register: // 注册
                doRegister();
                break;

            case R.id.tv_service: //跳转到文本类的网页
                Intent intent = new Intent(RegisterActivity.this, WebViewActivity.class);
                intent.putExtra("url", AppConfig.SERVICE_AGREEMENT_URL);
                intent.putExtra("title", "示例商城服务协议");
                startActivity(intent);
                break;

            case R.id.txt_wechat_login: //微信登录
                LoadingDialog.show(this, R.string.loading, true);
                WeChatLogin.getInstance(this).login();
                break;

            case R.id.txt_qq_login: //QQ登录
                LoadingDialog.show(this, R.string.loading, true);
                QqLogin.getInstance(this).login();
                break;
        }
    }

    /**
     * 注册
     */
    private void doRegister() {

        final String mobile = this.mobileEdit.getText().toString().trim();
        final String phoneCode = this.phoneCodeEdit.getText().toString().trim();

        // Checks run in order and stop at the first failure, focusing the field at fault: empty
        // phone, malformed phone, empty code, then a code that UserSession reports as expired.
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.show(context, R.string.input_tel);
            this.mobileEdit.requestFocus();
        } else if (!AppUtils.isValidPhone(mobile)) {
            ToastUtil.show(context, R.string.input_realtel);
            this.mobileEdit.requestFocus();
        } else if (TextUtils.isEmpty(phoneCode)) {
            ToastUtil.show(context, R.string.input_yzm);
            this.phoneCodeEdit.requestFocus();
        } else if (UserSession.isCodeExpired(phoneCode)) { // 判断验证码是否过期
            ToastUtil.show(context, R.string.codeoutofdate);
            this.phoneCodeEdit.requestFocus();
        } else {//进行登录操作
            AppUtils.hideKeyboard(RegisterActivity.this, phoneCodeEdit);
            LoadingDialog.show(context, R.string.loading, true);
            // The dialog stays up until one of the LoginListener callbacks dismisses it.
            LoginManager.getInstance().loginByCode(context, mobile, phoneCode, registerMode);
        }
    }

    /**
     * 请求验证码
     */
    private void requestPhoneCode() {
        final String mobileStr = this.mobileEdit.getText().toString().trim();

        if (TextUtils.isEmpty(mobileStr)) {
            ToastUtil.show(this, R.string.input_tel);
            this.mobileEdit.requestFocus();
            return;
        }

        if (!AppUtils.isValidPhone(mobileStr)) {
            ToastUtil.show(this, R.string.input_realtel);
            this.mobileEdit.requestFocus();
            return;
        }

        LoadingDialog.show(RegisterActivity.this, R.string.loading, true);
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Request type 1 here is the literal matched in onSuccess and onFailure.
        params.put("type", "0"); // 发送验证码的类型
        params.put("phone", mobileStr);
        ApiClient.request(1, "message.send", params, this);

        // The button stays disabled and dimmed until handleSendCodeResult or onFailure either
        // starts the countdown or restores it.
        getCodeButton.setText("正在获取");
        getCodeButton.setEnabled(false);
        getCodeButton.setAlpha(0.5f);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks from updating this activity's button after destroy, and resets the
        // stored remainder to the full duration.
        cancelCountDown();
    }

    private void cancelCountDown() {
        // 取消倒计时
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        UserSession.putLong("millisUntilFinished_registeractivity", countDownMillis);
    }

    class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            RegisterActivity.this.getCodeButton.setText(R.string.reget);
            RegisterActivity.this.getCodeButton.setClickable(true);
            RegisterActivity.this.getCodeButton.setEnabled(true);
            RegisterActivity.this.getCodeButton.setAlpha(1f);
            // Resetting to the full value means a later read of the key sees no countdown in
            // progress.
            UserSession.putLong("millisUntilFinished_registeractivity", countDownMillis);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            RegisterActivity.this.getCodeButton.setClickable(false);
            RegisterActivity.this.getCodeButton.setEnabled(false);
            RegisterActivity.this.getCodeButton.setAlpha(0.5f);
            // Integer division truncates the seconds shown, e.g. 119999 ms displays "119秒", while
            // the exact remainder is stored.
            RegisterActivity.this.getCodeButton.setText(millisUntilFinished / 1000 + "秒");
            UserSession.putLong("millisUntilFinished_registeractivity", millisUntilFinished);
        }
    }

    /**
     * 处理发送验证码的结果
     */
    private void handleSendCodeResult(String response) {
        // The suc_send default survives only if the response is not JSON; a JSON response without
        // "msg" yields an empty message.
        String msg = getString(R.string.suc_send);
        String data = "";
        try {
            JSONObject json = new JSONObject(response);
            msg = json.optString("msg", "");
            data = json.optString("data", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The code counts as sent when data parses as a long, e.g. "123456". Empty or non-numeric
        // data falls back to searching the raw response for "\"code\":0".
        boolean codeSent = true;
        try {
            long czm = Long.valueOf(data);
        } catch (Exception e) {
            codeSent = false;
            e.printStackTrace();
        }
        if (!codeSent)
            codeSent = response.contains("\"code\":0");

        ToastUtil.show(context, msg);

        if (codeSent) {
            // 验证码倒计时
            this.countDownTimer = new CodeCountDownTimer(countDownMillis, 1000);
            countDownTimer.start();
        } else {
            getCodeButton.setText(R.string.reget);
            getCodeButton.setEnabled(true);
            getCodeButton.setAlpha(1f);
        }
    }

    @Override
    public void onSuccess(int type, Object tag, String response) {
        switch (type) {

            case 1: // 发送验证码
                handleSendCodeResult(response);
                break;
        }
    }

    @Override
    public void onFailure(int type, Object tag) {
        ToastUtil.show(this, R.string.network_error);
        // Only the code request restores the button; other types just show the toast.
        if (type == 1) {
            getCodeButton.setText(R.string.reget);
            getCodeButton.setEnabled(true);
            getCodeButton.setAlpha(1f);
        }
    }

    @Override
    public void onComplete(int type, Object tag) {
        LoadingDialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ login returns here. RESULT_OK hands the data to Tencent along with the listener kept
        // by QqLogin, and resultCode 0 (RESULT_CANCELED) is reported as a login failure through
        // LoginManager.
        if (requestCode == com.tencent.connect.common.Constants.REQUEST_LOGIN) {
            if (resultCode == RESULT_OK) {
                Tencent.handleResultData(data, QqLogin.getInstance(this).getListener());
            } else if (resultCode == 0) { //取消登录了
                String failedTip = getString(R.string.loginfailed);
                LoginManager.getInstance().showLoginFailed(failedTip);
            }
        }
    }

    @Override
    public void onLoginSuccess(String tip) {
        ActivityTracker.resetMainTabs(); // 登录后重置底部选项卡的选中状态
        MainActivity mainActivity = ActivityTracker.getMainActivity();
        if (mainActivity != null && mainActivity.getCurrentTab() == 3) {
            mainActivity.getFragment().setUserId(UserSession.getUserId());
        }
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
        // Result code 888 is set before finish() so the screen that started this one receives it.
        setResult(888);

        if (!TextUtils.isEmpty(tip)) {
            ToastUtil.show(this, tip);
        }
        ActivityTracker.closeLoginPages();
        finish();
    }

    @Override
    public void openSetPwdActivity(String phone, String fbToken) {
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }

        Intent intent = new Intent(this, RegSetPwdActivity.class);
        intent.putExtra("tel", phone);
        // The code is read from the field untrimmed here, unlike in doRegister. The token arrives
        // as fbToken under the "token" extra that RegSetPwdActivity reads, and this screen stays
        // open beneath it.
        intent.putExtra("code", phoneCodeEdit.getText().toString());
        intent.putExtra("token", fbToken);
        startActivity(intent);
    }

    @Override
    public void openBindMobileActivity(String nickName, String avatar, String authFrom, String openId) {
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }

        Intent intent = new Intent(this, BindMobileActivity.class);
        intent.putExtra("nickname", nickName);
        intent.putExtra("avatar", avatar);
        intent.putExtra("auth_from", authFrom);
        intent.putExtra("third_login_id", openId);
        startActivity(intent);
    }

    @Override
    public void onLoginFailed(String msg) {
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
        ToastUtil.show(this.getApplicationContext(), msg);
    }
}

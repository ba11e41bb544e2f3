/*
 * Lets a user who signed in through a third-party account link that account to a mobile number. It
 * reads the third-party id, avatar and nickname from the launching intent, asks the server to text
 * a verification code, then submits the phone and code for validation. Both requests go through
 * ApiClient with this activity as the callback. The tag passed with each request (1 for sending, 2
 * for validating) routes the reply in onSuccess to the matching handler. A 120-second timer blocks
 * re-sending after a successful send, and a successful validation saves the response as login info
 * and closes the screen.
 */
package com.valvato.wzhouhui.model.mine.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.utils.image.CustomDraweeView;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.LoadingDialog;
import com.global.team.library.widget.ToastUtil;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 绑定微信和已有的账户
 */
@NBSInstrumented
public class BindMobileActivity extends BaseActivity implements View.OnClickListener, ResponseCallback, TraceFieldInterface {

    /**
     * Request tag for the send-code call; onSuccess and onError compare incoming tags against it,
     * so it must stay different from codeType.
     */
    private final int fixedType = 1;

    /**
     * Request tag for the validate call, which onSuccess routes to handleBindResult.
     */
    private final int codeType = 2;

    private CustomTitleBar titleBar;

    private CustomDraweeView avatarView;
    private EditText phoneInput;
    private EditText codeInput;
    private Button sendCodeButton;
    private Button bindButton;
    private TextView nicknameView;

    private boolean sendEnabled = true;

    /**
     * True from a successful send until the timer finishes; while it is set, onClick ignores taps
     * on the send button.
     */
    private boolean countingDown = false;

    private long lastSendTime;

    private String authFrom = "";

    private String pendingValue = "";

    /**
     * Phone text recorded when a code was sent successfully. It starts empty, and submitBinding
     * rejects any other number, so binding cannot go ahead until a send has succeeded.
     */
    private String sentPhone = "";

    /**
     * Required value: initView closes the screen when this is null or empty.
     */
    private String thirdLoginId = "";
    private String avatarUrl, nickname;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_bind_mobile;
    }

    @Override
    protected void initData() {
        // A missing extra makes getStringExtra return null, which replaces the empty-string
        // defaults above.
        if (null != getIntent()) {
            avatarUrl = getIntent().getStringExtra("avatar");
            nickname = getIntent().getStringExtra("nickname");
            authFrom = getIntent().getStringExtra("auth_from");
            thirdLoginId = getIntent().getStringExtra("third_login_id");
        }
    }

    @Override
    protected void initView() {
        // Without a third-party id there is nothing to bind, so the screen closes before any view
        // is looked up. Every later method relies on the views found in the else branch.
        if (TextUtils.isEmpty(thirdLoginId)) {
            finish();
        } else {
            titleBar = (CustomTitleBar) findViewById(R.id.view_title);
            titleBar.setTextCenter(getString(R.string.bind_account));
            titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    finish();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            avatarView = (CustomDraweeView) findViewById(R.id.dw_wechat_photo);
            nicknameView = (TextView) findViewById(R.id.txt_account_name);
            phoneInput = (EditText) findViewById(R.id.et_account);
            codeInput = (EditText) findViewById(R.id.et_code);
            sendCodeButton = (Button) findViewById(R.id.btn_get_code);
            bindButton = (Button) findViewById(R.id.btn_bind_and_login);
            bindInputListeners();
            showThirdPartyInfo();
        }
    }

    //第三方账号信息
    private void showThirdPartyInfo() {
        avatarView.setImageURI(avatarUrl);
        // The nickname is substituted into a format string resource.
        nicknameView.setText(String.format(getString(R.string.wechat_account_name), nickname));
        // The button starts disabled; only the text watchers below turn it on.
        bindButton.setEnabled(false);
    }

    private void bindInputListeners() {
        sendCodeButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both watchers apply the same rule from opposite sides. For example, with a phone
                // length of 11, typing the 11th digit enables the button only if the code field
                // already holds at least 3 non-blank characters. This side measures the phone text
                // without trimming it.
                bindButton.setEnabled(s.length() == getResources().getInteger(R.integer.phone_length) && codeInput.getText().toString().trim().length() > 2);
            }
        });
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the phone watcher, but here the code is measured untrimmed while the
                // phone text is trimmed.
                bindButton.setEnabled(s.length() > 2 && phoneInput.getText().toString().trim().length() == getResources().getInteger(R.integer.phone_length));
            }
        });
    }

    /**
     * 请求验证码
     */
    private void requestVerifyCode() {
        // Checks run in order: empty first, then the format check in AppUtils.isValidMobile. A
        // request is sent only for a phone that passes both.
        String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(this, R.string.emptytel);
            phoneInput.requestFocus();
        } else if (!AppUtils.isValidMobile(phone)) {
            ToastUtil.show(this, R.string.input_realtel);
            phoneInput.requestFocus();
        } else {
            // The button is disabled and dimmed before the request, so a second tap cannot send a
            // duplicate. handleSendCodeResult or onError re-enables it on failure.
            sendCodeButton.setText(getResources().getString(R.string.getting));
            sendCodeButton.setEnabled(false);
            sendCodeButton.setAlpha(0.5f);
            AppUtils.hideKeyboard(this, phoneInput);
            LoadingDialog.show(this, R.string.loading, true);
            HashMap<String, Object> params = new HashMap<>();
            params.put("phone", phone);
            params.put("type", "1");
            params.put("oauth_from", authFrom);
            // The reply arrives through onSuccess or onError, then onFinish, tagged with
            // fixedType.
            ApiClient.request(fixedType, "message.send", params, this);
        }
    }

    /**
     * 绑定手机验证码
     */
    private void submitBinding() {
        String phone = phoneInput.getText().toString().trim();

        // The code was texted to sentPhone, so a number edited after sending is rejected with the
        // invalid-phone message.
        if (!sentPhone.equals(phone)) {
            ToastUtil.show(this, R.string.input_realtel);
            phoneInput.requestFocus();
        } else {
            // Unlike the phone, the code is not trimmed before the empty check or before it is
            // sent.
            String code = codeInput.getText().toString();
            if (TextUtils.isEmpty(code)) {
                ToastUtil.show(this, R.string.error_code);
                codeInput.requestFocus();
            } else {
                LoadingDialog.show(this, R.string.loading, true);
                HashMap<String, Object> params = new HashMap<>();
                params.put("phone", phone);
                params.put("msgcode", code);
                params.put("type", "1");
                params.put("oauth_from", authFrom);
                params.put("third_login_id", thirdLoginId);
                // Tagged codeType so that onSuccess hands the reply to handleBindResult.
                ApiClient.request(codeType, "message.validate", params, this);
            }
        }
    }

    private void handleSendCodeResult(String response) {
        // Starts at -1 so that a reply which cannot be parsed falls into the failure branch below.
        int code = -1;
        String message = "";
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(response);
            code = json.optInt("code", -1);
            message = json.optString("msg");
            // Server code 0 means success. Only then does the cooldown start and the phone get
            // recorded for submitBinding.
            if (code == 0) {
                sendEnabled = true;
                lastSendTime = System.currentTimeMillis();
                countingDown = true;
                countDownTimer.start();
                sentPhone = phoneInput.getText().toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the try block, so parse failures are reported as well. The server's message
        // is shown when present, otherwise a generic failure text.
        if (code == 0) {
            ToastUtil.show(this, R.string.suc_send);
        } else {
            sendCodeButton.setText(R.string.regetting);
            sendCodeButton.setEnabled(true);
            ToastUtil.show(this, TextUtils.isEmpty(message) ? getString(R.string.requestfailed) : message);
        }
    }

    private void handleBindResult(String response){
        int code = -1;
        String message = "";
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(response);
            message = json.optString("msg");
            code = json.optInt("code", -1);
            if (code == 0) {
                // The full response string is handed to LoginManager, and then the activity
                // closes.
                LoginManager.getInstance().saveLoginInfo(response);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A nonzero or unparsed result keeps the screen open and shows the server message or a
        // generic failure text.
        if (code != 0) {
            ToastUtil.show(this, TextUtils.isEmpty(message) ? getString(R.string.requestfailed) : message);
        }
    }

    /**
     * Counts down two minutes in one-second ticks; for example, 95,000 ms remaining shows 95 in
     * the tip. The timer is created with the activity and started by handleSendCodeResult.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(120 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setText(String.format(getString(R.string.timer_count_tip), millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // Clearing the flag lets onClick call requestVerifyCode again.
            countingDown = false;
            sendCodeButton.setText(R.string.regetting);
            sendCodeButton.setEnabled(true);
        }
    };

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.btn_get_code:
                // During the cooldown a tap does nothing.
                if (!countingDown) {
                    requestVerifyCode();
                }
                break;
            case R.id.btn_bind_and_login:
                submitBinding();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void onSuccess(int requestTag, Object obj, String result) {
        // Replies that arrive after the activity has begun finishing are dropped, so no views of a
        // closing screen are touched.
        if (!isFinishing()) {
            switch (requestTag) {
                case fixedType:
                    handleSendCodeResult(result);
                    break;
                case codeType:
                    handleBindResult(result);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onError(int requestTag, Object obj) {
        // Only the send request restores its button. A failed validation changes nothing on screen
        // except the loading dialog, which onFinish closes.
        if (requestTag == fixedType && !isFinishing()) {
            sendCodeButton.setText(R.string.regetting);
            sendCodeButton.setEnabled(true);
        }
    }

    @Override
    public void onFinish(int requestTag, Object obj) {
        // Called for both tags, so it closes the loading dialog opened by either request.
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
    }

    // 引用热修复的 Hack 类
    static void _yong_ge_inject() {
        System.out.println(Hack.class);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Tracing starts under this class's name once the base class's onCreate has run.
        NBSTraceEngine.startTracing(getClass().getName());
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        // This hook and onPostResume report their event to the tracing engine before calling
        // through to the base class.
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
        // Start and stop are reported to the application state monitor by class name before the
        // base class runs.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}

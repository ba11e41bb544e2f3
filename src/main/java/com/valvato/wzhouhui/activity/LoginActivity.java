/*
 * Login screen with two modes, phone plus password and phone plus SMS code, switched by tabs that
 * set loginMode and swap the two form layouts. The send-code button validates the phone and posts
 * a message.send request with request code 2. On success, onRequestSuccess stores the returned
 * code, starts a two-minute ResendCountdown and launches a background thread that reads new SMS to
 * fill the code field. The countdown writes its remaining time to the "test" preferences on every
 * tick, and initViews reads it back. doLogin validates the active form and hands off to the shared
 * LoginManager, whose LoginListener callbacks close the screen or toast an error.
 */
package com.valvato.wzhouhui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.bean.MMsRecordBean;
import com.valvato.wzhouhui.modelPersonal.LoginListener;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.logic.api.ApiUrls;
import com.valvato.wzhouhui.logic.data.AddressStorage;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.JsonUtils;
import com.valvato.wzhouhui.logic.util.Logger;
import com.valvato.wzhouhui.logic.util.SmsReader;
import com.valvato.wzhouhui.model.mine.activity.ForgotPwdActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginListener {

    private Button loginButton, registerButton;
    private Button sendCodeButton;

    private EditText phoneEdit, codeEdit; // 验证码登录
    private EditText accountPhoneEdit, accountPwdEdit; // 手机号密码登录

    private View mmsLoginLayout, accountLoginLayout;
    private View accountLayout, accountIndicator;
    private View mmsLayout, mmsIndicator;
    private View forgetPwdView;

    private TextView accountTab, mmsTab;

    /**
     * Shared instance; onCreate registers this activity as its listener, so showMessage and
     * showError receive the outcome of the login calls made in doLogin.
     */
    private LoginManager loginPresenter;
    /**
     * Time at which the server confirmed a code was sent; the SMS watcher uses it as the base of
     * its two-minute deadline and to ignore messages older than the request.
     */
    private long codeSentTime;
    private ResendCountdown countdownTimer;
    /**
     * Loop flag for the SMS watcher thread. The watcher clears it itself on timeout or a match,
     * and onDestroy clears it through stopSmsWatcher.
     */
    private boolean polling;
    private String lastPhone;
    private View loadingView;

    private int loginMode; // 0 帐号登录，1 短信登录

    private View backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Cancels any timer and writes the full duration back under the countdown key; this runs
        // before initViews reads that key.
        saveCountdownState();
        initViews(savedInstanceState);
        loginPresenter = LoginManager.getInstance();
        // Registration must follow getInstance so the callbacks triggered by loginPresenter.login
        // land on this activity.
        loginPresenter.setListener(this);

        loadingView = findViewById(R.id.loading_layout_login);
    }

    private void initViews(Bundle savedInstanceState) {
        sendCodeButton = (Button) findViewById(R.id.buttonLogin_new);

        accountLayout = findViewById(R.id.layout_login_account);
        accountIndicator = findViewById(R.id.v_login_account);
        mmsLayout = findViewById(R.id.layout_login_mms);
        mmsLoginLayout = findViewById(R.id.layout_mmslogin);
        accountLoginLayout = findViewById(R.id.layout_accountlogin);
        accountTab = (TextView) findViewById(R.id.tv_login_account);
        mmsTab = (TextView) findViewById(R.id.tv_login_mms);
        forgetPwdView = findViewById(R.id.forget_pwd);
        mmsIndicator = findViewById(R.id.v_login_mms);

        sendCodeButton.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        mmsLayout.setOnClickListener(this);

        forgetPwdView.setOnClickListener(this);

        // Reads the remaining countdown milliseconds saved by ResendCountdown.onTick; a missing
        // key defaults to the full 120000 ms.
        long millisUntilFinished = getSharedPreferences("test", MODE_PRIVATE)
                .getLong("millisUntilFinished_loginactivity", countdownMillis);
        // A value below the full duration means a countdown was cut short, so it resumes. For
        // example, a stored 45000 shows "45秒" and starts a 45000 ms timer that ticks each second.
        // Otherwise a fresh timer is prepared but not started.
        if (millisUntilFinished < countdownMillis) {
            sendCodeButton.setClickable(false);
            sendCodeButton.setText(millisUntilFinished / 1000 + "秒");
            countdownTimer = new ResendCountdown(millisUntilFinished, 1000);
            countdownTimer.start();
        } else {
            countdownTimer = new ResendCountdown(countdownMillis, 1000);
        }

        loginButton = (Button) findViewById(R.id.buttonLogin_count);
        registerButton = (Button) findViewById(R.id.buttonReg_count);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        phoneEdit = (EditText) findViewById(R.id.editTextUName);
        codeEdit = (EditText) findViewById(R.id.editTextPwd);

        accountPhoneEdit = (EditText) findViewById(R.id.editTextUName_account);
        accountPwdEdit = (EditText) findViewById(R.id.editTextPwd_account);

        backButton = findViewById(R.id.left_layout);
        backButton.setOnClickListener(this);

        // A phone number passed by the caller pre-fills both forms, so either mode can be used
        // without retyping.
        Intent intent = getIntent();
        if (intent != null) {
            String phone = intent.getStringExtra("phoneNumber");

            if (!TextUtils.isEmpty(phone)) {
                phoneEdit.setText(phone);
                accountPhoneEdit.setText(phone);
            }
        }

        // Account login is the default mode every time the views are built.
        showAccountLogin();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag lets the SMS thread exit at its next loop check; the countdown is then
        // cancelled and its saved time reset.
        stopSmsWatcher();
        saveCountdownState();
    }

    /**
     * 取消倒计时并重置保存的剩余时间
     */
    private void saveCountdownState() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("test", MODE_PRIVATE).edit();
        editor.putLong("millisUntilFinished_loginactivity", countdownMillis);
        editor.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(getApplicationContext());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
            // Send-code button. After the phone passes validation, the button disables and dims
            // itself so no second request goes out while waiting. The reply arrives in
            // onRequestSuccess or onRequestFailure under request code 2.
            case R.id.buttonLogin_new: {
                String phone = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    phoneEdit.setError("手机号不能为空");
                    phoneEdit.requestFocus();
                } else if (!AppUtils.isValidPhone(phone)) {
                    phoneEdit.setError("请输入正确手机号");
                    phoneEdit.requestFocus();
                } else {
                    sendCodeButton.setText("正在获取");
                    sendCodeButton.setEnabled(false);
                    sendCodeButton.setAlpha(0.5f);

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
                    // The request body is a cmd entry plus a JSON string of phone, uid and type,
                    // posted to ApiUrls.API_URL.
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("cmd", "message.send");

                    HashMap<String, Object> data = new HashMap<String, Object>();
                    data.put("phone", phone);
                    data.put("uid", AppUtils.getUid(this));
                    // type 2: 登录短信验证码
                    data.put("type", "2");
                    params.put("data", JsonUtils.toJson(data));
                    sendRequest(2, ApiUrls.API_URL, params);
                }
            }
            break;
            case R.id.buttonLogin_count:
                doLogin();
                break;
            case R.id.layout_login_account:
                showAccountLogin();
                break;
            case R.id.layout_login_mms:
                showMmsLogin();
                break;
            case R.id.buttonReg_count:
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.forget_pwd: {
                Intent i = new Intent(this, ForgotPwdActivity.class);
                i.putExtra("type", 0);
                startActivity(i);
            }
            break;
            default:
                break;
        }
    }

    /**
     * 验证并登录
     */
    private void doLogin() {
        // Password mode checks, in order, for an empty account, an empty password and an invalid
        // phone; only the first failure is flagged on its field and focused.
        if (loginMode == 0) {
            String account = accountPhoneEdit.getText().toString().trim();
            lastPhone = account;
            String password = accountPwdEdit.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                accountPhoneEdit.setError(getString(R.string.input_tel));
                accountPhoneEdit.requestFocus();
            } else if (TextUtils.isEmpty(password)) {
                accountPwdEdit.setError(getString(R.string.input_pwd));
                accountPwdEdit.requestFocus();
            } else if (!AppUtils.isValidPhone(account)) {
                accountPhoneEdit.setError(getString(R.string.input_realtel));
                accountPhoneEdit.requestFocus();
            } else {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(accountPwdEdit.getWindowToken(), 0);

                // The loading overlay stays up until showMessage or showError hides it.
                loadingView.setVisibility(View.VISIBLE);
                loginPresenter.login(this, account, password, loginMode);
            }

        } else if (loginMode == 1) {
            String phone = phoneEdit.getText().toString().trim();
            lastPhone = phone;
            String pinCode = codeEdit.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                phoneEdit.setError(getString(R.string.input_tel));
                phoneEdit.requestFocus();
            } else if (TextUtils.isEmpty(pinCode)) {
                codeEdit.setError(getString(R.string.input_yzm));
                codeEdit.requestFocus();
            } else if (AddressStorage.isCodeExpired(this, pinCode)) {
                codeEdit.setError("验证码已过期");
                codeEdit.requestFocus();
            } else if (!AppUtils.isValidPhone(phone)) {
                phoneEdit.setError(getString(R.string.input_realtel));
                phoneEdit.requestFocus();
            } else {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);

                loadingView.setVisibility(View.VISIBLE);
                // The SMS code travels in the password argument; loginMode tells LoginManager
                // which kind of credential it is.
                loginPresenter.login(this, phone, pinCode, loginMode);
            }
        }
    }

    /**
     * Switching tabs only changes loginMode and visibility; text typed into the hidden form is
     * kept.
     */
    private void showMmsLogin() {
        loginMode = 1;

        mmsLoginLayout.setVisibility(View.VISIBLE);
        accountLoginLayout.setVisibility(View.GONE);

        accountTab.setTextColor(getResources().getColor(R.color.text_color_black));
        mmsTab.setTextColor(getResources().getColor(R.color.button_background));
        accountIndicator.setVisibility(View.INVISIBLE);
        mmsIndicator.setVisibility(View.VISIBLE);
    }

    private void showAccountLogin() {
        loginMode = 0;

        mmsLoginLayout.setVisibility(View.GONE);
        accountLoginLayout.setVisibility(View.VISIBLE);

        accountTab.setTextColor(getResources().getColor(R.color.button_background));
        mmsTab.setTextColor(getResources().getColor(R.color.text_color_black));
        accountIndicator.setVisibility(View.VISIBLE);
        mmsIndicator.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onRequestSuccess(int requestCode, String result) {
        // Only the send-code request is handled here; login outcomes come through the
        // LoginListener callbacks instead.
        if (requestCode == 2) {
            String msg = getString(R.string.suc_send);
            String Data = "";
            try {
                // msg starts as the stock success text but is replaced by the reply's "msg" field,
                // which optString returns as empty when it is absent.
                msg = new JSONObject(result).optString("msg");
                Data = new JSONObject(result).optString("data");

            } catch (Exception e) {
                e.printStackTrace();
            }

            // A data field that parses as a long, such as "482913", is taken as the sent code.
            // Otherwise a literal "code":0 in the raw reply still counts as success, even though
            // Data is then empty or non-numeric.
            boolean isPinCode = false;
            try {
                Long.valueOf(Data);
                isPinCode = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!isPinCode) {
                isPinCode = result.contains("\"code\":0");
            }

            Toast t = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            t.show();

            // On success the code is saved for the expiry check in doLogin, codeSentTime anchors
            // the SMS watcher, and a new 120000 ms countdown is assigned and started. On failure
            // the button is re-enabled at once so the user can retry.
            if (isPinCode) {
                AddressStorage.saveVerifyCode(this, Data);
                codeSentTime = System.currentTimeMillis();
                countdownTimer = new ResendCountdown(countdownMillis, 1000);
                countdownTimer.start();
                startSmsWatcher();
            } else {
                sendCodeButton.setText("重新获取");
                sendCodeButton.setEnabled(true);
                sendCodeButton.setAlpha(1.0f);
            }
        }

    }

    private void startSmsWatcher() {
        // Nothing starts if the activity is already finishing.
        if (!isFinishing() && codeEdit != null) {
            polling = true;
            try {
                // The watcher runs on a plain thread, so its only UI update is posted through
                // runOnUiThread.
                new Thread(smsWatcher).start();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private void stopSmsWatcher() {
        polling = false;
    }

    private Runnable smsWatcher = new Runnable() {

        @Override
        public void run() {
            String value = null;
            // Each pass checks the deadline, sleeps one second, then rereads SMS. For example,
            // with codeSentTime at 1000 the loop stops on the first check after the clock passes
            // 121000.
            while (polling) {
                Logger.log("MMSCONTENT:start");
                if (System.currentTimeMillis() - codeSentTime > countdownMillis) {
                    polling = false;
                    break;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // A read failure leaves messages null, and the loop simply tries again on the next
                // pass.
                ArrayList<ArrayList<MMsRecordBean>> messages = null;
                try {
                    messages = SmsReader.readSms(LoginActivity.this);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                if (messages != null) {
                    // 在新短信中依次尝试取 6、5、4 位数字作为验证码
                    search:
                    for (ArrayList<MMsRecordBean> list : messages) {
                        for (MMsRecordBean m : list) {
                            // Messages dated before the send time are skipped, so a code from an
                            // earlier request is never filled in.
                            if (m.getDateLong() >= codeSentTime) {
                                String content = m.getContent();
                                Logger.log("MMSCONTENT:" + content);
                                if (TextUtils.isEmpty(content)) {
                                    continue;
                                }
                                int len = content.length();
                                // At each start index a 6-digit window is tried before 5 and 4, so
                                // an earlier position beats a longer run. In "1234 code 567890"
                                // the result is "1234"; in "12345678" it is "123456".
                                for (int i = 0; i < len; i++) {
                                    if (i + 6 <= len) {
                                        try {
                                            String code = content.substring(i, i + 6);
                                            Integer.valueOf(code);
                                            value = code;
                                            break search;
                                        } catch (Exception e) {
                                        }
                                    }
                                    if (i + 5 <= len) {
                                        try {
                                            String code = content.substring(i, i + 5);
                                            Integer.valueOf(code);
                                            value = code;
                                            break search;
                                        } catch (Exception e) {
                                        }
                                    }
                                    if (i + 4 <= len) {
                                        try {
                                            String code = content.substring(i, i + 4);
                                            Integer.valueOf(code);
                                            value = code;
                                            break search;
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // A match stops polling and posts the code into the code field on the UI thread.
                if (value != null) {
                    polling = false;
                    final String code = value;
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (codeEdit != null) {
                                codeEdit.setText(code);
                            }
                        }
                    });
                }
            }
        }
    };

    Context context = this;
    String logTag = "CountdownTimerActivity2";
    /**
     * This one duration, 120000 ms, serves as the countdown length, the saved-time default and the
     * SMS watcher deadline.
     */
    int countdownMillis = 120000; // 倒计时总时长为2分钟

    /**
     * Updates the send-code button label once per second and mirrors the remaining time into
     * preferences, so initViews can resume it after the screen is rebuilt.
     */
    class ResendCountdown extends CountDownTimer {

        public ResendCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            sendCodeButton.setText("重新获取");
            sendCodeButton.setClickable(true);
            sendCodeButton.setEnabled(true);
            sendCodeButton.setAlpha(1.0f);

            // Writing the full duration tells the next initViews that no countdown is pending.
            SharedPreferences.Editor editor = getSharedPreferences("test", MODE_PRIVATE).edit();
            editor.putLong("millisUntilFinished_loginactivity", countdownMillis);
            editor.commit();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setClickable(false);
            sendCodeButton.setEnabled(false);
            sendCodeButton.setAlpha(0.5f);
            sendCodeButton.setText(millisUntilFinished / 1000 + "秒");

            SharedPreferences.Editor editor = getSharedPreferences("test", MODE_PRIVATE).edit();
            // Saved on every tick, for example about 45000 after 75 seconds; initViews reads this
            // value back.
            editor.putLong("millisUntilFinished_loginactivity", millisUntilFinished);
            editor.commit();
        }
    }

    @Override
    protected void onRequestFailure(int requestCode, String errorMessage) {
        loadingView.setVisibility(View.GONE);

        // The overlay is hidden for any failed request, but only the send-code request also
        // restores the button for another attempt.
        if (requestCode == 2) {
            Toast t = Toast.makeText(getApplicationContext(), "获取验证码失败！", Toast.LENGTH_SHORT);
            t.show();
            sendCodeButton.setText("重新获取");
            sendCodeButton.setClickable(true);

            sendCodeButton.setEnabled(true);
            sendCodeButton.setAlpha(1.0f);
        }
    }

    @Override
    protected void onRequestFinish(int requestCode) {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void showMessage(String message) {
        loadingView.setVisibility(View.GONE);

        // Hides the overlay, sets result code 888, sends three broadcasts with fixed actions and
        // then closes the screen.
        setResult(888);
        Intent receiver = new Intent();
        Intent homeReceiver = new Intent();
        Intent recommendReceiver = new Intent();

        homeReceiver.setAction("zone.filter");
        recommendReceiver.setAction("updata.zonerecommed");
        receiver.setAction("follow.filt");

        sendBroadcast(receiver);
        sendBroadcast(homeReceiver);
        sendBroadcast(recommendReceiver);
        finish();
    }

    @Override
    public void showError(String message) {
        // Prefixing "" turns a null message into the text "null".
        Toast t = Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_SHORT);
        t.show();

        loadingView.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen explicitly, and the super call still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}

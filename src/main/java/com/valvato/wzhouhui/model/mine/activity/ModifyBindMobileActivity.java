/*
 * Runs a two-step screen for changing the account's bound mobile number. First an SMS code is sent
 * to the current number and checked, then the same send-and-check is repeated for a new number the
 * user types. requestCode and verifyCode post requests through ApiClient with this activity as the
 * callback, and onResponse routes each reply by request type to a handler that advances the step
 * held in bindMode. A 120-second CountDownTimer and the countingDown flag limit how often codes
 * can be requested. After the second successful check, the new number is saved to UserSession and
 * the view switches to a success panel with buttons to go back or go shopping.
 */
package com.valvato.wzhouhui.model.mine.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.global.team.library.base.BasicActivity;
import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.LoadingDialog;
import com.global.team.library.widget.ToastUtil;
import com.global.team.library.widget.AlertDialogBuilder;
import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.WebViewActivity;
import com.valvato.wzhouhui.support.config.AppConfig;
import com.valvato.wzhouhui.support.user.UserSession;
import com.valvato.wzhouhui.support.network.ActivityTracker;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.support.network.PageTracker;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ModifyBindMobileActivity extends BasicActivity implements View.OnClickListener,ResponseCallback,TraceFieldInterface{

    /**
     * Page name reported with the analytics event when the customer-service option is chosen.
     */
    private final String screenName = "更换绑定手机号";
    private CustomTitleBar titleBar;
    private TextView stepTitle;
    private TextView bindNewText;
    private TextView mobileEnableText;
    private EditText phoneInput;
    private EditText codeInput;
    private Button nextStepButton;
    private Button getCodeButton;
    //绑定
    private LinearLayout bindLayout;
    //绑定成功
    private LinearLayout bindSuccessLayout;
    private TextView bindSuccessTip;
    private Button backButton;
    private Button shoppingButton;
    //原手机号
    private String originalPhone;
    private long lastSendTime;

    /**
     * Request types passed to ApiClient and handed back to the callbacks, so that each reply
     * reaches the right handler.
     */
    private final int TYPE_SEND_CODE = 1;
    private final int TYPE_VERIFY_CODE = 2;
    private final int TYPE_BIND_DONE = 3;
    //1为绑定原手机，2为绑定新手机
    private int bindMode = 1;

    /**
     * True while the resend countdown runs; onClick ignores the get-code button while it is set,
     * so a second code cannot be requested early.
     */
    private boolean countingDown = false;
    private boolean codeSent = false;

    /**
     * Counts down 120 seconds in one-second ticks. Each tick keeps the get-code button disabled
     * and shows the whole seconds left; for example, 119600 ms remaining shows 119 because of
     * integer division. onDestroy cancels the timer and sets it to null.
     */
    private CountDownTimer resendTimer = new CountDownTimer(1000 * 120, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setEnabled(false);
            getCodeButton.setText(String.format(getString(R.string.timer_count_tip),millisUntilFinished/1000));
        }

        @Override
        public void onFinish() {
            // Clearing the flag here lets onClick call requestCode again.
            countingDown = false;
            getCodeButton.setText(R.string.regetting);
            getCodeButton.setEnabled(true);
        }
    };

    @Override
    protected int getLayoutResId() {
        return  R.layout.activity_modify_bind_mobile;
    }

    @Override
    protected void initData() {
        // Keeps the current number that the caller passed under the "phone" extra.
        if(getIntent()!=null){
            originalPhone = getIntent().getStringExtra("phone");
        }
    }

    @Override
    protected void initViews() {
        titleBar = (CustomTitleBar)findViewById(R.id.view_title);
        titleBar.setTextCenter(R.string.modify_dind_mobile);
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        bindNewText = (TextView) findViewById(R.id.txt_bind_new);
        bindSuccessTip = (TextView) findViewById(R.id.txt_bind_mobile_success_tip);
        stepTitle = (TextView) findViewById(R.id.txt_dec);
        mobileEnableText = (TextView) findViewById(R.id.txt_mobile_enable);
        phoneInput = (EditText) findViewById(R.id.et_account);
        codeInput = (EditText) findViewById(R.id.et_code);
        getCodeButton = (Button) findViewById(R.id.btn_get_code);
        nextStepButton = (Button) findViewById(R.id.btn_next_step);
        bindLayout = (LinearLayout) findViewById(R.id.ll_bind);
        bindSuccessLayout = (LinearLayout) findViewById(R.id.ll_bind_success);
        backButton = (Button) findViewById(R.id.btn_back);
        shoppingButton = (Button) findViewById(R.id.btn_shopping);
        // The field is filled with the current number and locked, so step one can only send a code
        // to that number; switchToBindNew unlocks it.
        phoneInput.setText(getIntent().getStringExtra("phone"));
        phoneInput.setEnabled(false);
        // Stays disabled until the code watcher sees at least four characters.
        nextStepButton.setEnabled(false);
        bindListeners();
    }

    private void bindListeners(){
        getCodeButton.setOnClickListener(this);
        nextStepButton.setOnClickListener(this);
        mobileEnableText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        shoppingButton.setOnClickListener(this);

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Four characters is the minimum length that enables the next-step button; onClick
                // still checks separately that the field is not empty.
                nextStepButton.setEnabled((s.length()>=4));
            }
        });
    }

    /**
     * Returns true only for a non-empty string accepted by AppUtils.isPhoneNumber; otherwise it
     * shows a toast naming the problem and moves focus to the phone field.
     */
    private boolean validatePhone(String phone){
        boolean isPass = false;
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(ModifyBindMobileActivity.this,R.string.input_tel);
            phoneInput.requestFocus();
        } else if (!AppUtils.isPhoneNumber(phone)) {
            ToastUtil.show(ModifyBindMobileActivity.this, R.string.input_realtel);
            phoneInput.requestFocus();
        } else {
            isPass = true;
        }
        return  isPass;
    }


    /**
     * Validates the number, puts the button into a waiting state and posts message.send; the reply
     * arrives in onResponse as TYPE_SEND_CODE. The type parameter is chosen from bindMode, so it
     * differs between the old-number and new-number steps.
     */
    private void requestCode(){
        String phone = phoneInput.getText().toString().trim();
        if (!validatePhone(phone)) {
            return;
        }
        getCodeButton.setText(getResources().getString(R.string.getting));
        getCodeButton.setEnabled(false);
        getCodeButton.setAlpha(0.5f);
        AppUtils.hideKeyboard(this, phoneInput);
        LoadingDialog.show(this, R.string.loading, true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("type", bindMode == 1 ? "5" : "6");
        params.put("oauth_from", UserSession.getOauthFrom());
        params.put("uid", UserSession.getUid());
        ApiClient.request(TYPE_SEND_CODE, "message.send", params, this);
    }

    /**
     * Sends the typed code together with the same number and step type used for the send request,
     * so both requests carry matching values; the reply reaches handleVerifyResponse.
     */
    private void verifyCode(){
        String phone = phoneInput.getText().toString().trim();
        if (!validatePhone(phone)) {
            return;
        }
        LoadingDialog.show(this, R.string.loading, true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("msgcode", codeInput.getText().toString());
        params.put("type", bindMode == 1 ? "5" : "6");
        params.put("uid", UserSession.getUid());
        ApiClient.request(TYPE_VERIFY_CODE, "message.validate", params, this);
    }

    /**
     * Moves from checking the old number to binding a new one. It cancels the running countdown
     * and clears countingDown so a code for the new number can be requested at once. It also
     * empties both fields so the old number and code are not sent again.
     */
    private void switchToBindNew(){
        countingDown = false;
        bindMode = 2;
        phoneInput.setEnabled(true);
        nextStepButton.setEnabled(false);
        bindNewText.setEnabled(true);
        stepTitle.setText(R.string.bind_new_mobile_step_2);
        mobileEnableText.setVisibility(View.GONE);
        codeInput.getText().clear();
        phoneInput.getText().clear();
        resendTimer.cancel();
        getCodeButton.setText(R.string.mine_get_phone_code);
        getCodeButton.setEnabled(true);
    }

    private void showBindSuccess(String phone){
        bindLayout.setVisibility(View.GONE);
        bindSuccessLayout.setVisibility(View.VISIBLE);
        // The success message shows the number after passing it through AppUtils.maskPhone.
        bindSuccessTip.setText(String.format(getString(R.string.mobile_bind_success),AppUtils.maskPhone(phone)));
    }

    /**
     * Treats the reply as a success only when its code field is 0. resultCode starts at -1, so
     * unparseable JSON or a missing code falls into the failure branch, which re-enables the
     * button and shows the server's msg or a generic failure text.
     */
    private void handleSendCodeResponse(String result){
        int resultCode = -1;
        String msg = "";
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(result);
            resultCode = json.optInt("code",-1);
            msg = json.optString("msg");
            if(resultCode == 0){
                codeSent = true;
                lastSendTime = System.currentTimeMillis();
                countingDown = true;
                // The timer starts here rather than in requestCode, so a failed send does not lock
                // the button for two minutes.
                resendTimer.start();
                originalPhone= phoneInput.getText().toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(resultCode == 0){
            ToastUtil.show(this, R.string.suc_send);
        } else {
            getCodeButton.setText(R.string.regetting);
            getCodeButton.setEnabled(true);
            ToastUtil.show(this,TextUtils.isEmpty(msg) ? getString(R.string.requestfailed):msg);
        }
    }

    /**
     * On code 0 in step one, it advances to the new-number step. In step two, it stores the new
     * number under "phone" in UserSession, hides the title bar's left control so the user leaves
     * through the success buttons, and shows the success panel. Any other code shows the server's
     * msg or a generic failure.
     */
    private void handleVerifyResponse(String result){
        int resultCode = -1;
        String msg = "";
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(result);
            resultCode = json.optInt("code",-1);
            msg = json.optString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(resultCode == 0){
            if(bindMode ==1){
                switchToBindNew();
            }else{
                UserSession.putString("phone", phoneInput.getText().toString());
                titleBar.hideLeftView();
                showBindSuccess(phoneInput.getText().toString());
            }
        } else {
            ToastUtil.show(this,TextUtils.isEmpty(msg) ? getString(R.string.requestfailed):msg);
        }

    }

    @Override
    public void onResponse(int reqType, Object retType, String result) {
        // resendTimer is null only after onDestroy, so this check drops replies that arrive after
        // the activity is destroyed, before the handlers touch views or restart the timer.
        if(!isFinishing() && resendTimer != null){
            switch (reqType){
                case TYPE_SEND_CODE:
                    handleSendCodeResponse(result);
                    break;
                case TYPE_VERIFY_CODE:
                    handleVerifyResponse(result);
                    break;
                case TYPE_BIND_DONE:
                default:
                    break;
            }
        }
    }

    @Override
    public void onError(int reqType, Object retType) {
        // Only the send-code request leaves the button disabled, so only that request is reset on
        // a network error; a failed verify just ends in onFinish.
        if(reqType == TYPE_SEND_CODE && !isFinishing()){
            getCodeButton.setText(R.string.regetting);
            getCodeButton.setEnabled(true);
        }
    }

    /**
     * Closes the loading dialog that requestCode and verifyCode opened, whatever the outcome of
     * the request.
     */
    @Override
    public void onFinish(int reqType, Object retType) {
        if(LoadingDialog.isShowing()){
            LoadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()){
            case R.id.btn_get_code:
                if(!countingDown)
                    requestCode();
                break;
            case R.id.btn_next_step:
                // An empty code is ignored here, even if the button was somehow enabled.
                String inputCode = codeInput.getText().toString();
                if(!TextUtils.isEmpty(inputCode)){
                    verifyCode();
                }
                break;
            case R.id.txt_mobile_enable:
                showContactServiceDialog();
                break;
            case R.id.btn_back:
                finishWithResult();
                break;
            case R.id.btn_shopping:
                goToShoppingHome();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Reports RESULT_OK with no data to the activity that started this one for a result.
     */
    private void finishWithResult() {
        setResult(RESULT_OK,null);
        finish();
    }

    /**
     * Switches the tracked main activity to tab 1 when it exists, then calls
     * ActivityTracker.finishAllExceptMain so that the main activity is what remains on screen.
     */
    private void goToShoppingHome() {
        MainActivity activity = ActivityTracker.getMainActivity();
        if(activity!=null){
            activity.selectTab(1,false);
        }
        ActivityTracker.finishAllExceptMain();
    }

    /**
     * Offers a customer-service link for users who can no longer use the old number. The positive
     * button logs analytics events and opens the configured service URL in WebViewActivity with
     * showShareButton set to 0.
     */
    private void showContactServiceDialog() {
        new AlertDialogBuilder(this).setMessage(R.string.mobile_enable_tip).setPositiveButton(R.string.mine_after_call_server, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(
                    DialogInterface dialogInterface, int i) {
                PageTracker.trackEvent(ModifyBindMobileActivity.this,screenName, "在线咨询");
                TalkingDataAppCpa.onCustEvent4();
                final Intent intent = new Intent(
                        ModifyBindMobileActivity.this,
                        WebViewActivity.class);
                intent.putExtra("url", AppConfig.CUSTOMER_SERVICE_URL);
                intent.putExtra("title",
                        getString(R.string.kefu_title));
                intent.putExtra("showShareButton", 0);
                startActivity(intent);
            }
        }).setNegativeButton(R.string.tlib_close, null).show();
    }

    //记得倒计时停掉
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from touching the button after destroy; setting the field to null
        // is the signal that onResponse checks.
        resendTimer.cancel();
        resendTimer = null;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The lifecycle overrides from here on only report to the tracing engine around the
        // superclass call.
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

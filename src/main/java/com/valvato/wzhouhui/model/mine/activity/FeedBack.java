/*
 * Collects free-text feedback plus an optional phone number and posts them to the "user.feedback"
 * API. submitFeedback validates the text, shows a loading dialog and issues request flag 1. The
 * ResponseCallback methods then close the dialog in onRequestFinished, and onResponse either
 * toasts success and finishes or toasts the server's message. PageTracker brackets each visible
 * period of the screen under the page name "意见反馈", and the remaining lifecycle overrides report to
 * the monitoring agent.
 */
package com.valvato.wzhouhui.model.mine.activity;

import android.os.Bundle;
import android.text.InputType;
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
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.support.network.PageTracker;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 意见反馈
 */
@NBSInstrumented
public class FeedBack extends BaseActivity implements View.OnClickListener, ResponseCallback,TraceFieldInterface {
    private CustomTitleBar titleBar;
    private EditText contentEdit;
    private EditText phoneEdit;
    private Button commitButton;

    /**
     * Sent as the string "1" in the "type" parameter of every feedback request.
     */
    private final int feedbackType = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_feed_back;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        titleBar = (CustomTitleBar) findViewById(R.id.headview);
        titleBar.setTextCenter(R.string.mine_fedbadk_str);
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                FeedBack.this.finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        contentEdit = (EditText) findViewById(R.id.edit_feedback);
        // These three calls let the feedback box wrap onto several lines instead of scrolling
        // sideways on a single line.
        contentEdit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        contentEdit.setSingleLine(false);
        contentEdit.setHorizontallyScrolling(false);

        phoneEdit = (EditText) findViewById(R.id.edit_feedback_mobile);

        commitButton = (Button) findViewById(R.id.btn_commit);
        commitButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onPageStart(this, "意见反馈");
    }

    @Override
    protected void onPause() {
        // The keyboard is hidden before super.onPause runs, while the edit field still belongs to
        // an active window.
        AppUtils.hideSoftInput(this,contentEdit);
        super.onPause();
        PageTracker.onPageEnd(this,"意见反馈");
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.btn_commit:
                submitFeedback();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void submitFeedback() {
        String content = contentEdit.getText().toString();
        // Whitespace-only text counts as empty, so "   " is rejected with a toast and no request
        // is sent. The text that is sent is trimmed the same way.
        if(TextUtils.isEmpty(content.trim())) {
            ToastUtil.show(this,R.string.inputfeedback);
            return;
        } else {
            LoadingDialog.show(this,R.string.submiting,true);

            HashMap<String, Object> params = new HashMap<>();
            // The phone number is optional; an empty field is sent as an empty string rather than
            // omitted.
            params.put("phoneNumber", ""+phoneEdit.getText().toString().trim());
            params.put("type", feedbackType + "");
            params.put("content", content.trim());
            // Flag 1 ties this request to the case handled in onResponse.
            ApiClient.request(1, "user.feedback", params, this);
        }
    }


    /**
     * Failures show nothing here; the loading dialog is closed only through onRequestFinished.
     */
    @Override
    public void onError(int flag, Object obj) {

    }

    @Override
    public void onResponse(int flag, Object obj, String response) {
        switch (flag) {
            case 1: {// 提交意见反馈
                try {
                    JSONObject object = NBSJSONObjectInstrumentation.init(response);
                    // The code arrives as a string. If it is missing or non-numeric, parseInt
                    // throws, the catch only logs the exception, and the user sees no toast.
                    int code = Integer.parseInt(object.optString("code"));
                    if (code == 0) {
                        ToastUtil.show(getApplicationContext(),"提交成功！");
                        // The screen finishes only on code 0, so after any other code the typed
                        // text stays on screen for a retry.
                        FeedBack.this.finish();
                    } else {
                        String msg = object.optString("msg");
                        ToastUtil.show(getApplicationContext(),msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }
        }
    }

    /**
     * Closes the loading dialog opened in submitFeedback; no other method in this class dismisses
     * it.
     */
    @Override
    public void onRequestFinished(int flag, Object obj) {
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

}

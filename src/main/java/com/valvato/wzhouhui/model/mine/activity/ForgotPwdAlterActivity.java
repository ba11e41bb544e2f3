/*
 * Lets the user set a new password, either as the second step of password recovery or as a
 * logged-in user changing theirs. The target uid comes from the "type"/"uid" intent extras,
 * falling back to the session's user id. submitNewPwd validates both inputs locally, shows a
 * loading dialog and sends "user.changePwd". The reply comes back through onSuccess to
 * handleChangePwdResult, while onComplete dismisses the dialog. On success every tracked activity
 * is closed, any login state is cleared, and the login screen opens.
 */
package com.valvato.wzhouhui.model.mine.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.global.team.library.utils.common.DeviceUtils;
import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.LoadingDialog;
import com.global.team.library.widget.ToastUtil;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.support.config.AppPaths;
import com.valvato.wzhouhui.support.user.UserSession;
import com.valvato.wzhouhui.support.network.ActivityTracker;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.support.network.PageTracker;
import com.valvato.wzhouhui.activity.LoginActivity;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 设置新密码页面(找回密码第二步)，或登录用户修改密码
 */
@NBSInstrumented
public class ForgotPwdAlterActivity extends BaseActivity implements
        OnClickListener, ResponseCallback {
    private EditText newPwdInput;
    private EditText confirmPwdInput;
    private ImageView showPwdButton, showConfirmPwdButton;
    private Button updateButton;
    private CustomTitleBar titleBar;
    /**
     * Read from the "type" extra and defaults to 0 when the extra is absent; only 0 triggers the
     * page-tracking calls below.
     */
    private int pageType;
    private String uid;
    /**
     * Passed to ApiClient.request so that onSuccess can tell the change-password reply apart from
     * other request codes.
     */
    private final int REQUEST_TYPE_RESET = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_alterpwd;
    }

    @Override
    protected void readIntentExtras() {
        Intent data = getIntent();
        if (data != null) {
            pageType = data.getIntExtra("type", 0);
            uid = data.getStringExtra("uid");
        }
        // Covers both a missing intent and an empty "uid" extra, so a logged-in user always has an
        // id to act on.
        if (TextUtils.isEmpty(uid)) {
            uid = UserSession.getUserId();
        }
    }

    @Override
    protected void initView() {
        // Without a uid there is no account to update, so the screen closes before any view is
        // bound; the view fields stay null in that case.
        if (TextUtils.isEmpty(uid)) {
            finish();
        } else {
            titleBar = (CustomTitleBar) findViewById(R.id.headview);
            titleBar.setLeftImageResource(R.drawable.ic_close);
            titleBar.setOnClickLeftViewListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            titleBar.setTextCenter(R.string.set_new_pwd);
            newPwdInput = (EditText) findViewById(R.id.edit_pwd);
            confirmPwdInput = (EditText) findViewById(R.id.edit_pwd_again);
            showPwdButton = (ImageView) findViewById(R.id.btn_show_pwd);
            showConfirmPwdButton = (ImageView) findViewById(R.id.btn_show_pwd_again);
            updateButton = (Button) findViewById(R.id.btn_update);
            updateButton.setOnClickListener(this);
            showPwdButton.setOnClickListener(this);
            showConfirmPwdButton.setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pageType == 0) {
            PageTracker.onPageStart(this, "忘记密码2页面");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pageType == 0) {
            PageTracker.onPageEnd(this, "忘记密码2页面");
        }
    }

    /**
     * Both flags start false, meaning the text is masked, and each tap of the matching eye button
     * flips one of them.
     */
    private boolean newPwdVisible;
    private boolean confirmPwdVisible;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_show_pwd:
            newPwdVisible = !newPwdVisible;
            DeviceUtils.setPasswordVisible(newPwdInput, newPwdVisible);
            break;

        case R.id.btn_show_pwd_again:
            confirmPwdVisible = !confirmPwdVisible;
            DeviceUtils.setPasswordVisible(confirmPwdInput, confirmPwdVisible);
            break;

        case R.id.btn_update:
            if (pageType == 0) {
                PageTracker.onEvent(this, "忘记密码2页面", "修改密码");
            }
            submitNewPwd();
            break;
        default:
            break;
        }

    }

    /**
     * The checks run in a fixed order: new password empty, confirmation empty, mismatch, length
     * outside 6–16, and any non-word character. Only the first failure is reported. Both values
     * are trimmed first, so "abc123 " matches "abc123", while "abc12" (5 characters) fails the
     * length check.
     */
    private void submitNewPwd() {
        String newPwdString = newPwdInput.getText().toString().trim();
        String confirmPwdString = confirmPwdInput.getText().toString().trim();

        if (TextUtils.isEmpty(newPwdString)) {
            ToastUtil.show(this, R.string.input_newpwd);
            newPwdInput.requestFocus();
        } else if (TextUtils.isEmpty(confirmPwdString)) {
            ToastUtil.show(this, R.string.input_confirmpwd);
            confirmPwdInput.requestFocus();
        } else if (!newPwdString.equals(confirmPwdString)) {
            ToastUtil.show(this, R.string.repwd_wrong);
            confirmPwdInput.requestFocus();
        } else if (newPwdString.length() < 6 || newPwdString.length() > 16) {
            ToastUtil.show(this, R.string.input_newpwd);
            confirmPwdInput.requestFocus();
        } else {
            // find() rejects the password if even one character is not a letter, digit or
            // underscore. For example, "abc-123" is rejected and "abc_123" passes.
            Pattern pattern = Pattern.compile("\\W+");
            Matcher matcher = pattern.matcher(newPwdString);
            if (matcher.find()) {
                ToastUtil.show(this, R.string.input_regexpwd);
                newPwdInput.requestFocus();
            } else {
                // This dialog is closed in onComplete, not in the result handler.
                LoadingDialog.show(context, R.string.loading, true);
                HashMap<String, Object> map = new HashMap<>();
                map.put("uid", uid);
                map.put("password", newPwdString);
                map.put("confirm_password", confirmPwdString);
                ApiClient.request(REQUEST_TYPE_RESET, "user.changePwd", map,
                        this);
            }
        }
    }

    /**
     * code starts at -1 so that an unparsable reply never counts as success. The server message is
     * shown whether the call succeeded or not, and fail_alter is used when the message is empty.
     */
    private void handleChangePwdResult(String resultStr) {
        int code = -1;
        String msg = null;
        try {
            code = new JSONObject(resultStr).optInt("code");
            msg = new JSONObject(resultStr).optString("msg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ToastUtil.show(this,
                TextUtils.isEmpty(msg) ? getString(R.string.fail_alter) : msg);
        if (0 == code) {
            // All tracked activities are finished before the login screen is started, so returning
            // from login cannot land on stale pages.
            ActivityTracker.finishAll();
            finish();

            // Session data and the user cache are cleared only when a login is active, because the
            // recovery flow may run without one.
            if (LoginManager.getInstance().isLoggedIn()) {
                LoginManager.getInstance().setLoggedIn(false);
                UserSession.clear();
                AppPaths.userCache.clear();
            }
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @Override
    public void onSuccess(int requestCode, Object tag, String resultStr) {
        switch (requestCode) {
        case REQUEST_TYPE_RESET:
            handleChangePwdResult(resultStr);
            break;
        default:
            break;
        }

    }

    @Override
    public void onError(int requestCode, Object tag) {
        ToastUtil.show(this, R.string.nodatafound);
    }

    @Override
    public void onComplete(int requestCode, Object tag) {
        LoadingDialog.dismiss();
    }

}

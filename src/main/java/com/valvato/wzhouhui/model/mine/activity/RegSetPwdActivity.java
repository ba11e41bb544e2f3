/*
 * Second registration step: reads the phone number, SMS code and token from the launching intent,
 * checks the typed password, and posts a "user.register" request with this activity as the
 * callback. A response that yields a user id leads to onRegisterSuccess, which stores the id and
 * token in UserSession, posts the local cart goods to "cart.batch", calls ActivityTracker's close
 * and refresh methods, and opens the personal info screen. Both requests share one callback, so
 * onSuccess dispatches on the request type and onComplete dismisses the loading dialog after
 * either one.
 */
package com.valvato.wzhouhui.model.mine.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.utils.common.DeviceUtils;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.LoadingDialog;
import com.global.team.library.widget.ToastUtil;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.BaseApplication;
import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.cart.bean.CartGoods;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.support.config.AppPaths;
import com.valvato.wzhouhui.logic.data.CartManager;
import com.valvato.wzhouhui.support.user.UserSession;
import com.valvato.wzhouhui.support.network.ActivityTracker;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.support.network.PageTracker;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 注册时设置密码
 */
public class RegSetPwdActivity extends BaseActivity implements View.OnClickListener, ResponseCallback {

    /**
     * Request type ids passed to ApiClient.request and echoed back in the callbacks; onSuccess
     * handles only requestRegister, so the cart batch response is never read.
     */
    private final int requestCartBatch = 0;
    private final int requestRegister = 1;

    private CustomTitleBar titleBar;
    private EditText pwdEdit;
    private ImageView showPwdButton;
    private Button registerButton;

    /**
     * Filled from the "tel" and "code" extras in initData and sent again in the register request.
     */
    private String phone;
    private String phoneCode;
    private String token;
    private boolean pwdVisible;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_regsetpwd;
    }

    @Override
    protected void initData() {
        this.phone = getIntent().getStringExtra("tel");
        this.phoneCode = getIntent().getStringExtra("code");
        this.token = getIntent().getStringExtra("token");
    }

    @Override
    protected void initView() {
        this.titleBar = (CustomTitleBar) this.findViewById(R.id.headview);
        this.titleBar.setLeftImageResource(R.drawable.ic_close);
        this.titleBar.setTextCenter(R.string.set_login_pwd);
        this.titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegSetPwdActivity.this.finish();
            }
        });
        this.showPwdButton = (ImageView) this.findViewById(R.id.btn_show_pwd);
        this.pwdEdit = (EditText) this.findViewById(R.id.et_pwd);
        this.registerButton = (Button) this.findViewById(R.id.btn_register);
        this.registerButton.setText(R.string.login);

        this.showPwdButton.setOnClickListener(this);
        this.registerButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_show_pwd:
                pwdVisible = !pwdVisible;
                DeviceUtils.setPasswordVisible(pwdEdit, pwdVisible);
                break;

            case R.id.btn_register:
                PageTracker.trackEvent(this, "注册", "注册");
                register();
                break;
        }
    }

    /**
     * 验证用户输入的密码
     */
    private boolean validatePassword() {
        // The value is trimmed before every check, so leading or trailing spaces neither count
        // toward the length nor trip the character check; register() trims again so it sends the
        // same string.
        String pwd = this.pwdEdit.getText().toString().trim();

        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.show(this, R.string.input_pwd_length);
            pwdEdit.requestFocus();
            return false;
        } else {
            // \W matches any character outside letters, digits and underscore, so only
            // [A-Za-z0-9_] passes: "abc 123" is rejected here for its inner space, while "abc_123"
            // goes on to the length check.
            Pattern specialPattern = Pattern.compile("\\W+");
            Matcher macher = specialPattern.matcher(pwd);
            if (macher.find()) {
                ToastUtil.show(this, R.string.input_regexpwd);
                pwdEdit.requestFocus();
                return false;
            } else {
                // Inclusive range of 6 to 16 characters: "abc12" (5) fails and "abc123" (6)
                // passes; the empty case above reuses this same length message.
                if (pwd.length() < 6 || pwd.length() > 16) {
                    ToastUtil.show(this, R.string.input_pwd_length);
                    pwdEdit.requestFocus();
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    /**
     * 注册
     */
    private void register() {
        if (validatePassword()) {

            final String passWord = this.pwdEdit.getText().toString().trim();

            LoadingDialog.show(context, R.string.loading, true);

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("phone", phone);
            params.put("phoneCode", phoneCode);
            params.put("register_from", "4");
            params.put("password", passWord);
            // The screen has a single password field, so the confirmation sent is always identical
            // to the password.
            params.put("confirm_password", passWord);
            params.put("app_device", AppUtils.getAppDevice(context));
            boolean isFromDownline = UserSession.isFromDownline();
            String storeId = UserSession.getStoreId();
            String staffId = UserSession.getStaffId();
            // Store and staff ids are attached only when the session reports a downline origin;
            // otherwise all three fields go out as empty strings rather than being omitted.
            params.put("from_downline", isFromDownline ? "1" : "");
            params.put("store_id", isFromDownline ? storeId : "");
            params.put("staff_id", isFromDownline ? staffId : "");

            ApiClient.request(requestRegister, "user.register", params, this);
        }
    }

    /**
     * 处理注册返回
     */
    private void handleRegisterResponse(String response) {
        // userId stays null unless the response parses and data.success equals 1. A parse error, a
        // missing data object (optJSONObject returns null, so the next call throws into the catch)
        // or any other success value all end in the requestfailed toast below.
        String userId = null;
        String token = null;
        try {
            JSONObject json = new JSONObject(response);

            // A non-empty server message is shown whatever the outcome, so a failed registration
            // can show it followed by the generic failure toast.
            String msg = json.optString("msg", "");
            if (!TextUtils.isEmpty(msg)) {
                ToastUtil.show(RegSetPwdActivity.this, msg);
            }

            JSONObject data = json.optJSONObject("data");

            if (data.optInt("success") == 1) {
                JSONObject userObj = data.optJSONObject("user");
                if (userObj != null) {
                    userId = userObj.optString("userId", "");
                    token = userObj.optString("token", "");
                }
                JSONObject fuliObj = data.optJSONObject("fuli");
                // This token from the data object is stored first; on success, saveLoginInfo then
                // overwrites it with the token read from the user object.
                UserSession.setToken(data.optString("token", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(userId)) {
            onRegisterSuccess(userId, token);
        } else {
            ToastUtil.show(RegSetPwdActivity.this, R.string.requestfailed);
        }
    }

    /**
     * 注册成功
     *
     * @param userId
     * @param token
     */
    private void onRegisterSuccess(String userId, String token) {
        TalkingDataAppCpa.onRegister(userId); // 统计计数

        // finish() is called before openPersonInfoCollection, and startActivity still works from
        // an activity that is finishing.
        saveLoginInfo(userId, token);
        ActivityTracker.closeLoginPages();
        ActivityTracker.refreshMainPage();

        this.finish();

        // 打开个人信息采集界面
        openPersonInfoCollection();
    }

    /**
     * 保存用户信息
     */
    private void saveLoginInfo(String userId, String token) {

        // 保存登录信息
        UserSession.setUserId(userId);
        UserSession.setToken(token);
        // 清空购物车数据
        CartManager.getInstance(BaseApplication.getContext()).clearCart();

        LoginManager.getInstance().setLoggedIn(true);
        CartManager.getInstance(BaseApplication.getContext()).clearCart();

        //TalkingData - 设置Profile ID
        TalkingDataAppCpa.onLogin(userId);
        // 极光推送 - 设置别名
        JPushInterface.setAlias(BaseApplication.getContext(), userId, null);

        ActivityTracker.resetMainTabs(); // 登录后重置底部选项卡的选中状态
        MainActivity mainActivity = ActivityTracker.getMainActivity();
        // The main screen's fragment is handed the newly stored user id only when that screen
        // currently shows tab index 3.
        if (mainActivity != null && mainActivity.getCurrentTab() == 3) {
            mainActivity.getFragment().setUserId(UserSession.getUserId());
        }

        // 批量提交本地购物车到服务器
        try {
            JSONArray productJsonArray = new JSONArray();
            // Each entry of AppPaths.cartGoods becomes one {goodsId, goodsNums} object; an empty
            // list still sends the request with an empty product array.
            for (CartGoods data : AppPaths.cartGoods) {
                JSONObject product = new JSONObject();
                product.put("goodsId", data.getGoodsId());
                product.put("goodsNums", data.getGoodsNumber());
                productJsonArray.put(product);
            }
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("buyNow", "0");
            params.put("product", productJsonArray);
            ApiClient.request(requestCartBatch, "cart.batch", params, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开个人信息采集界面
     */
    private void openPersonInfoCollection() {
        Intent intent = new Intent(context, PersonInfoCollectionActivity.class);
        // If a PersonInfoCollectionActivity is already in the task, the activities above it are
        // closed instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
    }

    @Override
    public void onSuccess(int type, Object tag, String response) {
        switch (type) {
            case requestRegister:
                handleRegisterResponse(response);
                break;
        }
    }

    @Override
    public void onFailure(int type, Object tag) {
        // Shown for either request type, so a failed cart batch also shows the network error.
        ToastUtil.show(this, R.string.network_error);
    }

    @Override
    public void onComplete(int type, Object tag) {
        // Runs after either request succeeds or fails, so the dialog opened in register() is
        // closed in every case.
        LoadingDialog.dismiss();
    }
}

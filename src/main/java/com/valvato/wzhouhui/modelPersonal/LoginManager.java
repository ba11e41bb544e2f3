/*
 * Runs the account session as one shared object. It sends login, user-info, cart-upload and logout
 * requests through RequestHelper, tags each with its own request code, and receives every answer
 * itself as the response listener. onSuccess routes answers by that code. A login answer stores
 * the user and uid, sets the logged-in flag and the push alias, then asks for user info and
 * uploads the local cart. The user-info answer saves nickname, avatar and phone in preferences and
 * refreshes the mine screen while the main activity is alive. Set a listener before calling login,
 * because the login answer reports through it.
 */
package com.valvato.wzhouhui.modelPersonal;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.valvato.wzhouhui.AppContext;
import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.config.ApiPaths;
import com.valvato.wzhouhui.logic.config.AppConfig;
import com.valvato.wzhouhui.logic.storage.AppPreferences;
import com.valvato.wzhouhui.logic.util.ActivityStack;
import com.valvato.wzhouhui.logic.util.CommonUtils;
import com.valvato.wzhouhui.logic.util.RequestHelper;
import com.valvato.wzhouhui.modelCart.bean.CartProduct;
import com.valvato.wzhouhui.modelPersonal.bean.LoginBackBean;
import com.valvato.wzhouhui.modelPersonal.fragment.MineFragment;
import com.google.gson.Gson;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginManager implements RequestHelper.ResponseListener {

    /**
     * Created on the first getInstance call and shared by every caller after that.
     */
    private static LoginManager instance;

    /**
     * Request codes that let onSuccess and onFailure2 tell answers apart: 1 login, 2 user info, 3
     * cart upload, 4 logout.
     */
    private final int codeOne = 1;
    private final int codeTwo = 2;
    private final int codeThree = 3;
    private final int codeFour = 4;

    /**
     * Parsed user from the last successful login answer; null before login and after logout.
     */
    private LoginBackBean user;
    /**
     * Receives login success and error texts; only login answers and login failures use it.
     */
    private LoginListener listener;

    /**
     * Kept in memory only: saveUid stores the uid in preferences, but this flag starts false in
     * every new instance.
     */
    private boolean loggedIn;

    /** Seconds between asks for new messages, as server.info tells it. */
    private String msgRequestRate;

    private LoginManager() {
    }

    /**
     * Lazily creates the single instance; every later call returns the same object, so user,
     * listener and flag are shared across screens.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void setMsgRequestRate(String msgRequestRate) {
        this.msgRequestRate = msgRequestRate;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /**
     * Returns the same value as isLoggedIn.
     */
    public boolean isLogin() {
        return loggedIn;
    }

    /**
     * Ends the session on the server and forgets the stored user.
     */
    public void logout(Context context) {
        HashMap<String, Object> maps = new HashMap();
        // The uid is read here, before clearUser runs below, so the logout request still carries
        // the current user.
        maps.put("uid", AppPreferences.getUid());
        // The request is sent without waiting, and the local state below is cleared at once
        // whatever the server answers.
        RequestHelper.requestWithParams(codeFour, "user.logout", maps, this);
        AppPreferences.clearUser();
        // An empty alias clears the push alias that login set to the uid.
        JPushInterface.setAlias(context, "", null);
        user = null;
        loggedIn = false;
    }

    /**
     * Leaves the app: every open screen is closed.
     */
    public void exit() {
        ActivityStack.finishAll();
    }

    /**
     * Takes the user of a login-style answer (data.success 1, data.user) from another screen, such
     * as binding a mobile, as the signed-in user.
     */
    public void saveLoginInfo(String response) {
        try {
            JSONObject dataObj = new JSONObject(response).optJSONObject("data");
            // Anything other than a data object with success 1 leaves the current session
            // untouched.
            if (dataObj != null && dataObj.optInt("success") == 1) {
                // If data.user is missing, parsing yields no usable user; the exception that
                // follows is caught before the uid is saved or the flag is set.
                user = new Gson().fromJson(dataObj.optString("user"), LoginBackBean.class);
                AppPreferences.saveUid(user.getUserId());
                loggedIn = true;
                // Unlike a normal login, this path sets no push alias, reports no analytics login
                // and uploads no cart.
                fetchUserInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * verifyType 0 sends login_type 2 and any other value sends login_type 1. pwd goes out as both
     * phoneCode and password, so the same call covers both login types.
     */
    public void login(Context context, String account, String pwd, int verifyType) {
        HashMap<String, Object> maps = new HashMap();

        maps.put("phone", account);
        if (verifyType == 0) {
            maps.put("login_type", "2");
        } else {
            maps.put("login_type", "1");
        }

        maps.put("phoneCode", pwd);
        maps.put("password", pwd);

        maps.put("loginFrom", "4");
        maps.put("app_device", CommonUtils.getDeviceId2(context));

        // The answer arrives in onSuccess under codeOne; on failure, onFailure2 shows the
        // login-failed text.
        RequestHelper.requestWithParams(codeOne, ApiPaths.userLogin, maps, this);
    }

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    /**
     * Sends no parameters; the answer reaches handleUserInfoResponse through codeTwo.
     */
    public void fetchUserInfo() {
        HashMap<String, Object> maps = new HashMap();

        RequestHelper.requestWithParams(codeTwo, ApiPaths.userInfo, maps, this);
    }

    /**
     * A login needs code 0 and data.success 1. A non-zero code or another success value shows the
     * server's msg. Bad JSON or a non-numeric success throws into the catch, which shows the
     * generic login-failed text. Null input does nothing.
     */
    private void handleLoginResponse(String str) {
        try {
            if (str != null) {
                JSONObject jsonObject = new JSONObject(str);
                int code = jsonObject.optInt("code");
                if (0 == code) {
                    JSONObject dataObj = new JSONObject(jsonObject.optString("data"));
                    // parseInt accepts success given as "1", but an empty or non-numeric value
                    // throws to the catch below.
                    int success = Integer.parseInt(dataObj.optString("success"));
                    if (success == 1) {
                        String pUser = dataObj.optString("user");
                        Gson gson = new Gson();
                        user = gson.fromJson(pUser, LoginBackBean.class);

                        String uid = user.getUserId();
                        AppPreferences.saveUid(uid);

                        // Reports the login, with the uid, to the analytics SDK.
                        TalkingDataAppCpa.onLogin(uid);

                        // Sets the push alias to the uid; logout clears it again.
                        JPushInterface.setAlias(AppContext.getInstance(), uid, null);

                        loggedIn = true;

                        listener.showMessage("登录成功！");

                        // 请求个人信息
                        fetchUserInfo();

                        // 上传本地的购物车商品
                        try {
                            // Each locally kept cart product becomes an object of goodsId and
                            // goodsNums, so two products give a two-element array; an empty local
                            // cart still sends an empty array.
                            JSONArray jsonArr = new JSONArray();
                            for (CartProduct p : AppConfig.cartProducts) {
                                JSONObject object = new JSONObject();
                                object.put("goodsId", p.getGoods_id());
                                object.put("goodsNums", p.getGoods_number());
                                jsonArr.put(object);
                            }

                            HashMap<String, Object> maps = new HashMap();
                            maps.put("buyNow", "0");
                            maps.put("product", jsonArr);

                            // Errors here are caught by the inner catch, so they never reach the
                            // outer one and never turn the success already shown into a
                            // login-failed message. onSuccess has no case for codeThree.
                            RequestHelper.requestWithParams(codeThree, "cart.batch", maps, this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        listener.showError("" + jsonObject.optString("msg"));
                    }
                } else {
                    listener.showError(jsonObject.optString("msg"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.showError(AppContext.getInstance().getString(R.string.loginfailed));
        }
    }

    /**
     * The code is compared as the string "0". Null or empty input and any parse failure are
     * ignored without touching the screen.
     */
    private void handleUserInfoResponse(String str) {
        try {
            if (str != null && !str.equals("")) {
                JSONObject jsonObject = new JSONObject(str);
                String code = jsonObject.optString("code");
                if (code.equals("0")) {
                    JSONObject data = new JSONObject(jsonObject.optString("data"));
                    JSONObject user = new JSONObject(data.optString("user"));
                    // Absent fields are stored as empty strings, because optString returns "" for
                    // missing keys.
                    AppPreferences.saveUserInfo(user.optString("nickName"), user.optString("avatar"), user.optString("phoneNum"));

                    // The screen is refreshed only when the main activity exists and is not
                    // finishing, and only if its mine fragment has been created.
                    MainActivity activity = ActivityStack.getMainActivity();
                    if (activity != null && !activity.isFinishing()) {
                        MineFragment mine = activity.getMineFragment();
                        if (mine != null) {
                            mine.refreshLoginState();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure2(int code, Object result, String str) {
        switch (code) {
            case codeOne:
                if (listener != null) {
                    listener.showError(AppContext.getInstance().getString(R.string.loginfailed));
                }
                break;
        }
    }

    @Override
    public void onSuccess(int code, Object result, String str) {
        switch (code) {
            case codeOne:
                handleLoginResponse(str);
                break;
            case codeTwo:
                handleUserInfoResponse(str);
                break;
        }
    }

    @Override
    public void onComplete(int code, Object retult) {
    }
}

/*
 * Builds and drives the personal-centre screen, which switches between a logged-in panel and a
 * logged-out panel. The screen fills the logged-in panel with profile data and order counts from a
 * user-info request. onCreateView inflates and caches the root view, binds every widget in
 * bindViews, attaches this fragment as the single click listener, then calls refreshLoginState.
 * That call either shows the logged-out panel or sends the request whose response comes back
 * through onSuccess into parseUserInfo. onClick sends most taps to other activities, and many of
 * them first pass through checkLoginAndNetwork. The dataLoaded flag, shared between onSuccess and
 * onResume, decides whether returning to the screen fetches the profile again.
 */
package com.valvato.wzhouhui.modelPersonal.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.AppContext;
import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.config.ApiConfig;
import com.valvato.wzhouhui.logic.config.ApiPaths;
import com.valvato.wzhouhui.logic.storage.AppPreferences;
import com.valvato.wzhouhui.logic.util.ActivityNavigator;
import com.valvato.wzhouhui.logic.util.ActivityStack;
import com.valvato.wzhouhui.logic.util.AnalyticsHelper;
import com.valvato.wzhouhui.logic.util.CommonUtils;
import com.valvato.wzhouhui.logic.util.RequestHelper;
import com.valvato.wzhouhui.logic.widget.CircleImageView;
import com.valvato.wzhouhui.logic.widget.DraweeView;
import com.valvato.wzhouhui.modelOthers.web.BaseFragment;
import com.valvato.wzhouhui.activity.WebViewActivity;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.model.mine.activity.AboutActivity;
import com.valvato.wzhouhui.model.mine.activity.AddressListActivity;
import com.valvato.wzhouhui.model.mine.activity.AfterServiceManageActivity;
import com.valvato.wzhouhui.model.mine.activity.CaredBrandActivity;
import com.valvato.wzhouhui.model.mine.activity.FeedBack;
import com.valvato.wzhouhui.model.mine.activity.ForgotPwdActivity;
import com.valvato.wzhouhui.activity.LoginActivity;
import com.valvato.wzhouhui.model.mine.activity.MessageCenterHomeActivity;
import com.valvato.wzhouhui.activity.MyCouponActivity;
import com.valvato.wzhouhui.model.mine.activity.OrdersActivity;
import com.valvato.wzhouhui.modelPersonal.PersonZoneCenterActivity;
import com.valvato.wzhouhui.activity.RegisterActivity;
import com.valvato.wzhouhui.model.mine.activity.SettingActivity;
import com.valvato.wzhouhui.model.mine.activity.StorageGoodsActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */
@SuppressLint({"NewApi", "ValidFragment"})
public class MineFragment extends BaseFragment implements View.OnClickListener, RequestHelper.ResponseListener {
    private DraweeView userIconView;    // 用户头像
    private CircleImageView loginRegisterIcon; // 登录注册用户头像
    private RelativeLayout unpaidLayout;  // 待付款 布局
    private RelativeLayout unshippedLayout;// 待发货 布局
    private RelativeLayout receivingLayout;// 待收货 布局
    private RelativeLayout reviewLayout;  // 待评价 布局
    private RelativeLayout afterSaleLayout;    // 待售后 布局
    private LinearLayout favoriteGoodsLayout;       //我收藏的商品
    private LinearLayout followedBrandLayout;       //我关注的品牌
    private LinearLayout couponLayout;   // 优惠券 布局
    private LinearLayout loggedOutLayout;// 未登录布局
    private LinearLayout aboutLayout;   // 关于本开  布局
    private RelativeLayout ordersLayout;   // 我的全部订单  布局
    // Panel shown only while LoginManager reports a login; it is the counterpart of
    // loggedOutLayout, and refreshLoginState and showLoggedOutState always set the two to opposite
    // visibilities.
    private RelativeLayout loggedInLayout;
    private RelativeLayout userInfoLayout;  // 个人信息 布局
    private TextView couponText;         // 优惠券
    private TextView nicknameText;       // 昵称
    private TextView pointsText;          // 积点
    private TextView unpaidBadge;         // 待付款  数字标识
    private TextView unshippedBadge;     //待发货数
    private TextView receivingBadge;     //待收货数
    private TextView afterSaleBadge;     // 待售后数
    private TextView reviewBadge;        //待评价数
    private TextView favoriteGoodsCount;//我收藏的商品总数
    private TextView followedBrandCount; //我关注的品牌总数
    private TextView addressText;        // 地址
    private TextView feedbackText;       // 反馈
    private TextView changePwdArrow;      //修改密码
    private TextView serviceArrow;        //在线咨询
    private TextView versionText;        //版本号
    private TextView registerText;    // 用户注册  按钮
    private TextView loginText;       // 用户登录按钮
    private TextView inviteText;    //邀请有礼
    private View rootView;

    private LayoutInflater inflater;

    // Public so code outside the fragment can reach it; bindViews copies its visibility from the
    // main activity's own notice icon once, at bind time.
    public View noticeIcon;

    private ImageView settingIcon;   // 设置 按钮
    private ImageView messageIcon; //消息 按钮

    // Badge text used for any order count above 99, so a badge never shows more than two digits.
    private final String overflowText = "99+"; // 数据溢出时的text

    // Passed as the page name to pageStart and pageEnd, and as the event category for most click
    // events.
    private final String pageTitle = "个人中心";

    private final int type = 1;

    // Starts true, so the first onResume after creation does not repeat the request that
    // onCreateView already sent. onSuccess sets it to false after the first user-info response,
    // and from then on every onResume calls refreshLoginState again, so counts changed on other
    // screens are reloaded on return.
    private boolean dataLoaded = true;


    // Keeps an inflater built from the given context; inflateRootView uses it in preference to the
    // inflater the framework passes to onCreateView.
    public MineFragment(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflateRootView returns the cached view when one exists, so a second onCreateView binds
        // the same widget tree again instead of building a new one.
        rootView = inflateRootView(inflater);

        // bindViews must come before bindClickListeners and refreshLoginState, because both of
        // them dereference the fields it assigns.
        bindViews(rootView);
        bindClickListeners();
        refreshLoginState();
        // Paired with pageEnd in onDestroy under the same pageTitle.
        AnalyticsHelper.pageStart(getActivity(), pageTitle);
        return rootView;
    }

    // Inflates frg_mine_main only on the first call and caches it in rootView; later calls return
    // the cached view unchanged. It inflates with a null parent, so the layout is not attached to
    // any container here.
    public View inflateRootView(LayoutInflater inflater) {
        if (rootView == null) {
            rootView =
                    this.inflater == null ? inflater.inflate(R.layout.frg_mine_main, null) : this.inflater.inflate(R.layout.frg_mine_main, null);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AnalyticsHelper.pageEnd(getActivity(), pageTitle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // While dataLoaded is true (no response has been handled yet) resuming does nothing; after
        // the first onSuccess it is false, so each resume re-checks login and re-requests the
        // profile.
        if (!dataLoaded) {
            refreshLoginState();
        }
    }

    /**
     * 刷新登录状态 显示响应的View
     */
    public void refreshLoginState() {
        // When logged in, the request is sent before the panels are switched, and its result fills
        // the panel later through onSuccess. refreshLoginState has no null guard, so it may only
        // run after bindViews.
        if (LoginManager.getInstance().isLoggedIn()) {
            requestUserInfo();
            loggedInLayout.setVisibility(View.VISIBLE);
            loggedOutLayout.setVisibility(View.GONE);
        } else {
            // Clears the logged-in panel together with its order badges.
            showLoggedOutState();
        }
    }

    /**
     * 显示未登录Layout
     */
    public void showLoggedOutState() {
        // The null check makes this method do nothing if it is called before bindViews has
        // assigned the views.
        if (loggedInLayout != null) {
            loggedInLayout.setVisibility(View.GONE);
            loggedOutLayout.setVisibility(View.VISIBLE);

            // Hides every order badge so that counts from a previous account are not visible once
            // the logged-in panel is shown again; parseUserInfo sets their visibility anew on the
            // next load.
            if (unpaidBadge.getVisibility() == View.VISIBLE) {
                unpaidBadge.setVisibility(View.GONE);
            }
            if (unshippedBadge.getVisibility() == View.VISIBLE) {
                unshippedBadge.setVisibility(View.GONE);
            }
            if (receivingBadge.getVisibility() == View.VISIBLE) {
                receivingBadge.setVisibility(View.GONE);
            }
            if (reviewBadge.getVisibility() == View.VISIBLE) {
                reviewBadge.setVisibility(View.GONE);
            }
            if (afterSaleBadge.getVisibility() == View.VISIBLE) {
                afterSaleBadge.setVisibility(View.GONE);
            }
        }
    }

    // Every clickable widget uses this fragment as its listener, so onClick tells them apart only
    // by view id; a widget added here needs a matching case there.
    private void bindClickListeners() {
        loginRegisterIcon.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        serviceArrow.setOnClickListener(this); //在线咨询
        changePwdArrow.setOnClickListener(this); //修改密码
        couponLayout.setOnClickListener(this);
        addressText.setOnClickListener(this);
        reviewLayout.setOnClickListener(this);
        receivingLayout.setOnClickListener(this);
        unshippedLayout.setOnClickListener(this);
        unpaidLayout.setOnClickListener(this);
        afterSaleLayout.setOnClickListener(this);
        ordersLayout.setOnClickListener(this);
        favoriteGoodsLayout.setOnClickListener(this);
        inviteText.setOnClickListener(this);   //邀请有礼
        followedBrandLayout.setOnClickListener(this);
        settingIcon.setOnClickListener(this);
        messageIcon.setOnClickListener(this);
        registerText.setOnClickListener(this);
        loginText.setOnClickListener(this);
        userInfoLayout.setOnClickListener(this);
        feedbackText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every path out of onClick must reach onClickEventExit to close this trace; the feedback
        // case returns early and so calls the exit itself.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.my_coupon_info_layout: //我的优惠券
                AnalyticsHelper.onEvent(getActivity(), pageTitle, "我的优惠券");
                // Only the analytics event is recorded unconditionally; the coupon screen opens
                // only when checkLoginAndNetwork returns true, otherwise that helper has already
                // shown a toast or opened the login screen.
                if (checkLoginAndNetwork()) {
                    ActivityNavigator.openActivity(getActivity(), MyCouponActivity.class, false);
                }
                break;

            case R.id.img_sms: //消息
                AnalyticsHelper.onEvent(getActivity(), pageTitle, "消息");
                if (checkLoginAndNetwork()) {
                    ActivityNavigator.openActivity(getActivity(), MessageCenterHomeActivity.class, false);
                }
                break;

            // Settings, profile, favourites, brands, login, register, invite and about all open
            // without the login and network check.
            case R.id.img_setting:
                ActivityNavigator.openActivity(getActivity(), SettingActivity.class, false);
                break;

            case R.id.ll_userinfo: // 个人信息
                AnalyticsHelper.onEvent(getActivity(), pageTitle, "个人信息");
                ActivityNavigator.openActivity(getActivity(), PersonZoneCenterActivity.class, false);
                break;

            case R.id.layout_goods_store: // 收藏商品
                AnalyticsHelper.onEvent(getActivity(), pageTitle, "收藏商品");
                ActivityNavigator.openActivity(getActivity(), StorageGoodsActivity.class, false);
                break;

            case R.id.layout_pinpai_care:  // 关注品牌
                AnalyticsHelper.onEvent(getActivity(), pageTitle, "关注品牌");
                ActivityNavigator.openActivity(getActivity(), CaredBrandActivity.class, false);
                break;

            // The avatar on the logged-out panel and the login text share one branch, so both
            // record the same "登录" event and open the login screen.
            case R.id.login_register_for_mine: // 登录注册用户头像
            case R.id.tv_account_login:
                AnalyticsHelper.onEvent(getActivity(), pageTitle, "登录");
                ActivityNavigator.openActivity(getActivity(), LoginActivity.class, false);
                break;

            case R.id.tv_account_reg: // 注册
                AnalyticsHelper.onEvent(getActivity(), pageTitle, "注册");
                ActivityNavigator.openActivity(getActivity(), RegisterActivity.class, false);
                break;

            case R.id.my_order: // 我的全部订单
                if (checkLoginAndNetwork()) {
                    // Each order entry passes its own string to OrdersActivity.start: "0" for all
                    // orders, and "1" through "4" for the four status entries below, matching the
                    // order of their badges.
                    OrdersActivity.start(getActivity(), "0");
                }
                break;

            case R.id.waiting_for_fukuan: // 待付款
                if (checkLoginAndNetwork()) {
                    OrdersActivity.start(getActivity(), "1");
                }
                break;

            case R.id.waiting_for_fahuo: //待发货
                if (checkLoginAndNetwork()) {
                    OrdersActivity.start(getActivity(), "2");
                }
                break;

            case R.id.waiting_for_shouhuo: //待收货
                if (checkLoginAndNetwork()) {
                    OrdersActivity.start(getActivity(), "3");
                }
                break;

            case R.id.waiting_for_pingjia: //待评论
                if (checkLoginAndNetwork()) {
                    OrdersActivity.start(getActivity(), "4");
                }
                break;

            case R.id.waiting_for_saled: //在线售后
                if (checkLoginAndNetwork()) {
                    ActivityNavigator.openActivity(getActivity(), AfterServiceManageActivity.class, false);
                }
                break;

            case R.id.txt_addr: //收货地址
                if (checkLoginAndNetwork()) {
                    ActivityNavigator.openActivity(getActivity(), AddressListActivity.class, false);
                }
                break;

            case R.id.txt_yaoqing: //邀请有礼
                AnalyticsHelper.onEvent(getActivity(), pageTitle, "邀请有礼");
                // Opens the invite page in WebViewActivity with the URL from ApiConfig and a title
                // from resources; no login or network check is made first.
                String url = ApiConfig.inviteUrl;
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("title", getString(R.string.shareprize));
                intent.putExtra("url", url);
                startActivity(intent);
                break;

            case R.id.alter_pwd_arrow: //修改密码
                if (checkLoginAndNetwork()) {
                    Intent changePwdIntent = new Intent(getActivity(), ForgotPwdActivity.class);
                    // The extra "type" is 1. The phone number is read under the key "phone", the
                    // same key that parseUserInfo writes with putString2, and it falls back to an
                    // empty string when nothing is stored.
                    changePwdIntent.putExtra("type", 1);
                    changePwdIntent.putExtra("phone", AppPreferences.getString("phone", ""));
                    startActivity(changePwdIntent);
                }
                break;

            case R.id.service_arrow: //在线咨询
                if (checkLoginAndNetwork()) {
                    // Unlike the other checked entries, this one records its analytics event and
                    // the TalkingData custom event only after the login and network check passes.
                    AnalyticsHelper.onEvent(getActivity(), pageTitle, "在线咨询");
                    TalkingDataAppCpa.onCustEvent4();
                    Intent intent2 = new Intent(getActivity(), WebViewActivity.class);
                    intent2.putExtra("url", ApiConfig.serviceUrl);
                    intent2.putExtra("title", getString(R.string.kefu_title));
                    startActivity(intent2);
                }
                break;

            case R.id.aboutme: //意见反馈
                // The event is recorded under the category "设置页面" rather than pageTitle. The check
                // below repeats checkLoginAndNetwork inline: offline shows a toast and returns at
                // once, and a missing login opens LoginActivity instead of the feedback screen.
                AnalyticsHelper.onEvent(getActivity(), "设置页面", "意见反馈");
                if (!CommonUtils.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), R.string.check_network, Toast.LENGTH_SHORT).show();
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                if (!LoginManager.getInstance().isLoggedIn()) {
                    Intent intent4 = new Intent();
                    intent4.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent4);
                    break;
                }
                Intent intent3 = new Intent(getActivity(), FeedBack.class);
                startActivity(intent3);
                break;

            case R.id.ll_about: //关于我们
                ActivityNavigator.openActivity(getActivity(), AboutActivity.class, false);
                break;

        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 检测网络状态和登录状态
     */
    private boolean checkLoginAndNetwork() {
        // Network is tested before login, so a user who is both offline and logged out only sees
        // the network toast and is not sent to login. The method returns true only when both tests
        // pass.
        boolean canLink = false;
        if (!CommonUtils.isNetworkConnected(getActivity())) {
            Toast.makeText(getActivity(), R.string.check_network, Toast.LENGTH_SHORT).show();
        } else if (!LoginManager.getInstance().isLoggedIn()) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), LoginActivity.class);
            startActivity(intent);
        } else {
            canLink = true;
        }
        return canLink;
    }

    private void bindViews(View contentView) {
        loggedInLayout = (RelativeLayout) contentView.findViewById(R.id.layout_logined);
        userInfoLayout = (RelativeLayout) contentView.findViewById(R.id.ll_userinfo);
        loggedOutLayout = (LinearLayout) contentView.findViewById(R.id.layout_unlogin);
        registerText = (TextView) contentView.findViewById(R.id.tv_account_reg);
        loginRegisterIcon = (CircleImageView) contentView.findViewById(R.id.login_register_for_mine);
        loginText = (TextView) contentView.findViewById(R.id.tv_account_login);

        messageIcon = (ImageView) contentView.findViewById(R.id.img_sms);

        // The icon is shown only if the main activity exists and its own notice icon is currently
        // on screen; it is not updated later unless bindViews runs again.
        noticeIcon = contentView.findViewById(R.id.notice_icon);
        MainActivity activity = ActivityStack.getMainActivity();
        if(activity != null && activity.noticeIcon != null && activity.noticeIcon.isShown()){
            noticeIcon.setVisibility(View.VISIBLE);
        }else{
            noticeIcon.setVisibility(View.GONE);
        }
        settingIcon = (ImageView) contentView.findViewById(R.id.img_setting);
        userIconView = (DraweeView) contentView.findViewById(R.id.logined_user_icon);
        nicknameText = (TextView) contentView.findViewById(R.id.userNameforlogin);
        pointsText = (TextView) contentView.findViewById(R.id.tv_wzd_count);
        favoriteGoodsLayout = (LinearLayout) contentView.findViewById(R.id.layout_goods_store);
        // Both count views use the id tv_store_count, so each is searched inside its own parent
        // layout; searching from contentView would return the same first match for both.
        favoriteGoodsCount = (TextView) favoriteGoodsLayout.findViewById(R.id.tv_store_count);
        followedBrandLayout = (LinearLayout) contentView.findViewById(R.id.layout_pinpai_care);
        followedBrandCount = (TextView) followedBrandLayout.findViewById(R.id.tv_store_count);
        //设置“关注品牌”图标对应的文字
        ((TextView) followedBrandLayout.findViewById(R.id.comment_tile)).setText(getResources().getString(R.string.pinpaicare));

        ordersLayout = (RelativeLayout) contentView.findViewById(R.id.my_order);
        unpaidLayout = (RelativeLayout) contentView.findViewById(R.id.waiting_for_fukuan);
        unpaidBadge = (TextView) contentView.findViewById(R.id.txt_num_daifukuan);
        unshippedLayout = (RelativeLayout) contentView.findViewById(R.id.waiting_for_fahuo);
        unshippedBadge = (TextView) contentView.findViewById(R.id.txt_num_daifahuo);
        receivingLayout = (RelativeLayout) contentView.findViewById(R.id.waiting_for_shouhuo);
        receivingBadge = (TextView) contentView.findViewById(R.id.txt_num_daishouhuo);
        reviewLayout = (RelativeLayout) contentView.findViewById(R.id.waiting_for_pingjia);
        reviewBadge = (TextView) contentView.findViewById(R.id.txt_num_daipingjia);
        afterSaleLayout = (RelativeLayout) contentView.findViewById(R.id.waiting_for_saled);
        afterSaleBadge = (TextView) contentView.findViewById(R.id.txt_num_saled);

        addressText = (TextView) contentView.findViewById(R.id.txt_addr);
        feedbackText = (TextView) contentView.findViewById(R.id.aboutme);

        couponLayout = (LinearLayout) contentView.findViewById(R.id.my_coupon_info_layout);
        couponText = (TextView) contentView.findViewById(R.id.my_coupon_info);
        changePwdArrow = (TextView) contentView.findViewById(R.id.alter_pwd_arrow);
        inviteText = (TextView) contentView.findViewById(R.id.txt_yaoqing);  //邀请有礼
        serviceArrow = (TextView) contentView.findViewById(R.id.service_arrow);

        aboutLayout = (LinearLayout) contentView.findViewById(R.id.ll_about);
        versionText = (TextView) contentView.findViewById(R.id.tv_version);
        // Shows the app version name with a leading "V".
        versionText.setText("V" + AppContext.getInstance().getAPPVersionName());
    }

    /****************************** 个人基本信息 请求数据 ****************************************/
    private void requestUserInfo() {
        // The only parameter sent is the device id under "app_device"; the response handler is
        // this fragment.
        HashMap<String, Object>  params = new HashMap<>();
        params.put("app_device", CommonUtils.getDeviceId2(getActivity()));
        // Request type 1 must match the case 1 branch in onSuccess.
        RequestHelper.requestWithParams(1, ApiPaths.userInfo, params, this);
    }

    // 解析用户信息
    private void parseUserInfo(String jsonText) {
        // Fills the view only when the top-level code is "0" and data.success is "1". For any
        // other code the server's msg is shown as a toast. Code "0" with a missing data object or
        // a different success value changes nothing.
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(jsonText);
            String code = jsonObject.optString("code");
            String msg = jsonObject.optString("msg");

            if ("0".equals(code)) {
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null && "1".equals(data.optString("success"))) { // 操作成功
                    JSONObject user = data.optJSONObject("user");

                    String photo = user.optString("avatar");
                    // nickName falls back to "五洲会" only when the key is absent; an empty value is
                    // shown as it is.
                    String nickname = user.optString("nickName", "五洲会");
                    String phone = user.optString("phoneNum");
                    // The avatar URL, nickname and phone are saved before the views are updated,
                    // and the change-password entry in onClick later reads back the phone key.
                    AppPreferences.putString2("photo", photo);
                    AppPreferences.putString2("nickname", nickname);
                    AppPreferences.putString2("phone", phone);

                    nicknameText.setText(nickname);
                    // An empty or missing avatar URL falls back to the bundled default icon
                    // instead of loading an image.
                    if (!TextUtils.isEmpty(photo)) {
                        userIconView.setImage(photo);
                    } else {
                        userIconView.setImage(R.drawable.account_defaulticon);
                    }

                    // Each order count defaults to 0 when its key is absent. The five counts feed
                    // the unpaid, unshipped, receiving, review and after-sale badges in that
                    // order.
                    int applyReturn = user.optInt("order_no_pay", 0); // 待付款 未付款数
                    int afterSale = user.optInt("order_payed", 0); // 待发货  已付款  数
                    int shipped = user.optInt("order_shipping", 0); // 待收货  已发货数
                    int applyReview = user.optInt("order_review", 0); // 待评价  已签收
                    int alreadyApply = user.optInt("apply_count", 0); // 待售后
                    String points = user.optString("total_points", "0"); //积点
                    String goodsFavorites = user.optString("collect_goods_count", "0"); //收藏的商品数
                    String brandFavorites = user.optString("care_brand_count", "0");//关注的品牌数

                    // A badge is shown only for a count above zero. For example, 7 shows "7", 150
                    // shows overflowText, and 0 hides the badge while leaving its old text in
                    // place.
                    if (applyReturn > 0) {
                        String digitText = applyReturn > 99 ? overflowText : applyReturn + "";
                        unpaidBadge.setText(digitText);
                    }
                    unpaidBadge.setVisibility(applyReturn > 0 ? View.VISIBLE : View.GONE);
                    if (afterSale > 0) {
                        String digitText = afterSale > 99 ? overflowText : afterSale + "";
                        unshippedBadge.setText(digitText);
                    }
                    unshippedBadge.setVisibility(afterSale > 0 ? View.VISIBLE : View.GONE);
                    if (shipped > 0) {
                        String digitText = shipped > 99 ? overflowText : shipped + "";
                        receivingBadge.setText(digitText);
                    }
                    receivingBadge.setVisibility(shipped > 0 ? View.VISIBLE : View.GONE);
                    if (applyReview > 0) {
                        String digitText = applyReview > 99 ? overflowText : applyReview + "";
                        reviewBadge.setText(digitText);
                    }
                    reviewBadge.setVisibility(applyReview > 0 ? View.VISIBLE : View.GONE);
                    if (alreadyApply > 0) {
                        String digitText = alreadyApply > 99 ? overflowText : alreadyApply + "";
                        afterSaleBadge.setText(digitText);
                    }
                    afterSaleBadge.setVisibility(alreadyApply > 0 ? View.VISIBLE : View.GONE);
                    // Points stay a string and are inserted into the scores_mine format resource.
                    // Missing points and favourite counts show as "0".
                    pointsText.setText(String.format(getString(R.string.scores_mine), points));
                    followedBrandCount.setText(brandFavorites);
                    favoriteGoodsCount.setText(goodsFavorites);
                }
            } else {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 网络请求接口回调
     */
    @Override
    public void onSuccess(int type, Object tag, String json) {
        // The response is dropped when the fragment has no activity or the activity is finishing,
        // because parsing touches views and calls getString.
        if (getActivity() != null && !getActivity().isFinishing()) {
            switch (type) {
                case 1: // 用户基本信息请求成功
                    // The flag is cleared before parsing, so later onResume calls reload the
                    // profile even if this response carried an error code or failed to parse.
                    dataLoaded = false;
                    parseUserInfo(json);
                    break;
            }
        }

    }

    // A failed request does nothing here, so the logged-in panel keeps whatever it showed before.
    @Override
    public void onFailure(int type, Object tag, String json) {

    }

    // No work runs on completion, whether the request succeeded or failed.
    @Override
    public void onComplete(int what, Object tag) {

    }

}

/*
 * Runs the splash screen: once the PermissionActivity base reports the permissions granted, it
 * loads server config through ServInfoLoader, then leaves for the guide pager, the main screen or
 * an advert screen no sooner than two seconds after the load began. Results arrive through the
 * LoadListener callbacks. onServInfoLoaded stores the address version and the advert data, may
 * download an advert image, and ends either in sendAdvDelayed or in the retry dialog. The delayed
 * Handler message carries the image path, URL and title to gotoNextPage, which finishes the
 * activity. startTime is set in loadServInfo, so a load must start before any delayed send.
 */
package com.valvato.wzhouhui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.global.team.library.framework.index.PermissionActivity;
import com.global.team.library.utils.tool.LogUtil;
import com.global.team.library.utils.tool.UrlUtil;
import com.global.team.library.utils.image.CustomDraweeView;
import com.global.team.library.widget.AlertDialogBuilder;
import com.valvato.wzhouhui.model.home.activity.AdvierActivity;
import com.valvato.wzhouhui.model.home.activity.GuideViewpageActivity;
import com.valvato.wzhouhui.model.home.bean.ServInfo;
import com.valvato.wzhouhui.support.config.AdvConfig;
import com.valvato.wzhouhui.support.prefs.AppPrefs;
import com.valvato.wzhouhui.support.prefs.AppDataManager;
import com.valvato.wzhouhui.support.ServInfoLoader;
import com.valvato.wzhouhui.support.util.AdvImageLoader;
import com.valvato.wzhouhui.support.util.AppNavigator;
import com.networkbench.agent.impl.NBSAppAgent;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.util.ArrayList;

/**
 * 预加载网络：
 * 1.获取配置信息
 * 2.获取广告,发送延时显示消息
 * 3.接收延时消息,跳转对应页面.
 */

public class WelcomeActivity extends PermissionActivity implements ServInfoLoader.LoadListener {
    /**
     * Wall-clock milliseconds when the latest config load began; sendAdvDelayed measures elapsed
     * time from it, and each retry resets it.
     */
    private long startTime;
    private ServInfoLoader servInfoLoader;
    private boolean isFirstUse;
    /**
     * Delivers the delayed navigation message built in sendAdvDelayed, so the Bundle keys read
     * here must match the ones written there; onDestroy clears pending messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A key written with a null value reads back as null, and gotoNextPage treats an empty
            // or null image path as "no advert".
            String advImgPath = msg.getData().getString("advImgPath");
            String advUrl = msg.getData().getString("advUrl");
            String advTitle = msg.getData().getString("advTitle");
            gotoNextPage(advImgPath, advUrl, advTitle);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //使用NBS插件
        NBSAppAgent.setLicenseKey("YOUR_NBS_LICENSE_KEY")
                .withLocationServiceEnabled(true)
                .enableLogging(true)
                .start(this.getApplicationContext());
        NBSAppAgent.setLogging(100);
        super.onCreate(savedInstanceState);
    }

    /**
     * 必备的三个权限
     */
    @Override
    protected String[] getRequiredPermissions() {
        // The config load starts from onPermissionsGranted, so the splash waits on these three
        // grants before any navigation can happen.
        return new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION};
    }

    /**
     * 有权限执行这个方法
     */
    @Override
    protected void onPermissionsGranted() {
        //获取服务器配置参数
        loadServInfo();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initData() {
    }

    /**
     * 设置欢迎页
     */
    @Override
    protected void initViews() {

        //设置欢迎页
        CustomDraweeView background = (CustomDraweeView) findViewById(R.id.background);
        background.setImage(R.drawable.welcome_new_720p);

        //talkingData统计
        TalkingDataAppCpa.onCustEvent1();
        // Fires only when the stored launch count equals exactly 2, so the second event is not
        // repeated on later launches.
        if (AppPrefs.getLaunchCount() == 2) {
            TalkingDataAppCpa.onCustEvent2();
        }

        // Deep links are matched by substring on the whole URI. For example, a URI containing
        // "productDetail" with productId=123 stores "123" for later use, while an empty productId
        // stores nothing. A URI containing both keywords is handled as a product detail because
        // that check comes first.
        Uri data = getIntent().getData();
        if (data != null) {
            String dat = data.toString();
            if (dat.contains("productDetail")) { //商品详情
                String goodsId = UrlUtil.getParam(dat, "productId");
                LogUtil.log("deeplink goodsId:" + goodsId);
                if (!TextUtils.isEmpty(goodsId)) {
                    AppPrefs.setDeepLinkGoodsId(goodsId);
                }
            } else if (dat.contains("couponList")) {  //coupon详情
                AppPrefs.setOpenCouponList(true);
            }
        }

        AppNavigator.init();

        AppDataManager.getInstance(BaseApplication.getContext()).refresh();
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public boolean isActive() {
        // Returns true in every state, including while finishing; sendAdvDelayed and
        // showRetryDialog check isFinishing themselves.
        return true;
    }

    /**
     * 加载配置信息成功
     */

    @Override
    public void onLoadSuccess(String result) {
        // The result string is ignored; onServInfoLoaded reads the ServInfo from BaseApplication,
        // and a null there still leads to the retry dialog.
        onServInfoLoaded();

    }

    /**
     * 加载失败
     */
    @Override
    public void onLoadFailed() {
        // The dialog's retry button calls loadServInfo again, so a failed load can be repeated any
        // number of times.
        showRetryDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending navigation message so a destroyed splash does not start another
        // activity.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 加载配置信息
     */
    private void loadServInfo() {
        // Reset on every attempt, including retries, so the two-second minimum counts from the
        // latest load.
        startTime = System.currentTimeMillis();
        // 加载ServInfo
        BaseApplication.getContext().setBeanServInfo(null); // 清空旧数据
        // The loader is created once and reused by every retry.
        if (servInfoLoader == null) {
            servInfoLoader = new ServInfoLoader(this, this);
        }
        servInfoLoader.load();

    }

    /**
     * 加载配置信息成功后
     */
    private void onServInfoLoaded() {
        ServInfo beanServInfo = BaseApplication.getContext().getBeanServInfo();

        // A complete advert needs image, click URL and title all non-empty. Without one the flow
        // goes on with no advert. A null ServInfo shows the retry dialog.
        boolean isAdv = false; //是否有广告
        if (beanServInfo != null) {
            // 监测地址改变:检测地址版本改变
            String addressVerIs = beanServInfo.getAddressVersion();
            // A null server version is treated as empty. When it differs from the stored one, the
            // cached address is emptied before the new version is saved. For example, stored "3"
            // and server "4" clear the cache and save "4", and a later launch with "4" keeps it.
            if (addressVerIs == null) {
                addressVerIs = "";
            }
            LogUtil.log("addressVerIs net:" + addressVerIs);
            LogUtil.log("addressVerIs loc:" + AppPrefs.getAddressVersion());
            if (!addressVerIs.equals(AppPrefs.getAddressVersion())) {
                AppPrefs.setAddressCache("");
            }
            AppPrefs.setAddressVersion(addressVerIs);

            //获取广告
            ServInfo.ServInfoAdvert imageAdv = beanServInfo.getAdvert();
            String imageAdvUrl = (imageAdv == null) ? null : imageAdv.getImageUrl();
            String imageAdvClickTo = (imageAdv == null) ? null : imageAdv.getClickUrl();
            String imageAdvClickToTitle = (imageAdv == null) ? null : imageAdv.getTitle();

            if (!TextUtils.isEmpty(imageAdvUrl) && !TextUtils.isEmpty(imageAdvClickTo) && !TextUtils.isEmpty(imageAdvClickToTitle)) {//有广告
                isAdv = true;

                // The complete advert is copied into AdvConfig's static fields and persisted
                // through save().
                AdvConfig.imageUrl = imageAdvUrl;
                AdvConfig.clickUrl = imageAdvClickTo;
                AdvConfig.title = imageAdvClickToTitle;
                AdvConfig.save();

                //预加载广告图(不显示)
                ArrayList<ServInfo.AdvertItem> advertise = beanServInfo.getAdvertItems();
                if (advertise != null) {
                    boolean get = false;
                    String reImg = null;
                    String imgUrl = null;
                    String title = null;

                    // Type 0 items are only downloaded ahead of time. Any other type is the
                    // candidate to show, and when there are several, the last one in the list
                    // wins.
                    for (int i = 0; i < advertise.size(); i++) {
                        ServInfo.AdvertItem advertItem = advertise.get(i);
                        if (advertItem.getType() == 0) {
                            preloadAdvImage(advertItem.getImage());
                        } else {
                            get = true;
                            reImg = advertItem.getImage();
                            imgUrl = advertItem.getUrl();
                            title = advertItem.getTitle();
                        }
                    }

                    // With a candidate, navigation waits for its download callback; without one,
                    // it goes on with no advert.
                    if (get) {
                        //在显示过程中加载广告
                        loadAdvImage(reImg, imgUrl, title);

                    } else {
                        sendAdvDelayed(null, null, null);
                    }
                } else {
                    sendAdvDelayed(null, null, null);
                }
            }
        }

        // Each path issues exactly one trigger: a null ServInfo shows the dialog, no complete
        // advert sends here, and a complete advert has already sent above or through the image
        // callback.
        if (beanServInfo == null) {
            // show retry dialog
            showRetryDialog();
        } else if (!isAdv) {
            sendAdvDelayed(null, null, null);
        }
    }


    /**
     * 发送广告延时消息
     */
    private void sendAdvDelayed(String advImgPath, String advUrl, String advTitle) {
        // Skips the send if the activity is already closing, for example after the user backs out
        // during the load.
        if (isFinishing()) return;

        // The delay tops the elapsed time up to 2000 ms: a load that took 500 ms waits 1500 ms
        // more, while one that took 2500 ms sends with no delay.
        long delay = 0;
        long delt = System.currentTimeMillis() - startTime;
        if (delt < 2000L) {
            delay = 2000L - delt;
        }

        // The handler does not inspect what; only the Bundle contents matter.
        Message message = handler.obtainMessage();
        message.what = 0;
        message.getData().putString("advImgPath", advImgPath);
        message.getData().putString("advUrl", advUrl);
        message.getData().putString("advTitle", advTitle);
        handler.sendMessageDelayed(message, delay);
    }

    /**
     * 加载失败,提示重新连接
     */
    private void showRetryDialog() {
        // Keeps the dialog from being attached to a closing window.
        if (isFinishing()) return;

        // Not cancelable, so the user has to choose between retry and quit.
        new AlertDialogBuilder(this)
                .setMessage(R.string.index_faild)
                .setLeftButton(R.string.dialog_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadServInfo();
                    }
                })
                .setRightButton(R.string.dialog_quit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppNavigator.exitApp();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * 跳转到其他的页面
     */

    private void gotoNextPage(String advImgPath, String advUrl, String advTitle) {
        /**
         * 在WelcomeActivity中读取保存的isFirstUse值，判断是否为第一次使用更新后的app，
         * 如果是跳转至GuideViewpageActivity，
         * 如果不是跳转至MainActivity或广告页，
         */

        SharedPreferences sp = getSharedPreferences("isFirstUse", MODE_PRIVATE);
        // The flag defaults to true when the key is absent. It is written false before the guide
        // starts, so the guide shows once, and that launch skips any advert.
        isFirstUse = sp.getBoolean("isFirstUse_4.4.1", true);

        if (isFirstUse) {
            //实例化这个SharedPreferences的编辑功能
            SharedPreferences.Editor editor_isFirstUse = sp.edit();
            //将“isFirstUse”标志置为false，表示再次进入app时就不会进入新版本引导页了
            editor_isFirstUse.putBoolean("isFirstUse_4.4.1", false);
            //提交保存数据
            editor_isFirstUse.apply();

            Intent intent = new Intent(this, GuideViewpageActivity.class);

            startActivity(intent);
        } else {
            // A non-empty path is the local path from AdvImageLoader's onSuccess, passed on with
            // its URL and title.
            if (TextUtils.isEmpty(advImgPath)) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, AdvierActivity.class);
                intent.putExtra("img", advImgPath);
                intent.putExtra("advUrl", advUrl);
                intent.putExtra("advTitle", advTitle);
                startActivity(intent);
            }

        }

        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return to it.
        finish();
    }


    /**
     * 加载广告图
     */
    public void loadAdvImage(final String imgPath, final String advUrl, final String advTitle) {
        // Both outcomes go through sendAdvDelayed, so the download time counts toward the
        // two-second minimum; a failed download falls back to no advert.
        AdvImageLoader.load(this, imgPath, new AdvImageLoader.AdvImageCallback() {
            @Override
            public void onSuccess(String path) {
                sendAdvDelayed(path, advUrl, advTitle);
            }

            @Override
            public void onFailure() {
                sendAdvDelayed(null, null, null);
            }
        });
    }

    /*预加载广告图*/
    public void preloadAdvImage(final String imgPath) {
        // With a null callback the image is only loaded and navigation is not triggered.
        AdvImageLoader.load(this, imgPath, null);
    }

}

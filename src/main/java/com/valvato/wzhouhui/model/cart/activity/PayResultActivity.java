/*
 * Shows whether a payment succeeded, based on the "success", "order_id" and "from" intent extras,
 * then loads recommended goods for the order into a grid. Every network reply arrives through
 * onRequestSuccess or onRequestFailure and is routed by the request type constant it was sent
 * with. When a share configuration reply is handled, its text and link are stored and the share
 * sheet opens. Any end to sharing asks the server for a share coupon, and a code 0 reply shows the
 * coupon dialog. The right button leaves to an order list: the store order list when launched
 * "from_store", otherwise the orders screen on the main activity's tab 3.
 */
package com.valvato.wzhouhui.model.cart.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.utils.common.ActivityUtils;
import com.global.team.library.widget.ActivityBinder;
import com.global.team.library.widget.AlertDialogBuilder;
import com.global.team.library.widget.CustomFitGridView;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.LoadingDialog;
import com.global.team.library.widget.ToastUtil;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.cart.adapter.RecommendGoodsAdapter;
import com.valvato.wzhouhui.model.cart.bean.RecommendGoods;
import com.valvato.wzhouhui.model.mine.activity.CouponListActivity;
import com.valvato.wzhouhui.model.mine.activity.OrdersActivity;
import com.valvato.wzhouhui.model.store.activity.StoreOrderListActivity;
import com.valvato.wzhouhui.support.ShareHelper;
import com.valvato.wzhouhui.support.network.ActivityTracker;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付结果页面
 */
@NBSInstrumented
public class PayResultActivity extends BaseActivity implements View.OnClickListener,
        ResponseCallback, TraceFieldInterface {

    private CustomTitleBar titleBar;
    private TextView leftButton;
    private TextView rightButton;
    private View tipView;
    private TextView tipText;
    private TextView shareTipText;

    private CustomFitGridView goodsGrid;
    private RecommendGoodsAdapter goodsAdapter;
    private ArrayList<RecommendGoods> goodsList;
    private RelativeLayout contentLayout;
    private ScrollView goodsScroll;

    /**
     * Read from the "success" extra with a default of false, so a missing extra shows the failure
     * layout with the repay button.
     */
    private boolean paySuccess;
    /**
     * Compared only against "from_store" in onClick to choose between the store order list and the
     * main-tab orders screen.
     */
    private String from;
    /**
     * The "" initial value is replaced in readIntentExtras by getStringExtra, which returns null
     * when the extra is absent; that value goes unchanged into the request parameters.
     */
    private String orderId = "";
    /**
     * Filled from data.tips in handleShareConfig and used as the coupon dialog's message, so it
     * stays null if no share config has been handled.
     */
    private String payTips;

    /**
     * Share content taken from data.shareConfig and passed to ShareHelper.share in
     * shareToPlatforms.
     */
    private String shareTitle;
    private String shareDesc;
    private String shareLink;
    private String shareImageUrl;

    /**
     * Request type ids sent with ApiClient.request and passed back as requestType to the
     * callbacks. Final fields with constant initializers count as constants, which is why they can
     * be switch case labels; they must stay distinct.
     */
    private final int requestShareConfig = 1;
    private final int requestGoods = 2;
    private final int requestCoupon = 3;
    /**
     * Set to true in showCouponDialog once the share coupon request has returned code 0.
     */
    private boolean shareRewarded = false;

    /**
     * Message what 0 runs openOrdersDelayed; any other what value is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    PayResultActivity.this.openOrdersDelayed();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Comma-separated channel list handed as-is to ShareHelper.share.
     */
    private final String shareChannels = "wechat,moments";

    @Override
    protected int getLayoutId() {
        return R.layout.view_pay_result;
    }

    @Override
    protected void readIntentExtras() {
        paySuccess = getIntent().getBooleanExtra("success", false);
        orderId = getIntent().getStringExtra("order_id");
        from = getIntent().getStringExtra("from");
    }

    @Override
    protected void initView() {
        // 加载失败时点击刷新页面
        ActivityBinder.with(this).bind(this, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                loadPayDonePage();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        titleBar = (CustomTitleBar) findViewById(R.id.headview);
        goodsScroll = (ScrollView) findViewById(R.id.scroll_pay_goods);
        tipView = findViewById(R.id.v_tip);
        tipText = (TextView) findViewById(R.id.tv_tip);
        shareTipText = (TextView) findViewById(R.id.txt_share_tip);
        leftButton = (TextView) findViewById(R.id.btn_left);
        rightButton = (TextView) findViewById(R.id.btn_right);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_conntent);
        goodsGrid = (CustomFitGridView) findViewById(R.id.grid_goods);
        goodsAdapter = new RecommendGoodsAdapter(this);
        goodsGrid.setAdapter(goodsAdapter);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // The title bar back arrow only finishes and sets no result, unlike the left button, which
        // sets RESULT_OK first.
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // On success the left button is hidden. On failure it becomes the repay button, which in
        // onClick returns RESULT_OK to the caller and closes.
        if (paySuccess) {
            titleBar.setTextCenter(R.string.payresult_title_suc);
            tipText.setText(R.string.payresult_suc);
            leftButton.setVisibility(View.GONE);
            tipView.setBackgroundResource(R.drawable.icon_pay_success);
            shareTipText.setText("");
        } else {
            titleBar.setTextCenter(R.string.payresult_title_fail);
            tipText.setText(R.string.payresult_fail);
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setText(R.string.payresult_repay);
            tipView.setBackgroundResource(R.drawable.icon_pay_fail);
            shareTipText.setText(R.string.payresult_failtip);
        }
        // The goods request is sent for both the success and the failure outcome.
        loadPayDonePage();

    }

    /**
     * 加载支付完成页面数据
     */
    private void loadPayDonePage() {
        // Puts the page into its loading state; the reply switches it to showContent,
        // showNetworkError or, through showGoodsError, showLoadFailed.
        ActivityBinder.with(this).showLoading();
        HashMap<String, Object> params = new HashMap<>();
        params.put("order_id", orderId);
        ApiClient.request(requestGoods, "recommend.payDonePage", params,
                this);
    }

    @Override
    public void onRequestSuccess(int requestType, Object tag, String result) {
        switch (requestType) {
            case requestGoods:
                // Content is shown before parsing; if parsing or the server code fails,
                // showGoodsError then replaces it with the load-failed state.
                ActivityBinder.with(this).showContent();
                showRelatedGoods(result);
                break;
            case requestCoupon:
                // Closes the dialog opened in requestShareCoupon before the reply is examined.
                LoadingDialog.dismiss();
                handleCouponResponse(result);
                break;
            case requestShareConfig:
                LoadingDialog.dismiss();
                handleShareConfig(result);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestFailure(int requestType, Object tag) {
        switch (requestType) {
            case requestGoods:
                // A transport failure hides the grid and shows the network error view, whose click
                // listener set in initView retries the load.
                goodsGrid.setVisibility(View.GONE);

                ActivityBinder.with(this).showNetworkError();
                break;
            case requestCoupon:
                LoadingDialog.dismiss();
                ToastUtil.show(context, R.string.error_share);
                break;
            case requestShareConfig:
                LoadingDialog.dismiss();
                ToastUtil.show(this, R.string.network_error);
                break;
            default:
                break;
        }
    }

    /**
     * A cancelled request changes neither the loading state nor the loading dialog.
     */
    @Override
    public void onRequestCancel(int requestType, Object tag) {
    }

    /**
     * optInt returns 0 when "code" is missing, so a reply like {"msg":"x"} counts as success and
     * opens the coupon dialog. A nonzero code shows the server msg, or the requestfailed text when
     * msg is empty. Unparsable JSON is caught and shows requestfailed.
     */
    private void handleCouponResponse(final String response) {
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(response);
            String msg = jsonObject.optString("msg");
            int code = jsonObject.optInt("code");

            if (code == 0)

            {
                showCouponDialog();
            } else {
                ToastUtil.show(
                        PayResultActivity.this,
                        TextUtils.isEmpty(msg) ? getString(R.string.requestfailed) : msg);
            }

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(this, R.string.requestfailed);
        }
    }

    /**
     * 显示相关推荐商品
     *
     * @param response
     */
    private void showRelatedGoods(String response) {
        // Declared outside the try so the catch can pass on whatever msg was read before the
        // failure; an empty msg falls back to the requestfailed text.
        String msg = "";
        try {
            JSONObject jsonResult = NBSJSONObjectInstrumentation.init(response);
            msg = jsonResult.optString("msg");
            int code = jsonResult.optInt("code");
            if (code == 0) {

                // getJSONArray throws JSONException when "data" is absent or not an array; that
                // lands in the catch and leads to showGoodsError.
                JSONArray array = jsonResult.getJSONArray("data");
                // An empty list hides the whole recommendation area rather than showing an empty
                // grid.
                if (array == null || array.length() == 0) {
                    // 没有相关商品时隐藏商品列表
                    contentLayout.setVisibility(View.GONE);

                } else {
                    // The list is reused and cleared, so a retry through loadPayDonePage replaces
                    // the items instead of appending duplicates.
                    if (goodsList == null) {
                        goodsList = new ArrayList<>();
                    } else {
                        goodsList.clear();
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        RecommendGoods goods = new RecommendGoods();
                        goods.setGoodsId(jsonObject.optString("goods_id"));
                        goods.setGoodsSn(jsonObject.optString("goods_sn"));
                        goods.setGoodsTitle(jsonObject.optString("goods_title"));
                        goods.setGoodsImage(jsonObject.optString("goods_image"));
                        goods.setShopPrice(jsonObject.optString("shop_price"));
                        goods.setMarketPrice(jsonObject.optString("market_price"));
                        // A missing goods_num defaults to Integer.MAX_VALUE, while the other
                        // integer fields default to 0 through optInt.
                        goods.setGoodsNum(jsonObject.optInt("goods_num", Integer.MAX_VALUE));
                        goods.setAppTag(jsonObject.optInt("app_tag"));
                        goods.setNewGoods(jsonObject.optInt("new_goods"));
                        goods.setLogo(jsonObject.optString("logo"));
                        goods.setBindType(jsonObject.optString("bind_type"));
                        goods.setSavePrice(jsonObject.optString("save_price"));
                        goods.setBindNum(jsonObject.optInt("bind_num"));

                        goodsList.add(goods);

                    }

                    // The adapter receives this same list instance, which the next successful load
                    // clears and refills.
                    goodsAdapter.setData(goodsList);

                    contentLayout.setVisibility(View.VISIBLE);

                    goodsGrid.setVisibility(View.VISIBLE);
                    // Scrolls back to the top after each refill so the result header is visible
                    // again.
                    goodsScroll.smoothScrollTo(0, 0);

                }
            } else {
                showGoodsError(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showGoodsError(msg);

        }

    }

    /**
     * Shared error path for the goods request: toasts the server msg or the requestfailed text,
     * hides the grid and shows the load-failed state.
     */
    private void showGoodsError(String msg) {
        ToastUtil.show(PayResultActivity.this, TextUtils.isEmpty(msg) ? getString(
                R.string.requestfailed) : msg);
        goodsGrid.setVisibility(View.GONE);
        ActivityBinder.with(this).showLoadFailed();
    }

    /**
     * 处理分享配置信息
     *
     * @param response
     */
    private void handleShareConfig(final String response) {
        try {

            JSONObject jsonResult = NBSJSONObjectInstrumentation.init(response);
            String msg = jsonResult.optString("msg");
            int code = jsonResult.optInt("code");

            if (code == 0) {
                JSONObject jsonObject = jsonResult.optJSONObject("data");
                if (jsonObject != null) {
                    payTips = jsonObject.optString("tips");
                    // optJSONObject returns null when shareConfig is absent; the optString call
                    // after it then throws NullPointerException, and the catch shows the
                    // requestfailed toast.
                    JSONObject shareConfig = jsonObject.optJSONObject("shareConfig");
                    shareTitle = shareConfig.optString("title");
                    shareDesc = shareConfig.optString("desc");
                    shareLink = shareConfig.optString("link");
                    shareImageUrl = shareConfig.optString("imgUrl");

                    // Reached only after all four share fields and payTips have been assigned from
                    // this reply.
                    shareToPlatforms();

                } else {
                    ToastUtil.show(PayResultActivity.this, R.string.requestfailed);
                }
            } else {
                ToastUtil.show(
                        PayResultActivity.this,
                        TextUtils.isEmpty(msg) ? getString(R.string.requestfailed) : msg);
            }

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(PayResultActivity.this, R.string.requestfailed);
        }
    }

    /**
     * 分享到各个平台
     */
    private void shareToPlatforms() {
        // The result, error and cancel callbacks all call requestShareCoupon, so the coupon is
        // requested after every share attempt, even a cancelled or failed one.
        ShareHelper.share(PayResultActivity.this, shareChannels, shareTitle,
                shareDesc, shareImageUrl, shareLink, null, new UMShareListener() {

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        requestShareCoupon();
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        requestShareCoupon();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        requestShareCoupon();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * 分享结束后，获取分享优惠券
     */
    private void requestShareCoupon() {
        // Opened here and dismissed in both the success and failure branches for requestCoupon.
        LoadingDialog.show(this, R.string.managing, true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("order_id", orderId);
        ApiClient.request(requestCoupon, "share.payDoneCoupon", params, this);
    }

    /**
     * 领取优惠券对话框
     */
    private void showCouponDialog() {
        // Records the reward, then relabels and disables the left button so it can no longer be
        // tapped.
        shareRewarded = true;
        leftButton.setText(R.string.payresult_share_complete);
        leftButton.setEnabled(false);
        // The dialog text is payTips from the share config. The left button only closes the
        // dialog, and the right button opens the coupon list.
        new AlertDialogBuilder(PayResultActivity.this).setMessage(payTips)
                .setLeftButton(R.string.sure, null)
                .setRightButton(R.string.to_see, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityUtils.startActivity(PayResultActivity.this, CouponListActivity.class, true);
                    }
                }).show();
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            // Used as the repay action on the failure layout: it reports RESULT_OK to the
            // launching activity and closes this page.
            case R.id.btn_left:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.btn_right:
                // The constant goes first so a null "from" extra falls through to the main-tab
                // branch without an exception.
                if ("from_store".equals(from)) {
                    finish();
                    Intent intent = new Intent(this, StoreOrderListActivity.class);
                    // With FLAG_ACTIVITY_CLEAR_TOP, an existing store order list in the task has
                    // the activities above it cleared instead of a second copy being stacked.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    // The orders screen opens only when a tracked main activity exists; otherwise
                    // the pay flow is just closed.
                    MainActivity mainActivity = gotoMainTab();
                    if (mainActivity != null) {
                        OrdersActivity.start(mainActivity, "0");
                    }
                }
                break;

            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Clears any other queued message 0 before navigating, then does the same as the right button
     * but opens the orders screen with "2" instead of "0".
     */
    private void openOrdersDelayed() {
        handler.removeMessages(0);
        MainActivity mainActivity = gotoMainTab();
        if (mainActivity != null) {
            OrdersActivity.start(mainActivity, "2");
        }
    }

    /**
     * Finishes the tracked pay, goods, cart and order activities and this page, then selects main
     * tab 3 with false as the second argument. Returns the tracked main activity, or null when
     * none is tracked, in which case callers skip opening orders.
     */
    private MainActivity gotoMainTab() {
        ActivityTracker.finishPayActivities();
        ActivityTracker.finishGoodsActivities();
        ActivityTracker.finishCartActivities();
        ActivityTracker.finishOrderActivities();
        finish();
        MainActivity mainActivity = ActivityTracker.getMainActivity();
        if (mainActivity != null) {
            mainActivity.selectTab(3, false);
        }
        return mainActivity;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending message 0 so the handler cannot call openOrdersDelayed after this
        // activity is destroyed.
        handler.removeMessages(0);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Starts a trace named after this class once the base onCreate has run.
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
        // Reports the start to the state monitor before the base onStart runs; onStop below
        // reports the stop the same way.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}

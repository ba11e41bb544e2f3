/*
 * Shows one store order in a two-tab pager and turns the server's action buttons into order
 * operations. The order id from the intent drives a detail request. AfterSaleParser turns the
 * response into an OrderDetail, and renderOrder installs a fresh OrderPagerAdapter and the bottom
 * buttons. A button tap sends its action string to handleOrderButton, which starts a cancel or
 * refund flow (reason text, optional warning, reason wheel), receipt confirmation, refund
 * cancellation, payment or a reorder. All requests report back to this activity and are told apart
 * by request code, and any successful action reloads the detail without the loading view.
 */
package com.valvato.wzhouhui.model.store.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.utils.common.Logger;
import com.global.team.library.widget.ActivityBinder;
import com.global.team.library.widget.AlertDialogBuilder;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.LoadingDialog;
import com.global.team.library.widget.ToastUtil;
import com.global.team.library.widget.wheelwiew.CustomWheelView;
import com.global.team.library.widget.wheelwiew.OnWheelChangedListener;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.WebViewActivity;
import com.valvato.wzhouhui.model.mine.adapter.ArrayWheelAdapter;
import com.valvato.wzhouhui.model.mine.bean.Reason;
import com.valvato.wzhouhui.model.mine.bean.ReasonGroups;
import com.valvato.wzhouhui.model.store.adapter.helper.AfterSaleParser;
import com.valvato.wzhouhui.model.store.adapter.OrderPagerAdapter;
import com.valvato.wzhouhui.model.store.bean.GoodsItem;
import com.valvato.wzhouhui.model.store.bean.OrderDetail;
import com.valvato.wzhouhui.model.store.bean.OrderGoods;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.support.network.PageTracker;
import com.valvato.wzhouhui.support.config.AppConfig;
import com.valvato.wzhouhui.support.user.UserSession;
import com.valvato.wzhouhui.support.widget.AvatarPickerDialog;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

//订单详情
@NBSInstrumented
public class StoreOrderDetailActivity extends BaseActivity implements View.OnClickListener, ResponseCallback,TraceFieldInterface {

    /**
     * Page 0 is the left tab and page 1 the right tab, which the "order_progress" action jumps to.
     */
    private ViewPager viewPager;
    private View leftTabLayout;
    private View rightTabLayout;
    private TextView leftTab;
    private TextView rightTab;
    private View indicatorLine;
    private CustomTitleBar titleBar;
    /**
     * initialPage starts from the "page" extra and is set to -1 once the first render has applied
     * it. currentPage is the page last reported to PageChangeListener.onPageSelected, and the
     * indicator math also reads it.
     */
    private int initialPage;
    private int currentPage;

    // Action buttons
    private RelativeLayout bottomBar;
    /**
     * buttonTwo carries the first server action and buttonOne the second; onClick maps them back
     * the same way.
     */
    private TextView buttonOne;
    private TextView buttonTwo;
    private PageChangeListener pageChangeListener;
    private String orderId;
    private OrderDetail order;
    /**
     * Set to true just before payment starts so that onResume reloads the order. onFinish clears
     * it once any detail request ends, whether it succeeded or failed.
     */
    public boolean needRefresh;

    /**
     * These codes route responses in the shared callbacks. cancelRequestCode serves both order
     * cancellation and refund application, so both results are handled the same way.
     */
    private final int cancelRequestCode=104;
    private final int detailRequestCode=101;
    private final int confirmRequestCode=102;
    private final int messageBoxRequestCode=103;
    private final int cancelRefundRequestCode=105;

    /**
     * pendingMessage holds the tapped button's tip and actionType holds its type (0 cancel, 1
     * refund). Both must outlive the asynchronous msgBox request, because showActionDialog reads
     * them when the response arrives.
     */
    private String pendingMessage;
    private int actionType;
    /**
     * The reason the wheel currently points at. The picker starts it on the first entry and the
     * wheel listener updates it.
     */
    private Reason selectedReason;
    /**
     * Parses the detail response and starts payment and reorder flows. handleOrderButton does
     * nothing while it is null.
     */
    private AfterSaleParser orderNavigator;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_store_mine_order_detail;
    }

    @Override
    protected void initData() {
        Intent i = getIntent();
        orderId = i.getStringExtra("order_id");
        // An absent "page" extra opens the left tab.
        initialPage = i.getIntExtra("page", 0);
    }

    @Override
    protected void initView() {

        // Without an order id there is nothing to request, so the activity closes before any view
        // is bound.
        if (TextUtils.isEmpty(orderId) ) {
            finish();
            return;
        }

        bindViews();

        setupViewPager();

        loadOrderDetail(orderId, true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // needRefresh is false by default, so the first resume does not repeat the load started in
        // initView.
        if (needRefresh) {
            loadOrderDetail(orderId, true);
        }
    }

    private void setupViewPager() {
        pageChangeListener = new PageChangeListener();
        viewPager.setOnPageChangeListener(pageChangeListener);
        // Calling the listener directly sets currentPage and the tab colors for the requested page
        // before any order data arrives.
        pageChangeListener.onPageSelected(initialPage);
        titleBar.setTextCenter(getString(R.string.orderdetails));
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    private void bindViews() {
        titleBar = (CustomTitleBar) findViewById(R.id.view_title);
        viewPager = (ViewPager) findViewById(R.id.store_goods_details_vp_content);
        leftTabLayout = findViewById(R.id.layout_btn_left);
        indicatorLine = findViewById(R.id.lineView);
        rightTabLayout = findViewById(R.id.layout_btn_right);
        leftTab = (TextView) findViewById(R.id.btn_left);
        rightTab = (TextView) findViewById(R.id.btn_right);

        // Indicator line spans half the screen width
        LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) indicatorLine.getLayoutParams();
        // One tab is half the screen wide, so the line covers exactly one tab and
        // PageChangeListener can move it in steps of its own width.
        lineParams.width = AppUtils.getScreenWidth(this) / 2;
        indicatorLine.setLayoutParams(lineParams);

        leftTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                selectTab(0);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        rightTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                selectTab(1);
                NBSEventTraceEngine.onClickEventExit();
            }
        });


        bottomBar = (RelativeLayout) findViewById(R.id.bottom);
        buttonOne = (TextView) findViewById(R.id.button_one);
        buttonTwo = (TextView) findViewById(R.id.button_two);

        findViewById(R.id.oder_kefu).setOnClickListener(this);
        buttonOne.setOnClickListener(this);
        buttonTwo.setOnClickListener(this);


        // Retrying from the error view reloads with the full loading state.
        ActivityBinder.with(this).setRetryClickListener(findViewById(ActivityBinder.RETRY_VIEW_ID), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                loadOrderDetail(orderId, true);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // 初始化导航器
        orderNavigator = new AfterSaleParser();
    }

    /***
     * 选择标签
     *
     * @param position
     */
    public void selectTab(int position) {
        // viewPager stays null when initView closed early without binding views, so calls made
        // then are ignored.
        if (isFinishing()) return;
        if (viewPager == null) return;
        viewPager.setCurrentItem(position, true); // 平滑滚动
        boolean isLeft = position == 0;
        updateTabColors(isLeft);
    }

    private void updateTabColors(boolean isLeft) {
        // The selected tab is drawn in colorAccent and the other in text_color_new.
        leftTab.setTextColor(isLeft ? context.getResources().getColor(R.color.colorAccent) : context.getResources().getColor(R.color.text_color_new));
        rightTab.setTextColor(isLeft ? context.getResources().getColor(R.color.text_color_new) : context.getResources().getColor(R.color.colorAccent));
    }


    //获取详情
    private void loadOrderDetail(String orderId, boolean showLoading) {
        // Passing false keeps the current content on screen while it refreshes; the silent reload
        // after a successful action uses this.
        if(showLoading) {
            ActivityBinder.with(this).showLoading();
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("order_id", orderId);
        ApiClient.request(detailRequestCode, "store.orderDetail", params, this);
    }

    //取消退款
    private void cancelRefund() {
        if (order == null) {
            return;
        }
        // The check keeps a second dialog from stacking on one that is already showing.
        if (!LoadingDialog.isShowing()) {
            LoadingDialog.show(this, R.string.loading, true);
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("order_sn", order.orderSn);
        ApiClient.request(cancelRefundRequestCode, "aftersales.cancelRefund", params, this);
    }

    //确认收货
    public void confirmReceipt(final String orderId) {
        if (!isFinishing()) {
            // No request is sent until the user confirms the dialog. The call sends the given
            // order id with type "1".
            new AlertDialogBuilder(this).setMessage(R.string.suretogettip)
                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            LoadingDialog.show(StoreOrderDetailActivity.this, R.string.loading, true);
                            HashMap<String, Object> params = new HashMap<String, Object>();
                            params.put("order_id", orderId);
                            params.put("type", "1");
                            ApiClient.request(confirmRequestCode, "user.orderComfirm", params, StoreOrderDetailActivity.this);
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancel, null).show();
        }
    }


    private void renderOrder() {
        if (order == null) {
            ActivityBinder.with(this).showEmpty();
            return;
        }
        // currentPage is captured before setAdapter replaces the pages, so the else branch can
        // restore the tab the user was on.
        int keptPage = currentPage;
        viewPager.setAdapter(new OrderPagerAdapter(this, order));
        // Jumps to the requested tab only on the first successful render. The value -1 marks it as
        // consumed. Later renders return to the tab that was showing before the adapter was replaced.
        if (initialPage != -1) {
            selectTab(initialPage);
            initialPage = -1;
        } else {
            viewPager.setCurrentItem(keptPage, false);
            updateTabColors(keptPage == 0);
        }
        updateBottomButtons();
        // The content view appears only after the pager and buttons reflect the new order.
        ActivityBinder.with(this).showContent();
    }

    private void updateBottomButtons() {
        // Both buttons are hidden and unhooked first, so an action from an earlier render cannot
        // stay live when the new order has fewer buttons.
        buttonOne.setVisibility(View.GONE);
        buttonTwo.setVisibility(View.GONE);
        buttonTwo.setOnClickListener(null);
        buttonOne.setOnClickListener(null);

        if (order.actionButtons == null || order.actionButtons.size() <= 0) {
            return;
        }

        buttonTwo.setVisibility(View.VISIBLE);
        OrderDetail.ActionButton firstAction = order.actionButtons.get(0);
        buttonTwo.setText(TextUtils.isEmpty(firstAction.text) ? "" : firstAction.text);
        // A button with an empty action still shows its text but is disabled.
        if (TextUtils.isEmpty(firstAction.action)) {
            buttonTwo.setEnabled(false);
        } else {
            buttonTwo.setEnabled(true);
            buttonTwo.setOnClickListener(this);
        }
        // 有第二个按钮
        if (order.actionButtons.size() > 1) {
            buttonOne.setVisibility(View.VISIBLE);
            buttonOne.setOnClickListener(this);
            OrderDetail.ActionButton secondAction = order.actionButtons.get(1);
            buttonOne.setText(TextUtils.isEmpty(secondAction.text) ? "" : secondAction.text);
            if (TextUtils.isEmpty(secondAction.action)) {
                buttonOne.setEnabled(false);
            } else {
                buttonOne.setEnabled(true);
                buttonOne.setOnClickListener(this);
            }
        }
    }


    private void startCancelOrRefund(int type, String msg) {
        // Both values are kept because the msgBox branch finishes asynchronously in onSuccess.
        actionType = type;
        pendingMessage = msg;
        String cachedReasons = UserSession.getPendingOrderId();
        // Non-empty text from UserSession is used directly as the reason data. Otherwise it is
        // fetched from "aftersales.msgBox" with the loading dialog up, and the response reaches
        // showActionDialog through onSuccess.
        if (TextUtils.isEmpty(cachedReasons)) {
            LoadingDialog.show(context, R.string.loading, true);
            HashMap<String, Object> params = new HashMap<String, Object>();
            ApiClient.requestWithType(messageBoxRequestCode, type, AppConfig.API_BASE_URL, "aftersales.msgBox", params, this);
        } else {
            showActionDialog(cachedReasons, type);
        }
    }

    private void showActionDialog(final String reasons, final int type) {
        final ReasonGroups reasonGroups = new ReasonGroups();
        // Text that fails to parse only shows the requestfailed toast, and no dialog opens.
        if (reasonGroups.parse(reasons)) {
            // After a successful parse the same text is passed to UserSession.clearPendingOrderId.
            UserSession.clearPendingOrderId(reasons);
            String message = pendingMessage;
            // Only a refund (type 1) with a non-empty tip gets the warning first. Its positive
            // button, labelled with the dismiss text, just closes the dialog, and its negative
            // button, labelled with the proceed text, opens the picker. A cancel (type 0) always
            // goes straight to the picker.
            if (!TextUtils.isEmpty(message) && type != 0) {
                new AlertDialogBuilder(context)
                        .setTitle(R.string.wxtip)
                        .setMessage(message)
                        .setPositiveButton(reasonGroups.getNotice().getDismissText(), null)
                        .setNegativeButton(reasonGroups.getNotice().getProceedText(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                showReasonPicker(reasonGroups, type);
                            }
                        }).show();
            } else {
                showReasonPicker(reasonGroups, type);
            }
        } else {
            ToastUtil.show(context, R.string.requestfailed);
        }
    }

    private void showReasonPicker(ReasonGroups reasonGroups, final int type) {
        ArrayList<Reason> reasons = null;
        // Type 0 reads the cancel reason group and any other type reads the refund group.
        if (type == 0) {
            reasons = reasonGroups.getCancelReasonGroup().getReasons();
        } else {
            reasons = reasonGroups.getRefundReasonGroup().getReasons();
        }
        final ArrayList<Reason> reasonlist=reasons;
        String dialogTitle = type == 0 ? reasonGroups.getCancelReasonGroup().getTitle() : reasonGroups.getRefundReasonGroup().getTitle();
        String listTitle = type == 0 ? reasonGroups.getCancelReasonGroup().getSubtitle() : reasonGroups.getRefundReasonGroup().getSubtitle();
        // The first reason is preselected so that confirming without scrolling still sends a
        // reason. This requires the group to hold at least one entry.
        selectedReason = reasons.get(0);
        ArrayWheelAdapter reaosnAdapter = new ArrayWheelAdapter(context, reasons);
        AvatarPickerDialog.show(context, true, dialogTitle, listTitle, "", reaosnAdapter, new View.OnClickListener() {
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                LoadingDialog.show(context, R.string.submiting, true);
                HashMap<String, Object> params = new HashMap<String, Object>();
                // If no reason is selected, reason_id and reason are left out of the request.
                if (selectedReason != null) {
                    params.put("reason_id", selectedReason.getId());
                    params.put("reason", selectedReason.getName());
                }
                // A cancel posts orderId with type "1" to user.orderCencel, and a refund posts
                // order_sn to aftersales.applyRefund. Both use cancelRequestCode, so
                // handleResponse treats their results alike.
                if (type == 0) {
                    params.put("orderId", order.orderId);
                    params.put("type", "1");
                    ApiClient.request(cancelRequestCode, "user.orderCencel", params, StoreOrderDetailActivity.this);
                } else {
                    params.put("order_sn", order.orderSn);
                    ApiClient.request(cancelRequestCode, "aftersales.applyRefund", params, StoreOrderDetailActivity.this);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        }, new OnWheelChangedListener() {
            public void onChanged(CustomWheelView wheel, int oldValue, int newValue) {
                // newValue is the wheel index into the same list the adapter was built from.
                selectedReason = reasonlist.get(newValue);
            }
        });

    }

    /**
     * Builds the goods list that the "buy_again" reorder receives. A null or empty goods list
     * gives an empty result.
     */
    public ArrayList<GoodsItem> buildGoodsList() {
        ArrayList<GoodsItem> goods = new ArrayList<GoodsItem>();
        if (order.goodsList != null && order.goodsList.size() > 0) {
            for (OrderGoods product : order.goodsList) {
                GoodsItem item = new GoodsItem();
                item.setTitle(product.title);
                item.setStoreName(order.storeName);
                item.setMaxQuantity(Integer.MAX_VALUE);
                // Quantity and price arrive as strings. A value such as "2" parses, but "2.0"
                // makes Integer.parseInt throw NumberFormatException.
                item.setQuantity(Integer.parseInt(product.quantity));
                item.setGoodsId(product.goodsId);
                item.setPrice(Double.parseDouble(product.price));
                item.setImageUrl(product.imageUrl);
                goods.add(item);
            }
        }
        return goods;
    }

    private void handleResponse(String response, int requestCode) {
        // If the body cannot be parsed, code stays -1, so the failure branch runs.
        int code = -1;
        String msg = "";
        try {
            JSONObject resObj = NBSJSONObjectInstrumentation.init(response);
            code = resObj.optInt("code", -1);
            msg = resObj.optString("msg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On success the order reloads silently. For example, a confirm response
        // {"code":0,"msg":""} reloads and then toasts the sucsubmit text.
        if (code == 0) {
            loadOrderDetail(orderId, false);
            switch (requestCode) {
                case confirmRequestCode:
                case cancelRequestCode:
                case cancelRefundRequestCode:
                    msg = TextUtils.isEmpty(msg) ? getString(R.string.sucsubmit) : msg;
                    break;
            }
        } else {

            // A failed cancel or refund shows the server message in a dialog and returns without a
            // toast, even when the message is empty. Other failures fall through to the toast
            // below.
            if (requestCode == cancelRequestCode) {
                new AlertDialogBuilder(context).setTitle(R.string.wxtip).setMessage(msg).setPositiveButton(R.string.dialog_ok, null).show();
                return;
            }
            msg = TextUtils.isEmpty(msg) ? getString(R.string.requestfailed) : msg;
        }
        ToastUtil.show(context, msg);
    }

    @Override
    public void onSuccess(int requestCode, Object flag, String responseBody) {
        // Responses that arrive while the activity is finishing are dropped.
        if (isFinishing()) return;
        switch (requestCode) {
            case detailRequestCode:
                // A null parse result makes renderOrder show the empty state.
                order = orderNavigator.parseOrderDetail(responseBody);
                renderOrder();

                break;
            case confirmRequestCode:
            case cancelRequestCode:
            case cancelRefundRequestCode:
                handleResponse(responseBody, requestCode);
                break;
            case messageBoxRequestCode:
                // actionType is the type stored when startCancelOrRefund ran.
                showActionDialog(responseBody, actionType);
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, Object flag) {
        switch (requestCode) {
            case detailRequestCode:
                // The error view offers the retry button wired in bindViews.
                ActivityBinder.with(this).showError();
                break;
            case confirmRequestCode:
            case messageBoxRequestCode:
            case cancelRequestCode:
            case cancelRefundRequestCode:
                ToastUtil.show(context, R.string.network_error);
                break;
        }
    }

    @Override
    public void onFinish(int requestCode, Object flag) {
        // This runs for every request, so it also dismisses any dialog left over from an earlier
        // action when a detail load finishes.
        LoadingDialog.dismiss();
        if (requestCode == detailRequestCode) {
            // Only detail requests clear needRefresh, and they do so whether they succeeded or
            // failed.
            needRefresh = false;
        }
    }

    @Override
    public void onClick(View arg0) {
        NBSEventTraceEngine.onClickEventEnter(arg0, this);
        switch (arg0.getId()) {
            case R.id.button_one:
                // 第二个操作按钮
                if (order != null && order.actionButtons != null && order.actionButtons.size() > 1) {
                    OrderDetail.ActionButton secondAction = order.actionButtons.get(1);
                    if (secondAction != null && !TextUtils.isEmpty(secondAction.action)) {
                        handleOrderButton(secondAction.action, secondAction.tip);
                    }

                }
                break;
            case R.id.button_two:
                // 第一个操作按钮
                if (order != null && order.actionButtons != null && order.actionButtons.size() > 0) {
                    OrderDetail.ActionButton firstAction = order.actionButtons.get(0);
                    if (firstAction != null && !TextUtils.isEmpty(firstAction.action)) {
                        handleOrderButton(firstAction.action, firstAction.tip);
                    }

                }
                break;
            case R.id.oder_kefu: {
                // The consult tap is recorded with PageTracker and TalkingData before the
                // customer-service page opens in WebViewActivity with sharing off.
                PageTracker.trackEvent(context,"订单详情页","咨询");
                TalkingDataAppCpa.onCustEvent4();
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", AppConfig.KEFU_URL);
                intent.putExtra("showShareButton", 0);
                intent.putExtra("title", context.getString(R.string.kefu_title));
                context.startActivity(intent);
                break;
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void handleOrderButton(String action, String desc) {
        // Action strings not listed below are ignored.
        if (isFinishing() || orderNavigator == null) return;
        switch (action) {
            case "cancel_order": {
                //取消订单
                startCancelOrRefund(0, desc);
                break;
            }
            case "refund_order": {
                //申请退款
                startCancelOrRefund(1, desc);
                break;
            }
            case "confirm_goods": {
                //确认收货
                confirmReceipt(order.orderId);
                break;
            }
            case "cancel_refund": {
                //取消退款
                cancelRefund();
                break;
            }
            case "order_progress": {
                if (isFinishing()) {
                    return;
                }
                selectTab(1);
                break;
            }
            case "to_pay": {
                // The flag makes onResume reload the order when the user comes back from payment.
                needRefresh = true;
                orderNavigator.payOrder(this, String.valueOf(order.payAmount), order.orderSn, order.orderId);
                break;
            }
            case "buy_again": {
                //再来一单



                Logger.debug("再来一单"+order.storeName+"==");
                // The store details and buildGoodsList's items are handed to
                // AfterSaleParser.reorder.
                orderNavigator.reorder(this,order.storeName, order.storeId, order.storeLogo, order.storeAddress, order.storePhone, order.shippingFee, order.minOrderAmount, buildGoodsList());
                break;
            }
        }
    }

    @NBSInstrumented
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            // The new left margin is computed from currentPage, the page last selected, not from
            // the page being scrolled to.
            LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) indicatorLine.getLayoutParams();
            int lineWidth = indicatorLine.getWidth();
            if (currentPage == position) { // 向right的tab滑动
                // Moving right from page 0 with a 540 px line and an offset of 0.5 gives 0*540 +
                // 540*0.5 = 270 px.
                lineParams.leftMargin = (int) (currentPage * lineWidth + lineWidth * positionOffset);
            } else if (currentPage > position) { // right的tab返回
                // Moving back from page 1 to position 0 with an offset of 0.7 gives 1*540 -
                // 540*(1-0.7) = 378 px, sliding toward 0.
                lineParams.leftMargin = (int) (currentPage * lineWidth - lineWidth * (1 - positionOffset));
            }

            indicatorLine.setLayoutParams(lineParams);

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            NBSEventTraceEngine.onPageSelectedEnter(position, this);
            // This updates the page that both the indicator math and renderOrder's restore step
            // rely on.
            currentPage = position;
            updateTabColors(position == 0);
            NBSEventTraceEngine.onPageSelectedExit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tracing starts only after the base class has finished its own creation.
        NBSTraceEngine.startTracing(this.getClass().getName());
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        NBSEventTraceEngine.onPostCreateEvent(this.getClass().getName());
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(this.getClass().getName());
        super.onPostResume();
    }

    @Override
    public void onStart() {
        // The start and stop hooks report the activity's name to the state monitor before calling
        // the base class.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

}

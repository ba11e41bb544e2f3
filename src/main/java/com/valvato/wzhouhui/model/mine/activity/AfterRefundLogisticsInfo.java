/*
 * Shows the return-shipping step of an after-sales request for one order item, identified by the
 * order_sn and goods_id extras, and submits the chosen return method and shipping details.
 * initView requests the apply info with flag 1. parseApplyResult then fills the progress steps,
 * descriptions, address, notices and the two option lists, and starts a once-per-second countdown
 * driven by uiHandler. The user picks a return method and a courier through wheel dialogs that
 * share pickerIndex. submitLogistics posts the form with flag 2, and parseSubmitResult opens the
 * after-sales detail page on success. The detail page also opens when the returned remaining time
 * is not positive or the countdown reaches zero.
 */
package com.valvato.wzhouhui.model.mine.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.utils.common.Logger;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.ActivityBinder;
import com.global.team.library.widget.LoadingDialog;
import com.global.team.library.widget.ToastUtil;
import com.global.team.library.widget.wheelwiew.CustomWheelView;
import com.global.team.library.widget.wheelwiew.OnWheelChangedListener;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.mine.adapter.ArrayWheelAdapter;
import com.valvato.wzhouhui.modelPersonal.bean.AfterOrderStateInfo;
import com.valvato.wzhouhui.model.mine.bean.Reason;
import com.valvato.wzhouhui.support.network.ActivityTracker;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.support.config.AppConfig;
import com.valvato.wzhouhui.support.widget.AvatarPickerDialog;
import com.valvato.wzhouhui.support.widget.StepIndicator;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is also the network callback for both of its requests; the flag given to ApiClient
 * (1 for loading, 2 for submitting) tells onSuccess, onFailure and onFinish which result they are
 * handling.
 */
@NBSInstrumented
public class AfterRefundLogisticsInfo extends BaseActivity implements View.OnClickListener, ResponseCallback, TraceFieldInterface {
    /**
     * Order and item keys from the intent; both are sent with each request and passed on to the
     * after-sales detail page.
     */
    private String orderSn;
    private String goodsId;// 申请售后的货号

    private RelativeLayout contentLayout;
    private NestedScrollView scrollView;
    private CustomTitleBar titleBar;

    private TextView planDescView;
    private TextView remainTimeView;

    private TextView checkTypeView;
    private TextView refundAddressView;

    private LinearLayout logisticsLayout;
    private TextView expressCompanyView;
    private EditText logisticsNumberEdit;
    private EditText mobileEdit;
    private EditText remarkEdit;
    private TextView wordCountView;
    private Button nextButton;
    private TextView noticeView;
    /**
     * Progress steps built from sta_info and handed to StepIndicator; afterSalesStatus only holds
     * the last step built in that loop.
     */
    private ArrayList<AfterOrderStateInfo> statusList;
    private AfterOrderStateInfo afterSalesStatus;
    private final int TYPE_RETURN = 1;
    private final int TYPE_EXCHANGE = 2;
    private final int TYPE_REFUND = 3;

    /**
     * Picker contents, created in findViews and filled by parseApplyResult; a picker opens only
     * when its list has entries. The selected fields stay null until the user confirms a choice,
     * which submitLogistics checks.
     */
    private ArrayList<Reason> returnOptions = null;
    private ArrayList<Reason> shippingOptions = null;
    private Reason selectedReturnOption = null;
    private Reason selectedShippingOption = null;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_after_logistics_info;
    }

    @Override
    protected void readIntentExtras() {
        // Without extras both keys stay null, and initView then closes the page.
        if (getIntent() != null && getIntent().getExtras() != null) {
            orderSn = getIntent().getExtras().getString("order_sn");
            goodsId = getIntent().getExtras().getString("goods_id");
        }
    }

    @Override
    protected void initView() {
        // Nothing can load without both keys, so the page closes before any view lookup or
        // request.
        if (TextUtils.isEmpty(orderSn) || TextUtils.isEmpty(goodsId)) {
            finish();
            return;
        }

        findViews();
        bindListeners();

        // findViews must run first, since the response handler writes into the views and lists it
        // sets up.
        requestApplyInfo();
    }

    private void requestApplyInfo() {
        // Puts the page into its loading state. The retry listener set in findViews calls this
        // method again after a failed load.
        ActivityBinder.with(this).showLoading();
        // Flag 1 routes the response to parseApplyResult, or on network failure to the page's
        // network-error state.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("order_sn", orderSn);
        map.put("goods_id", goodsId);
        ApiClient.requestWithHost(1, AppConfig.API_HOST, "aftersales.applySendback", map, this);
    }

    private void findViews() {
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        scrollView = (NestedScrollView) findViewById(R.id.scroll_after_logidtics);

        titleBar = (CustomTitleBar) findViewById(R.id.view_title);
        titleBar.setTextCenter(R.string.mine_after_logistics_title);
        // Back in the title bar closes the page without submitting anything.
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        planDescView = (TextView) findViewById(R.id.txt_plan_dec);
        remainTimeView = (TextView) findViewById(R.id.txt_plan_dec_1);

        checkTypeView = (TextView) findViewById(R.id.txt_check_type);
        refundAddressView = (TextView) findViewById(R.id.txt_refund_addr);

        logisticsLayout = (LinearLayout) findViewById(R.id.ll_logistics);
        expressCompanyView = (TextView) findViewById(R.id.txt_express_company);
        logisticsNumberEdit = (EditText) findViewById(R.id.edit_logtis_order_number);
        mobileEdit = (EditText) findViewById(R.id.edit_mobile);
        remarkEdit = (EditText) findViewById(R.id.edit_remark);
        wordCountView = (TextView) findViewById(R.id.txt_zishu);

        nextButton = (Button) findViewById(R.id.btn_next);
        noticeView = (TextView) findViewById(R.id.txt_notice_1);

        returnOptions = new ArrayList<Reason>();
        shippingOptions = new ArrayList<Reason>();

        // The listener given here reloads the apply info with the same keys.
        ActivityBinder.with(this).setRetryListener(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                requestApplyInfo();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // Attaches StepIndicator to this page's process layout; onDestroy releases it through
        // StepIndicator.release.
        StepIndicator.with(this).bind(findViewById(R.id.layout_process));
    }

    private void bindListeners() {
        checkTypeView.setOnClickListener(this);
        expressCompanyView.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Only afterTextChanged does work: it writes the current character count into the
        // mine_zishu_max_100 string, so 12 typed characters fill the format with 12.
        remarkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                wordCountView.setText(String.format(getResources().getString(R.string.mine_zishu_max_100), editable.length()));
            }
        });
    }

    /**
     * Shared handler for the three views bound in bindListeners; the enter and exit trace calls
     * wrap every branch.
     */
    @Override
    public void onClick(final View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.txt_check_type:// 选择退货方式
                showPicker(1);
                break;

            case R.id.txt_express_company:// 选择快递公司
                showPicker(2);
                break;

            case R.id.btn_next:// 下一步，提交物流信息
                submitLogistics();
                break;

            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Wheel position shared by both pickers; the wheel listener updates it, and the confirm
     * handler reads it and then resets it to 0.
     */
    int pickerIndex = 0;

    private void showPicker(int type) {
        // Reset so that confirming without turning the wheel, when no change event arrives, picks
        // index 0.
        pickerIndex = 0;

        // Type 1 is the return-method picker and type 2 the courier picker; either does nothing
        // while its list is empty, for example before the apply info has loaded.
        if (type == 1 && returnOptions.size() > 0) {
            AvatarPickerDialog.show(AfterRefundLogisticsInfo.this, true, getString(R.string.dialog_cancel), getString(R.string.dialog_ok), "", new ArrayWheelAdapter(
                            AfterRefundLogisticsInfo.this, returnOptions),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NBSEventTraceEngine.onClickEventEnter(view, this);
                            // The stored choice is the list entry, while selectedCheckType keeps
                            // its wheel position, which submitLogistics reads to decide which
                            // fields are required.
                            selectedReturnOption = returnOptions.get(pickerIndex);
                            Logger.debug("物流类型", selectedReturnOption.getId());
                            checkTypeView.setText(selectedReturnOption.getName());
                            selectedCheckType = pickerIndex;

                            // Position 1 hides the logistics fields; any other position shows
                            // them, scrolls down with message 0 and slides them in. The visibility
                            // checks keep the slide from repeating when the layout is already
                            // shown.
                            if (pickerIndex == TYPE_RETURN) {
                                if (logisticsLayout.getVisibility() == View.VISIBLE) {
                                    logisticsLayout.setVisibility(View.GONE);
                                }

                            } else {
                                if (logisticsLayout.getVisibility() == View.GONE) {
                                    logisticsLayout.setVisibility(View.VISIBLE);
                                    uiHandler.sendEmptyMessage(0);
                                    animateLogisticsIn();
                                }
                            }
                            pickerIndex = 0;
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    }, new OnWheelChangedListener() {
                        @Override
                        public void onChanged(CustomWheelView wheel, int oldValue, int newValue) {
                            pickerIndex = newValue;
                        }
                    });

        } else if (type == 2 && shippingOptions.size() > 0) {
            AvatarPickerDialog.show(AfterRefundLogisticsInfo.this, true, getString(R.string.dialog_cancel), getString(R.string.dialog_ok), "", new ArrayWheelAdapter(
                            AfterRefundLogisticsInfo.this, shippingOptions),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NBSEventTraceEngine.onClickEventEnter(view, this);
                            // Only the display name reaches the request, because submitLogistics
                            // reads it back from expressCompanyView.
                            selectedShippingOption = shippingOptions.get(pickerIndex);
                            expressCompanyView.setText(selectedShippingOption.getName());
                            pickerIndex = 0;
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    }, new OnWheelChangedListener() {
                        @Override
                        public void onChanged(CustomWheelView wheel, int oldValue, int newValue) {
                            pickerIndex = newValue;
                        }
                    });

        }
    }

    /**
     * Main-thread handler: message 0 scrolls to the logistics block, and message 3 is a one-second
     * countdown tick carrying remain_time in seconds.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:// 输入物流单号的区域在底部
                    // The scroll target is the block's top plus its height plus the title bar
                    // height, so the bottom of the block comes into view.
                    scrollView.scrollTo(0, logisticsLayout.getTop() + titleBar.getHeight() + logisticsLayout.getHeight());
                    break;

                case 3:// 更新倒计时
                    // Ticks stop once the page is finishing, and onDestroy also removes any
                    // pending ones.
                    if (!isFinishing()) {
                        long time = msg.getData().getLong("remain_time");
                        // At zero the page hands over to the detail page instead of showing the
                        // countdown.
                        if (time <= 0) {
                            goToAfterDetail();
                            break;
                        }
                        // remain_time is in seconds; splitDurationParts is given milliseconds, so 90
                        // becomes 90000.
                        String[] formatTime = AppUtils.splitDurationParts(time * 1000l);
                        // Indices 0 to 3 of the split are shown as days, hours, minutes and
                        // seconds, each highlighted in the same color.
                        remainTimeView.setText(Html.fromHtml("如果您在" + "<font color='#e61773'>" + formatTime[0] + "</font>" + "天"
                                + "<font color='#e61773'>" + formatTime[1] + "</font>" + "时"
                                + "<font color='#e61773'>" + formatTime[2] + "</font>" + "分"
                                + "<font color='#e61773'>" + formatTime[3] + "</font>" + "秒内未提交信息，售后申请自动关闭哦"));
                        // Re-posts itself with one second less: a tick with 2 shows 2 and posts 1,
                        // the tick with 1 posts 0, and the 0 tick opens the detail page.
                        Message message = uiHandler.obtainMessage();
                        message.what = 3;
                        message.getData().putLong("remain_time", time - 1);
                        uiHandler.sendMessageDelayed(message, 1000);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private void animateLogisticsIn() {
        // 物流信息动画
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(logisticsLayout, "translationY", new float[]{logisticsLayout.getHeight(), 0});
        objectAnimator.setDuration(500);
        objectAnimator.start();

    }

    /**
     * Reads the aftersales.applySendback response. A non-zero code or a missing data object shows
     * the error state. Any exception thrown while parsing, including a failing JSON getter, also
     * ends in the error state.
     */
    private void parseApplyResult(String result) {
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(result);
            int code = jsonObject.optInt("code", -1);
            String msg = jsonObject.optString("msg");
            if (code != 0) {
                // The toast appears only when msg is non-empty; the error state is shown either
                // way.
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtil.show(this, TextUtils.isEmpty(msg) ? getString(R.string.requestfailed) : msg);
                }
                ActivityBinder.with(this).showError();
                return;
            }

            JSONObject data = jsonObject.optJSONObject("data");
            if (data == null) {
                ActivityBinder.with(this).showError();
                return;
            }

            // 如果remain_time＞0，说明申请售后仍在有效期内；否则关闭该页，进入退换货详情页
            long remainTime = data.optLong("remain_time");
            // The countdown starts before the rest of the content is parsed, so it keeps running
            // even if a later step throws.
            if (remainTime > 0) {
                remainTimeView.setVisibility(View.VISIBLE);

                Message message = uiHandler.obtainMessage();
                message.what = 3;
                message.getData().putLong("remain_time", remainTime);
                uiHandler.sendMessage(message);

                // 申请售后进度
                JSONArray proArray = data.optJSONArray("sta_info");
                if (proArray != null) {
                    // Each element supplies sta_text and a checked flag defaulting to 0; a missing
                    // sta_info clears the indicator instead.
                    statusList = new ArrayList<AfterOrderStateInfo>();
                    for (int i = 0; i < proArray.length(); i++) {
                        JSONObject jomsg = proArray.getJSONObject(i);
                        afterSalesStatus = new AfterOrderStateInfo();
                        afterSalesStatus.setSta_text(jomsg.optString("sta_text"));
                        afterSalesStatus.setCheck(jomsg.optInt("checked", 0));
                        statusList.add(afterSalesStatus);
                    }
                    StepIndicator.with(AfterRefundLogisticsInfo.this).setSteps(statusList);
                } else {
                    StepIndicator.with(AfterRefundLogisticsInfo.this).clearSteps();
                }

                // 方案介绍
                JSONArray descArray = data.optJSONArray("sta_desc");
                if (descArray != null && descArray.length() > 0) {
                    // Each description line is followed by <br>, and the whole text is rendered as
                    // HTML; with no lines the view keeps the visibility it already had.
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < descArray.length(); i++) {
                        builder.append(descArray.getString(i)).append("<br>");
                    }
                    planDescView.setText(Html.fromHtml(builder.toString()));
                    planDescView.setVisibility(View.VISIBLE);
                }

                // 退货方式
                JSONArray optionArray = data.optJSONArray("sendback_type");
                // Each element is an object whose keys are option ids and whose values are display
                // names, so one object can add several options. For example, {"a":"X","b":"Y"}
                // adds two entries. Entries are appended to the list created in findViews.
                if (optionArray != null) {
                    for (int i = 0; i < optionArray.length(); i++) {
                        JSONObject options = optionArray.getJSONObject(i);
                        String id = null;
                        Iterator<String> keyIterator = options.keys();
                        while (keyIterator.hasNext()) {
                            id = keyIterator.next();
                            String text = optionArray.getJSONObject(i).optString(id);
                            Reason reason = new Reason();
                            reason.setId(id);
                            reason.setName(text);
                            returnOptions.add(reason);
                        }// while loop
                    }// for loop
                }// if optionArray is not null

                // 退货地址
                refundAddressView.setText(data.optString("sendback_address"));

                // 提醒
                JSONArray noticeArray = data.optJSONArray("sendback_tips");
                if (noticeArray != null && noticeArray.length() > 0) {
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < noticeArray.length(); i++) {
                        builder.append(noticeArray.getString(i)).append("<br>");
                    }
                    noticeView.setText(Html.fromHtml(builder.toString()));
                    noticeView.setVisibility(View.VISIBLE);
                }

                // 物流公司列表
                JSONArray shippingArray = data.optJSONArray("shipping_list");
                // Courier ids are their positions as strings ("0", "1", ...), and the names are
                // the array's strings.
                for (int i = 0; i < shippingArray.length(); i++) {
                    Reason shipping = new Reason();
                    shipping.setId(i + "");
                    shipping.setName(shippingArray.getString(i));
                    shippingOptions.add(shipping);
                }

                // Content appears only after every section has parsed without an exception.
                ActivityBinder.with(this).showContent();
                contentLayout.setVisibility(View.VISIBLE);

            } else {
                goToAfterDetail();
            }

        } catch (Exception e) {
            e.printStackTrace();
            ActivityBinder.with(this).showError();
        }
    }

    /**
     * Wheel position of the confirmed return option, 0 until one is confirmed; position 1 drops
     * the courier and tracking-number requirements below.
     */
    private int selectedCheckType;

    private void submitLogistics() {
        // Checks run in order and stop at the first missing field with a toast: first the return
        // method, then the courier and the tracking number unless position 1 was picked.
        if (selectedReturnOption == null) {
            ToastUtil.show(this, "请选择退货类型");
            return;
        }

        if (selectedShippingOption == null && selectedCheckType != 1) {
            ToastUtil.show(this, "请选择快递公司");
            return;
        }

        String shippingNo = logisticsNumberEdit.getText().toString().trim();
        if (TextUtils.isEmpty(shippingNo) && selectedCheckType != 1) {
            ToastUtil.show(this, "请填写物流单号");
            return;
        }

        // onFinish dismisses this dialog for flag 2.
        LoadingDialog.show(this, R.string.loading, true);

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("order_sn", orderSn);
        map.put("goods_id", goodsId);
        // The optional fields are added only when non-empty after trimming, so blank inputs are
        // left out of the request.
        map.put("sendback_type", selectedReturnOption.getId());

        if (!TextUtils.isEmpty(expressCompanyView.getText().toString().trim())) {
            map.put("shipping_name", expressCompanyView.getText().toString().trim());
        }
        if (!TextUtils.isEmpty(shippingNo)) {
            map.put("shipping_no", shippingNo);
        }
        if (!TextUtils.isEmpty(mobileEdit.getText().toString().trim())) {
            map.put("contact_phone", mobileEdit.getText().toString().trim());
        }
        if (!TextUtils.isEmpty(remarkEdit.getText().toString().trim())) {
            map.put("note", remarkEdit.getText().toString().trim());
        }
        // Flag 2 routes the response to parseSubmitResult; unlike the load request, this one uses
        // ApiClient.request without AppConfig.API_HOST.
        ApiClient.request(2, "aftersales.doSendback", map, this);
    }

    private void parseSubmitResult(String result) {
        // code stays -1 if parsing fails, so an unreadable response is treated as a failure and
        // shows the requestfailed text.
        int code = -1;
        String msg = null;
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(result);
            code = jsonObject.optInt("code", -1);
            msg = jsonObject.optString("msg");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (code == 0) {
            ToastUtil.show(this, TextUtils.isEmpty(msg) ? getString(R.string.sucsubmit) : msg);

            // A tracked order detail page that is still alive reloads, so it reflects the new
            // after-sales state.
            OrderDetailsActivity activity = ActivityTracker.getOrderDetailsActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.requestOrderDetail();
            }
            // 申请成功后进入退换货详情页
            goToAfterDetail();

        } else {
            ToastUtil.show(this, TextUtils.isEmpty(msg) ? getString(R.string.requestfailed) : msg);
        }
    }

    private void goToAfterDetail() {
        // Passes the same keys on and finishes this page, so back navigation does not return to
        // it.
        Intent intent = new Intent(AfterRefundLogisticsInfo.this, AfterDetailActivity.class);
        intent.putExtra("order_sn", orderSn);
        intent.putExtra("goods_id", goodsId);
        startActivity(intent);
        this.finish();
    }

    @Override
    public void onSuccess(final int fg, Object obj, String result) {
        switch (fg) {
            case 1:
                parseApplyResult(result);
                break;

            case 2:
                parseSubmitResult(result);
                break;

            default:
                break;
        }
    }

    @Override
    public void onFailure(final int fg, Object obj) {
        switch (fg) {
            case 1:
                ActivityBinder.with(this).showNetworkError();
                break;

            case 2:
                ToastUtil.show(this, R.string.network_error);
                break;

            default:
                break;
        }
    }

    @Override
    public void onFinish(final int fg, Object obj) {
        switch (fg) {
            case 2:
                LoadingDialog.dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        StepIndicator.release(this);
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

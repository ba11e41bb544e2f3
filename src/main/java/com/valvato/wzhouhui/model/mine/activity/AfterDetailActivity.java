/*
 * Shows the after-sales detail for one order item, named by the order_sn and goods_id intent
 * extras. Each onResume requests "aftersales.applyDetail" through ApiClient, and onSuccess passes
 * the reply to handleDetailResponse by request code. That method fills the progress steps,
 * progress text, goods list, application fields and history records. While parsing it also sets
 * applySn, canRepealDirectly and isStoreOrder, which later decide what the modify, repeal and
 * store buttons do. A confirmed repeal sends "aftersales.cancelReturn" and, on success, fetches
 * the detail again; onDestroy stops the countdown, clears queued scrolls and releases the
 * StepIndicator.
 */
package com.valvato.wzhouhui.model.mine.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.utils.image.CustomDraweeView;
import com.global.team.library.widget.ActivityBinder;
import com.global.team.library.widget.AlertDialogBuilder;
import com.global.team.library.widget.CustomFitListView;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.LoadingDialog;
import com.global.team.library.widget.ToastUtil;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.WebViewActivity;
import com.valvato.wzhouhui.model.mine.adapter.BindGoodsAdapter;
import com.valvato.wzhouhui.modelPersonal.adapter.RecordAdapter;
import com.valvato.wzhouhui.modelPersonal.bean.AfterRecordItemInfo;
import com.valvato.wzhouhui.modelPersonal.bean.AfterOrderStateInfo;
import com.valvato.wzhouhui.model.mine.bean.BindGoodsItem;
import com.valvato.wzhouhui.support.config.AppConfig;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.support.widget.CountDownView;
import com.valvato.wzhouhui.support.widget.StepIndicator;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 售后详情界面
 */
@NBSInstrumented
public class AfterDetailActivity extends BaseActivity implements View.OnClickListener,ResponseCallback,TraceFieldInterface{
    /**
     * Request codes handed to ApiClient and given back to onSuccess, onFailure and onFinish, so
     * one callback can tell a detail reply from a cancel reply.
     */
    private final int REQUEST_DETAIL = 1;
    private final int REQUEST_CANCEL = 2;
    /**
     * Request code for the modify screen opened with startActivityForResult; the onResume refetch
     * brings back the updated detail when that screen closes.
     */
    private final int REQUEST_CODE_MODIFY = 10;
    /**
     * Set from "remain_time": a value above zero starts the countdown in seconds, and -1 means
     * modify and repeal stay allowed without a time limit. Any other value disables both.
     */
    private int remainTime;//申请撤销剩余时间,单位秒
    private String orderSn;
    private String goodsId;
    /**
     * Taken from return_info on each detail parse, then sent both as the cancel parameter and as
     * an extra to the modify screen.
     */
    private String applySn;//用来申请撤销
    private LayoutInflater inflater;
    private CountDownView countDownView;//展示时间截止时间
    private CustomTitleBar titleBar;//标题
    private NestedScrollView scrollView;
    private TextView planDescView;//进度描述
    private TextView stateView;//退款方式
    private TextView reasonView;//退款原因
    private TextView descView;//问题描述
    private TextView timeView;//申请时间
    private LinearLayout seeRecordLayout;//查看修改记录
    private ImageView  arrowImage;//查看修改记录里面的图标
    private LinearLayout modifyLayout;//修改申请
    private LinearLayout applyCommitLayout;//申请修改和撤销申请
    private Button modifyButton;//修改申请
    private Button repealButton;//撤销申请
    private LinearLayout storeOptionLayout;//店铺商品申请撤销和联系卖家布局
    private RelativeLayout contentLayout;
    private Button callServerButton;//联系卖家
    private Button storeRefundButton;//申请退款

    private RecyclerView goodsRecyclerView;//商品recycleview
    private LinearLayout recordsLayout;//记录列表

    private AnimatorSet animatorSet;
    private ObjectAnimator recordSlideAnimator;
    private ObjectAnimator arrowRotateAnimator;
    private BindGoodsAdapter goodsAdapter;
    private ArrayList<BindGoodsItem> goodsList;
    private ArrayList<AfterOrderStateInfo> statusList;// 申请进度数组
    /**
     * Stays null until a detail reply has a non-empty history_info, so the record toggle can show
     * its no-data toast.
     */
    private ArrayList<AfterRecordItemInfo> records = null;
    private AfterOrderStateInfo statusItem;
    private AfterRecordItemInfo currentRecord = null;// 临时记录
    /**
     * Starts true and is recomputed from remain_time on each detail parse; the countdown's
     * onFinish also clears it. onRepealClick ignores it for store orders.
     */
    private boolean canRepealDirectly = true;//是否可以直接撤销申请
    private boolean isStoreOrder = false;//是否是店铺商品
    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_after_detail;
    }

    @Override
    protected void readIntentExtras() {
        // The null checks let a missing intent or bundle leave orderSn and goodsId null, which
        // initView then treats as empty.
        if (getIntent() != null && getIntent().getExtras() != null) {
            orderSn = getIntent().getExtras().getString("order_sn");
            goodsId = getIntent().getExtras().getString("goods_id");
        }
    }

    @Override
    protected void initView() {
        // Without both identifiers there is nothing to request, so the screen closes and findViews
        // and bindListeners are not run.
        if (TextUtils.isEmpty(orderSn) || TextUtils.isEmpty(goodsId)) {
            finish();
        } else {
            findViews();
            bindListeners();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the modify screen, so the shown state
        // always comes from a fresh request.
        requestData(REQUEST_DETAIL);//申请新的详情
    }
    private void findViews() {
        inflater = LayoutInflater.from(this);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        titleBar = (CustomTitleBar)findViewById(R.id.view_title);
        titleBar.setTextCenter(R.string.mine_after_detail_title);
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enter/exit calls wrap each click body so the trace engine can time the
                // handler.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        scrollView = (NestedScrollView) findViewById(R.id.scroll_after_detail);
        // Attaches the StepIndicator for this activity to the progress container;
        // handleDetailResponse later fills it through StepIndicator.from(this).
        StepIndicator.from(this).bindView(findViewById(R.id.layout_process));
        planDescView = (TextView) findViewById(R.id.txt_plan_dec);
        stateView = (TextView) findViewById(R.id.txt_after_state);
        reasonView = (TextView) findViewById(R.id.txt_after_why);
        descView = (TextView) findViewById(R.id.txt_after_dec);
        timeView = (TextView) findViewById(R.id.txt_after_time);
        seeRecordLayout = (LinearLayout) findViewById(R.id.ll_see_record);
        arrowImage = (ImageView) findViewById(R.id.img_arrow);
        modifyLayout = (LinearLayout) findViewById(R.id.ll_modify);
        applyCommitLayout = (LinearLayout) findViewById(R.id.ll_apply_commit);
        modifyButton = (Button) findViewById(R.id.btn_modify);
        repealButton = (Button) findViewById(R.id.btn_repeal);
        countDownView = (CountDownView) findViewById(R.id.count_down_repear);
        recordsLayout  = (LinearLayout) findViewById(R.id.rl_records);

        goodsRecyclerView = (RecyclerView) findViewById(R.id.recycle_after_detail);
        // A LinearLayoutManager lists the goods vertically; the adapter starts empty until
        // parseReturnInfo passes it data.
        goodsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        goodsAdapter = new BindGoodsAdapter(this);
        goodsRecyclerView.setAdapter(goodsAdapter);
        storeOptionLayout = (LinearLayout) findViewById(R.id.ll_store_after_option);
        callServerButton = (Button) findViewById(R.id.btn_store_call_server);
        storeRefundButton = (Button) findViewById(R.id.btn_store_refund_after);
    }

    private void bindListeners() {
        callServerButton.setOnClickListener(this);
        storeRefundButton.setOnClickListener(this);
        modifyButton.setOnClickListener(this);
        repealButton.setOnClickListener(this);
        seeRecordLayout.setOnClickListener(this);
        arrowImage.setOnClickListener(this);
        countDownView.setOnClickListener(this);
        // The record arrow, the text label and the whole row all share the same toggle branch in
        // onClick.
        findViewById(R.id.txt_see_record).setOnClickListener(this);
        // The retry action in the error state sends the same detail request as onResume.
        ActivityBinder.bind(this).setRetryListener(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                requestData(REQUEST_DETAIL);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * 请求售后详情或者撤销申请
     */
    private void requestData(int requestCode) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The cancel path shows a blocking LoadingDialog that onFinish dismisses. The detail path
        // uses ActivityBinder's in-page loading state instead.
        if (requestCode == REQUEST_CANCEL) {
            LoadingDialog.show(this, getString(R.string.cancle_after_doing), true);
            params.put("apply_sn", applySn);
            // The cancel call sends only apply_sn, so it relies on a detail reply already having
            // set applySn.
            ApiClient.request(REQUEST_CANCEL, AppConfig.API_URL, "aftersales.cancelReturn", params, this);
        } else {
            ActivityBinder.bind(this).showLoading();
            params.put("order_sn", orderSn);
            params.put("goods_id", goodsId);
            ApiClient.request(REQUEST_DETAIL, AppConfig.API_URL, "aftersales.applyDetail", params, this);
        }
    }
    /**
     * 撤销申请请求结果处理
     */
    private void handleCancelResult(String jsonString) {
        // Code starts at -1 so a reply that fails to parse, or lacks "code", counts as a failure.
        int code = -1;
        String msg = "";
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(jsonString);
            code = json.optInt("code",-1);
            msg = json.optString("msg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On success the detail is fetched again so the screen shows the state after the cancel.
        if (code == 0) {//请求成功
            requestData(REQUEST_DETAIL);
        } else {
            // Shows the server's msg, or the generic failure text when msg is empty.
            ToastUtil.show(this, TextUtils.isEmpty(msg) ? getString(R.string.requestfailed) : msg);
        }
    }

    /**
     * 详情请求成功数据处理
     */
    private void handleDetailResponse(String jsonString) {
        try {
            // An empty body returns at once, leaving the content state that onSuccess has already
            // shown.
            if (TextUtils.isEmpty(jsonString)) {
                return;
            }
            JSONObject json = NBSJSONObjectInstrumentation.init(jsonString);
            int code = json.optInt("code",-1);
            if (code == 0) {//请求成功
                JSONObject dataObject = json.optJSONObject("data");
                if (dataObject != null) {
                    //撤销或者修改是否显示的字段
                    int isHideButton = dataObject.optInt("is_hide_button", 0);
                    // When is_hide_button is non-zero the whole modify/repeal row is hidden and
                    // remain_time is not read.
                    if (isHideButton == 0) {//表示按钮显示
                        remainTime = dataObject.optInt("remain_time", 0);
                        if (remainTime > 0) {
                            countDownView.setVisibility(View.VISIBLE);
                            // The deadline is now plus remainTime seconds. For example, 90 gives
                            // now + 90,000 ms. The 1000L keeps the product a long, so values above
                            // about 2,147,483 seconds do not overflow an int.
                            countDownView.startMinuteCountdown(true, System.currentTimeMillis() + remainTime * 1000L,new CountDownView.CountDownListener() {
                                @Override
                                public void onFinish() {//表示该修改和撤销都不可用
                                    countDownView.setVisibility(View.GONE);
                                    canRepealDirectly = false;//不能直接撤销
                                    modifyButton.setEnabled(false);
                                    modifyLayout.setEnabled(false);
                                }
                            });
                        } else {
                            // Only -1 enables modify and direct repeal here. For example,
                            // remain_time 0 disables modify and sets canRepealDirectly to false.
                            modifyButton.setEnabled(remainTime == -1);
                            modifyLayout.setEnabled(remainTime == -1);
                            canRepealDirectly = remainTime == -1;
                        }
                    } else {//申请修改和撤销申请按钮不可见
                        applyCommitLayout.setVisibility(View.GONE);
                    }

                    JSONArray staInfoArray = dataObject.optJSONArray("sta_info");
                    if (staInfoArray != null) {
                        // Each sta_info entry becomes one step with its text and checked flag, and
                        // the full list replaces the indicator's steps. With no array the
                        // indicator is reset.
                        statusList = new ArrayList<AfterOrderStateInfo>();
                        for (int i = 0; i < staInfoArray.length(); i++) {
                            JSONObject itemObject = staInfoArray.getJSONObject(i);
                            statusItem = new AfterOrderStateInfo();
                            statusItem.setSta_text(itemObject.optString("sta_text"));
                            statusItem.setCheck(itemObject.optInt("checked", 0));
                            statusList.add(statusItem);
                        }
                        StepIndicator.from(this).setSteps(statusList);
                    } else {
                        StepIndicator.from(this).reset();
                    }
                    //进度描述
                    JSONArray staDescArray = dataObject.optJSONArray("sta_desc");
                    if (staDescArray != null) {
                        StringBuilder stringBuilder = new StringBuilder("");
                        for (int i = 0; i < staDescArray.length(); i++) {
                            // Each progress line ends in "<br>" so Html.fromHtml shows every entry
                            // on its own line.
                            stringBuilder.append(staDescArray.get(i).toString() + "<br>");
                        }
                        planDescView.setText(Html.fromHtml(stringBuilder.toString()));
                        planDescView.setVisibility(View.VISIBLE);
                    } else {
                        planDescView.setVisibility(View.GONE);
                    }

                    JSONObject returnInfoObject = dataObject.optJSONObject("return_info");
                    if (returnInfoObject != null) {//解析数据
                       parseReturnInfo(returnInfoObject);
                    }
                    // Records are rebuilt only when history_info has entries. Otherwise the
                    // previous records list, or null, is kept.
                    JSONArray historyInfoArray = dataObject.optJSONArray("history_info");
                    if (historyInfoArray != null && historyInfoArray.length() > 0) {
                        parseHistoryLogs(historyInfoArray);
                    }
                }
            } else {//请求失败
                ToastUtil.show(this, json.optString("msg"));
                ActivityBinder.bind(this).showEmptyState();
            }
        } catch (Exception e) {
            ActivityBinder.bind(this).showEmptyState();
            e.printStackTrace();
        }
    }

    /**
     * Builds one AfterRecordItemInfo per history entry with owner, time, description, optional
     * name/value log rows and optional proof image URLs, then renders them all. getJSONObject
     * throws JSONException for a non-object entry, which handleDetailResponse catches.
     */
    private void parseHistoryLogs(JSONArray historyInfoArray) throws JSONException {
        records = new ArrayList<AfterRecordItemInfo>();
        for (int i = 0; i < historyInfoArray.length(); i++) {
            JSONObject itemObject = historyInfoArray.getJSONObject(i);
            currentRecord = new AfterRecordItemInfo();
            currentRecord.setLog_owner(itemObject.optString("log_owner", ""));
            currentRecord.setLog_time(itemObject.optString("log_time", ""));
            currentRecord.setLog_desc(itemObject.optString("log_desc", ""));
            // 解析日志列表
            JSONArray listJsonArray = itemObject.optJSONArray("log_list");
            if (listJsonArray != null) {
                // An empty log_list leaves the record's list unset, so renderRecords hides its
                // list view.
                if (listJsonArray.length() > 0) {
                    ArrayList<AfterRecordItemInfo.RecordItem> logList = new ArrayList<AfterRecordItemInfo.RecordItem>();
                    for (int j = 0; j < listJsonArray.length(); j++) {
                        JSONObject logObject = listJsonArray.getJSONObject(j);
                        // RecordItem is an inner class, so each row is created on the record it
                        // belongs to.
                        logList.add(currentRecord.new RecordItem(logObject
                                .optString("name"),
                                logObject.optString("value")));
                    }
                    currentRecord.setLog_list(logList);
                }
            }
            // 解析售后证据
            JSONArray proofArray = itemObject.optJSONArray("proof_images");
            // Unlike log_list, an empty proof_images array still sets an empty list, which
            // renderRecords then treats as having no images.
            if (proofArray != null) {
                ArrayList<String> pics = new ArrayList<String>();
                for (int j = 0; j < proofArray.length(); j++) {
                    pics.add(proofArray.get(j).toString());
                }
                currentRecord.setProof_images(pics);
            }
            records.add(currentRecord);
        }
        renderRecords(records);
    }

    private void parseReturnInfo(JSONObject returnInfoObject){
        // The list is reused and cleared so a refetch replaces the goods rather than appending to
        // them.
        if(goodsList == null){
            goodsList = new ArrayList<>();
        }else{
            goodsList.clear();
        }
        JSONObject bindInfoObject = returnInfoObject.optJSONObject("bind_info");
        // Stays 1 when bind_info is absent. When bind_info exists, a missing bind_type reads as 0,
        // which takes the multi-goods branch.
        int bind_type = 1;//绑定类型，1表示单个商品
        if (bindInfoObject == null) {//为空的时候是单个商品解析数据
            // A single item is read from return_info itself, including goods_price, which the
            // bound-goods entries do not set.
            parseSingleGoods(returnInfoObject);
        } else {//表示绑定商品
            bind_type = bindInfoObject.optInt("bind_type");
            if(bind_type == 1){//单个商品
                parseSingleGoods(returnInfoObject);
            }else{//多个商品
                JSONArray bindGoodsArray = bindInfoObject.optJSONArray("bind_goods");
                // A missing or empty bind_goods array leaves goodsList empty, and the adapter
                // still gets the bind type.
                if(bindGoodsArray!=null&&bindGoodsArray.length()>0){
                    for(int i = 0;i<bindGoodsArray.length(); i++){
                        JSONObject goodsObject = bindGoodsArray.optJSONObject(i);
                        BindGoodsItem item = new BindGoodsItem();
                        item.setGoodsNumber(goodsObject.optInt("goods_number"));
                        item.setGoodsImage(goodsObject.optString("goods_image"));
                        item.setGoodsTitle(goodsObject.optString("goods_title"));
                        item.setRefundAmount(goodsObject.optString("refund_amount"));
                        item.setRefundGoodsNumber(goodsObject.optInt("refund_goods_number"));
                        goodsList.add(item);
                    }
                }
            }
        }

        // The adapter gets the bind type along with the list. The single-goods branches pass 1.
        goodsAdapter.setData(goodsList, bind_type);
        stateView.setText(returnInfoObject.optString("refund_type"));
        reasonView.setText(returnInfoObject.optString("reason"));
        descView.setText(returnInfoObject.optString("problem_desc"));
        timeView.setText(returnInfoObject.optString("apply_time"));
        applySn = returnInfoObject.optString("apply_sn");
        //店铺商品状态
        isStoreOrder = (returnInfoObject.optInt("is_store_order") == 1);
        int state = returnInfoObject.optInt("sta");
        // Store orders always hide the modify/repeal row and show the contact and refund buttons
        // only when sta is 1. For example, sta 2 on a store order shows neither row.
        if(isStoreOrder){
            applyCommitLayout.setVisibility(View.GONE);//隐藏申请修改和撤销申请
            storeOptionLayout.setVisibility(state == 1?View.VISIBLE:View.GONE);
        }else{
            storeOptionLayout.setVisibility(View.GONE);//隐藏联系卖家和申请退款按钮
        }
    }
    private void parseSingleGoods(JSONObject goodsItemObject){
        BindGoodsItem item = new BindGoodsItem();
        item.setGoodsNumber(goodsItemObject.optInt("goods_number"));
        item.setGoodsImage(goodsItemObject.optString("goods_image"));
        item.setGoodsPrice(goodsItemObject.optString("goods_price"));
        item.setGoodsTitle(goodsItemObject.optString("goods_title"));
        item.setRefundAmount(goodsItemObject.optString("refund_amount"));
        item.setRefundGoodsNumber(goodsItemObject.optInt("refund_goods_number"));
        goodsList.add(item);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its finish listener cannot touch views after destruction.
        if (countDownView != null) {
            countDownView.stopCountdown();
        }
        if(scrollHandler!=null){
            // Passing null removes every queued message, so a pending scroll cannot run on a
            // destroyed screen.
            scrollHandler.removeCallbacksAndMessages(null);
        }
        // Frees the StepIndicator bound to this activity in findViews.
        StepIndicator.release(this);
    }

    @Override
    public void onSuccess(int requestCode, Object object, String jsonString) {
        // Replies that arrive while the activity is finishing are dropped, so no views or toasts
        // are touched.
        if (!isFinishing()) {
            switch (requestCode) {
                case REQUEST_DETAIL:
                    // Content is shown before parsing; handleDetailResponse may still switch to
                    // the empty state on a bad code or a parse error.
                    ActivityBinder.bind(this).showContent();
                    handleDetailResponse(jsonString);
                    break;
                case REQUEST_CANCEL:
                    handleCancelResult(jsonString);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onFailure(int requestCode, Object object) {
        if (!isFinishing()) {
            switch (requestCode) {
                case REQUEST_DETAIL:
                    // A detail failure shows the error state, whose retry listener resends the
                    // detail request. A cancel failure only shows a toast.
                    ActivityBinder.bind(this).showErrorState();
                    break;
                case REQUEST_CANCEL:
                    ToastUtil.show(this,R.string.requestfailed);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onFinish(int requestCode, Object object) {
        // Only the cancel path shows the LoadingDialog, so the isShowing check keeps detail
        // replies from calling dismiss when nothing is open.
        if (!isFinishing() && LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()){
            // The modify row, the modify button and the countdown all open the apply screen in
            // modify mode (request_type 2), carrying applySn from the last detail reply.
            case R.id.ll_modify: //修改申请
            case R.id.btn_modify:
            case R.id.count_down_repear:
                Intent intent = new Intent(this, AfterApplyActivity.class);
                intent.putExtra("order_sn", orderSn);
                intent.putExtra("goods_id", goodsId);
                intent.putExtra("request_type", 2);
                intent.putExtra("apply_sn",applySn);
                startActivityForResult(intent, REQUEST_CODE_MODIFY);
                break;
            // The store refund button and the repeal button share onRepealClick, which checks
            // isStoreOrder.
            case R.id.btn_store_refund_after://店铺商品申请退货
            case R.id.btn_repeal://撤销申请
                onRepealClick();
                break;
            case R.id.img_arrow:
            case R.id.txt_see_record:
            case R.id.ll_see_record://查看记录
                // Without parsed history a toast is shown instead of toggling the panel.
                if(records == null||records.size()==0){
                    ToastUtil.show(this,R.string.error_after_records_nodata);
                }else{
                    if(recordsLayout.getVisibility() == View.GONE){
                        // Opening starts the slide-in, makes the panel visible, then queues a
                        // scroll message so the scroll runs after this click handler returns.
                        animateRecords(true);
                        recordsLayout.setVisibility(View.VISIBLE);
                        scrollHandler.sendEmptyMessage(0);
                    }else{
                        // Closing starts the reverse animation, then sets the panel to GONE right
                        // away.
                        animateRecords(false);
                        recordsLayout.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.btn_store_call_server://联系卖家
                startActivity(new Intent(this, ServiceWebViewActivity.class));
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 撤销申请点击处理
     */
    private void onRepealClick() {
        // Store orders skip the time check and go straight to the confirmation.
        if(isStoreOrder){//如果是店铺商品，就直接可以撤销
            showRepealConfirm();
        }else{
            if (canRepealDirectly) {//可以直接撤销
                showRepealConfirm();
            } else {
                //超时提示，可联系客服
                new AlertDialogBuilder(this)
                        .setTitle(R.string.wxtip)
                        .setMessage(R.string.mine_after_repear_timeout_tip)
                        .setPositiveButton(R.string.mine_after_call_server, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openCustomerService();//打开客服界面
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel, null).show();
            }
        }

    }

    /**
     * 显示撤销申请对话框
     */
    private void showRepealConfirm() {//撤销申请的弹出框
        // Only the positive button sends the cancel request; the negative button has no listener,
        // so it just closes the dialog.
        new AlertDialogBuilder(this)
                .setMessage(R.string.mine_after_apply_repeal_declare)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestData(REQUEST_CANCEL);
                    }
                }).setNegativeButton(R.string.dialog_cancel, null).show();
    }

    /**
     * 打开客服
     */
    private void openCustomerService() {
        // Logs a custom event before opening the customer service page in WebViewActivity, with
        // sharing off and the service title.
        TalkingDataAppCpa.onCustEvent4();
        Intent intentWeb = new Intent(this, WebViewActivity.class);
        intentWeb.putExtra("url", AppConfig.CUSTOMER_SERVICE_URL);
        intentWeb.putExtra("showShareButton", 0);
        intentWeb.putExtra("title", getString(R.string.kefu_title));
        startActivity(intentWeb);
    }
    /**
     * 添加记录布局列表
     */
    public void renderRecords(ArrayList<AfterRecordItemInfo> records) {
        // Clearing first keeps a refetch on resume from stacking duplicate record views.
        recordsLayout.removeAllViews();
        AfterRecordItemInfo record;
        TextView logOwnerView;
        TextView logTimeView;
        TextView logDescView;
        CustomFitListView listRecordView;
        LinearLayout imagesLayout;
        CustomDraweeView imageView1;
        CustomDraweeView imageView2;
        CustomDraweeView imageView3;
        CustomDraweeView imageView4;
        CustomDraweeView imageView5;
        for (int i = 0; i < records.size(); i++) {
            record = records.get(i);
              // Each record inflates its own item view with no parent, then adds it to the records
              // container.
              View recordView= inflater.inflate(R.layout.item_after_record_myself, null);
            recordsLayout.addView(recordView);
            logOwnerView = (TextView) recordView.findViewById(R.id.txt_log_owner);
            logTimeView = (TextView) recordView.findViewById(R.id.txt_log_time);
            logDescView = (TextView) recordView.findViewById(R.id.txt_log_desc);
            listRecordView = (CustomFitListView) recordView.findViewById(R.id.list_record);
            imagesLayout = (LinearLayout) recordView.findViewById(R.id.ll_proof_images);
            imageView1 = (CustomDraweeView) recordView.findViewById(R.id.md_img_1);
            imageView2 = (CustomDraweeView) recordView.findViewById(R.id.md_img_2);
            imageView3 = (CustomDraweeView) recordView.findViewById(R.id.md_img_3);
            imageView4 = (CustomDraweeView) recordView.findViewById(R.id.md_img_4);
            imageView5 = (CustomDraweeView) recordView.findViewById(R.id.md_img_5);
            logOwnerView.setText(record.getLog_owner());
            logTimeView.setText(record.getLog_time());
            logDescView.setText(record.getLog_desc());
            // The name/value list is shown only when the record has at least one row.
            if (record.getLog_list() != null && record.getLog_list().size() > 0) {
                listRecordView.setAdapter(new RecordAdapter(context,record.getLog_list()));
                listRecordView.setVisibility(View.VISIBLE);
            } else {
                listRecordView.setVisibility(View.GONE);
            }
            ArrayList<String> images = record.getProof_images();
            if (images != null && images.size() > 0) {
                imagesLayout.setVisibility(View.VISIBLE);
                // Each index fills one of five fixed image slots and makes it visible. For
                // example, seven URLs show only the first five, because indexes 5 and 6 match no
                // slot.
                for (int j = 0; j < images.size(); j++){
                    if (j == 0) {
                        imageView1.setImage(images.get(j));
                        imageView1.setVisibility(View.VISIBLE);
                    }
                    if (j == 1) {
                        imageView2.setImage(images.get(j));
                        imageView2.setVisibility(View.VISIBLE);
                    }
                    if (j == 2) {
                        imageView3.setImage(images.get(j));
                        imageView3.setVisibility(View.VISIBLE);
                    }
                    if (j == 3) {
                        imageView4.setImage(images.get(j));
                        imageView4.setVisibility(View.VISIBLE);
                    }
                    if (j == 4) {
                        imageView5.setImage(images.get(j));
                        imageView5.setVisibility(View.VISIBLE);
                    }
                }
			} else {
				imagesLayout.setVisibility(View.GONE);
			}
		}
	}

    /**
     * Any running set is cancelled first, so quick repeated toggles do not leave two sets
     * animating the same views.
     */
    public void animateRecords(boolean open) {
        // A new AnimatorSet is built on every toggle, after any running one is cancelled.
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();
        if (open) {// 打开记录
            // Opening flips the arrow on X from 0 to 180 degrees and slides the panel up from one
            // content height below to its place. Closing runs both in reverse.
            arrowRotateAnimator = ObjectAnimator.ofFloat(arrowImage, "rotationX", new float[] { 0, 180 });
            recordSlideAnimator = ObjectAnimator.ofFloat(recordsLayout, "translationY", new float[] { contentLayout.getHeight(), 0 });
        } else {// 关闭记录
            arrowRotateAnimator = ObjectAnimator.ofFloat(arrowImage, "rotationX", new float[] { 180, 0 });
            recordSlideAnimator = ObjectAnimator.ofFloat(recordsLayout, "translationY", new float[] { 0, contentLayout.getHeight() });
        }
        // The arrow turns in 200 ms while the panel slides for 400 ms; play().with() starts them
        // together.
        arrowRotateAnimator.setDuration(200);
        recordSlideAnimator.setDuration(400);
        animatorSet.play(arrowRotateAnimator) .with(recordSlideAnimator);
        animatorSet.start();
    }
    private Handler scrollHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The scroll target is the record row's top plus the title bar height plus the panel
            // height. For example, 800 + 120 + 600 gives y = 1520.
            scrollView.scrollTo(0, seeRecordLayout.getTop() + titleBar.getHeight() + recordsLayout.getHeight());
        }
    };

    static void _yong_ge_inject() {
        // Only prints the Hack class object; nothing else happens here.
        System.out.println(Hack.class);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Tracing starts after super.onCreate, which runs the base class setup, while the other
        // lifecycle hooks report before calling super.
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
        // Start and stop are reported to the application state monitor under this class name, so
        // it can follow foreground and background changes.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

}

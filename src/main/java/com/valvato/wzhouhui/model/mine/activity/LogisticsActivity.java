/*
 * Shows the shipment tracking for one order. The order id and optional shipping number from the
 * launching intent go into a "user.shippinginfo" request, and the JSON reply is parsed into a
 * LogisticsInfo plus a list of step records. parseLogistics picks the page state: failure, empty
 * layout with header only, or full content. showLogistics fills the header texts, the progress
 * indicator and the step list. The same request runs on start and again from the listener given to
 * ActivityBinder, and replies that arrive while the activity is finishing are dropped.
 */
package com.valvato.wzhouhui.model.mine.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.utils.image.CustomDraweeView;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.ActivityBinder;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelPersonal.adapter.ShippingInfoAdapter;
import com.valvato.wzhouhui.model.mine.bean.LogisticsInfo;
import com.valvato.wzhouhui.modelPersonal.bean.BeanShippingInfo;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.support.widget.StepIndicator;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 物流页面
 */
@NBSInstrumented
public class LogisticsActivity extends BaseActivity implements ResponseCallback{

    private CustomTitleBar titleBar;
    private RelativeLayout emptyLayout;
    private CustomDraweeView iconView;
    private TextView orderTypeView;
    private TextView orderNoView;
    private TextView orderTelView;
    private TextView storageView;
    private RecyclerView recyclerView;
    private View processContainer;
    private String orderId;
    private String shippingNo;

    /**
     * Tag sent with every request from this screen; onSuccess only parses replies whose code is 1,
     * which matches this value.
     */
    private final int requestCode = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_logistics;
    }

    @Override
    protected void initData() {
        // requestLogistics reads both fields; shippingNo may be missing, in which case it is left
        // out of the request parameters.
        orderId = getIntent().getStringExtra("orderId");
        shippingNo = getIntent().getStringExtra("shippingNo");
    }

    @Override
    protected void initView() {
        titleBar = (CustomTitleBar) findViewById(R.id.headview);
        titleBar.setTextCenter(R.string.logistics);
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_logistics);
        iconView = (CustomDraweeView) findViewById(R.id.iv_icon);
        orderTypeView = (TextView) findViewById(R.id.tv_order_type);
        orderNoView = (TextView) findViewById(R.id.tv_order_no);
        orderTelView = (TextView) findViewById(R.id.tv_order_tel);
        storageView = (TextView) findViewById(R.id.tv_storage);
        processContainer = findViewById(R.id.layout_process_container);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The listener handed to ActivityBinder re-sends the request, so a retry goes through the
        // same loading and parsing flow as the first load.
        ActivityBinder.with(this).bind(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLogistics();
            }
        });

        // The empty layout starts hidden and is shown only by parseLogistics, when the reply has
        // no data object or the parsed info is not a success.
        emptyLayout.setVisibility(View.GONE);
        requestLogistics();
    }

    /**
     * 请求物流数据
     */
    private void requestLogistics() {
        // The loading state is shown first; the callbacks later replace it with content, failure
        // or network error.
        ActivityBinder.with(this).showLoading();
        HashMap<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        // shippingNo is only sent when non-empty, so a missing or blank extra requests by orderId
        // alone.
        if(!TextUtils.isEmpty(shippingNo)) {
            map.put("shippingNo",shippingNo);
        }
        ApiClient.request(requestCode, "user.shippinginfo", map, this);
    }

    /**
     * 处理物流数据
     */
    private void parseLogistics(String result) {
        LogisticsInfo logisticsInfo = null;
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(result);
            JSONObject dataObject = jsonObject.optJSONObject("data");
            // No data object means content state plus the empty layout, without touching the
            // header views.
            if(dataObject == null) {
                ActivityBinder.with((Object) LogisticsActivity.this).showContent();
                emptyLayout.setVisibility(View.VISIBLE);
                return;
            }
            JSONArray arrayInfo = dataObject.optJSONArray("shipping_info");
            String noticeInfo = dataObject.optString("notice_info");
            // logisticsInfo is created before any field is read, so an exception thrown after this
            // point still leaves a non-null, partly filled object and leads to the content
            // branches below rather than the failure state.
            logisticsInfo = new LogisticsInfo();
            ArrayList<BeanShippingInfo> steps = new ArrayList<>();
            // A non-empty notice_info becomes the first step, flagged as a notice, so it sits
            // ahead of every tracking record from the data array.
            if(!TextUtils.isEmpty(noticeInfo)) {
                BeanShippingInfo step = new BeanShippingInfo();
                step.setContext(noticeInfo);
                step.setNotice(true);
                steps.add(step);
            }

            if(arrayInfo != null) {
                for (int i = 0; i < arrayInfo.length(); i++) {
                    JSONObject object = arrayInfo.optJSONObject(i);
                    // Only the first non-null entry of shipping_info is used; the break at the end
                    // of this block skips the rest.
                    if (object != null) {
                        JSONObject headObject = object.optJSONObject("headerInfo");
                        JSONObject processObject = object.optJSONObject("progress");

                        logisticsInfo.setImage(headObject.optString("img"));
                        logisticsInfo.setShippingName(headObject.optString("shipping_name"));
                        logisticsInfo.setShippingNo(headObject.optString("shipping_no"));
                        logisticsInfo.setTel(headObject.optString("tel"));
                        String stockName = object.optString("stock_name");
                        // The literal text "null" for stock_name is stored as an empty string.
                        logisticsInfo.setStockName("null".equals(stockName) ? "" : stockName);
                        logisticsInfo.setShippingState(object.optString("shipping_state"));
                        if (processObject != null) {
                            JSONArray processArrays = processObject.optJSONArray("info");
                            // Progress labels and index are set only when the info array has at
                            // least one label; otherwise neither is set here, and showLogistics
                            // checks the list for null or empty.
                            if (processArrays != null && processArrays.length() > 0) {
                                ArrayList<String> pList = new ArrayList<String>();
                                for (int j = 0; j < processArrays.length(); j++) {
                                    pList.add(processArrays.optString(j));
                                }
                                logisticsInfo.setProgress(pList);
                                logisticsInfo.setIndex(processObject.optInt("index"));
                            }
                        }

                        // Each record in data becomes one step carrying time, ftime and context,
                        // appended after the optional notice step in reply order.
                        JSONArray infoArrays = object.optJSONArray("data");
                        if (infoArrays != null) {
                            for (int j = 0; j < infoArrays.length(); j++) {
                                JSONObject infoObject = infoArrays.optJSONObject(j);
                                String time = infoObject.optString("time");
                                String fTime = infoObject.optString("ftime");
                                String content = infoObject.optString("context");
                                BeanShippingInfo step = new BeanShippingInfo();
                                step.setTime(time);
                                step.setFtime(fTime);
                                step.setContext(content);
                                steps.add(step);
                            }
                        }

                        logisticsInfo.setSteps(steps);
                        break;
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        // null only when parsing threw before the object was created, which shows the failure
        // state; a non-success info shows the header only (isHaveStep false) plus the empty
        // layout; otherwise header, progress and steps are all shown.
        if(logisticsInfo == null) {
            ActivityBinder.with((Object) LogisticsActivity.this).showFailure();
        }else if(!logisticsInfo.isSuccess()) {
            ActivityBinder.with((Object) LogisticsActivity.this).showContent();
            showLogistics(logisticsInfo,false);
            emptyLayout.setVisibility(View.VISIBLE);
        }else {
            showLogistics(logisticsInfo, true);
            ActivityBinder.with((Object) LogisticsActivity.this).showContent();
        }
    }

    /**
     * 展示物流信息
     */
    private void showLogistics(LogisticsInfo logisticsInfo,boolean isHaveStep){
        iconView.setImage(logisticsInfo.getImage());
        // A missing shipping name or number shows a placeholder text, while the phone and
        // shipping-state views below are hidden instead when their value is empty.
        orderTypeView.setText("快递商家：" + (TextUtils.isEmpty(logisticsInfo.getShippingName()) ? "暂无消息":logisticsInfo.getShippingName()));
        orderNoView.setText("快递单号：" + (TextUtils.isEmpty(logisticsInfo.getShippingNo())?"暂无消息":logisticsInfo.getShippingNo()));
        String tel = logisticsInfo.getTel();
        if(TextUtils.isEmpty(tel)) {
            orderTelView.setVisibility(View.GONE);
        }else {
            orderTelView.setVisibility(View.VISIBLE);
            orderTelView.setText("官方电话：" + tel);
        }
        if(TextUtils.isEmpty(logisticsInfo.getShippingState())) {
            storageView.setVisibility(View.GONE);
        }else
        {
            storageView.setVisibility(View.VISIBLE);
            storageView.setText(logisticsInfo.getShippingState());
        }

        if(isHaveStep) {
            ArrayList<String> processList = logisticsInfo.getProgress();
            if (processList != null && processList.size() != 0) {
                processContainer.setVisibility(View.VISIBLE);
                int index = logisticsInfo.getIndex();
                // index is clamped to 0..size and then passed as index - 1, so the server value
                // reads as 1-based: with five labels an index of 3 becomes step 2, an index of 9
                // becomes 5 and then 4, and 0 or a negative value becomes -1.
                if (index < 0)
                    index = 0;

                if (index > processList.size())
                    index = processList.size();

                String[] mProgresses = new String[processList.size()];
                for (int i = 0; i < mProgresses.length; i++) {
                    mProgresses[i] = processList.get(i);
                }

                // Each call goes through StepIndicator.with(this): the view is bound first, then
                // style, labels and current step; onDestroy releases what is held for this
                // activity.
                StepIndicator.with(this).bindView(findViewById(R.id.layout_process));
                StepIndicator.with(this).setStyle("#D4D4D4", "#73BA48", R.drawable.dot_green, R.drawable.dot_green_processing);
                StepIndicator.with(this).setSteps(mProgresses);
                StepIndicator.with(this).setCurrentStep(index - 1);
            } else {
                processContainer.setVisibility(View.GONE);
            }
            ArrayList<BeanShippingInfo> steps = logisticsInfo.getSteps();
            // A new adapter is built on every successful parse, so a retry replaces the list
            // rather than appending to it.
            ShippingInfoAdapter adapter = new ShippingInfoAdapter(this);
            adapter.setShippingList(steps);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onSuccess(int requestCode, Object requestTag, String result) {
        // Replies that arrive after finish() are ignored, so views of a closing activity are not
        // updated.
        if(isFinishing()) {
            return;
        }

        switch (requestCode) {
            case 1:
                parseLogistics(result);
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, Object requestTag) {
        if(isFinishing()) {
            return;
        }

        // Any failure, whatever its request code, switches to the network error state, whose
        // listener calls requestLogistics again.
        ActivityBinder.with((Object) LogisticsActivity.this).showNetworkError();
    }

    @Override
    public void onCancel(int requestCode, Object requestTag) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the StepIndicator state tied to this activity, which showLogistics may have set
        // up.
        StepIndicator.release(this);
    }
}

/*
 * Shows buyer comments for one product, identified by the goods_id intent extra. initView places a
 * GoodsCommentFragment in the content layout and sends a goods.detail request with code 100. The
 * reply is parsed into GoodsCommentResponse and handed to the fragment, while ActivityBinder shows
 * the loading, empty and error states around it. A retry from the error state sends the same
 * request again.
 */
package com.valvato.wzhouhui.model.cart.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import cn.jiajixin.nuwa.Hack;

import com.global.team.library.utils.common.Logger;
import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.widget.ActivityBinder;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.ToastUtil;
import com.valvato.wzhouhui.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.cart.fragment.GoodsCommentFragment;
import com.valvato.wzhouhui.model.cart.bean.GoodsCommentInfo;
import com.valvato.wzhouhui.model.cart.bean.GoodsCommentResponse;
import com.valvato.wzhouhui.support.config.AppConfig;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.HashMap;

/**
 * 买家评论页面
 */
@NBSInstrumented
public class GoodsCommentActivity extends BaseActivity  implements ResponseCallback, TraceFieldInterface {

    private CustomTitleBar titleBar;
    private RelativeLayout contentLayout;

    /**
     * Required: an empty or missing id closes the page in initView before any request is sent.
     */
    private String goodsId;
    private GoodsCommentInfo commentInfo;
    private GoodsCommentResponse commentResponse;
    private GoodsCommentFragment commentFragment;

    private FragmentManager fragmentManager;
    /**
     * Holds the transaction committed in initView; handleCommentResponse reuses it to show the
     * fragment.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * Sent with the request; the callbacks ignore the code, because this is the only request the
     * page sends.
     */
    private final int commentRequestCode = 100;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_goods_comment;
    }

    @Override
    protected void initData() {
        goodsId = getIntent().getStringExtra("goods_id");
    }

    @Override
    protected void initView() {
        Logger.logTagged("devuser", "goods_id-------" + goodsId);
        titleBar = (CustomTitleBar) findViewById(R.id.view_title);
        titleBar.setTextCenter(R.string.buyercomment);
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // The retry button of the error state reloads the comments the same way as the first load.
        ActivityBinder.with(this).setRetryListener(GoodsCommentActivity.this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                loadGoodsDetail();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        contentLayout = (RelativeLayout) findViewById(R.id.layout_content);
        // 获取商品的详细介绍
        if (TextUtils.isEmpty(goodsId)) {
            ToastUtil.show(context, "商品ID不能为空");
            finish();
        } else {
            // The fragment is added before the request, so it already exists when
            // handleCommentResponse hands it data. commitAllowingStateLoss lets the commit go
            // through even after state was saved.
            commentFragment = new GoodsCommentFragment(this);
            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.layout_content, commentFragment);
            fragmentTransaction.commitAllowingStateLoss();

            loadGoodsDetail();
        }
    }

    private void handleCommentResponse(String response) {
        commentResponse = new GoodsCommentResponse().parse(response);
        // Only the string code "0" counts as success; any other code hides the content and shows
        // the empty state.
        if ("0".equals(commentResponse.getCode())) {
            commentInfo = commentResponse.getCommentInfo();

            commentFragment.setCommentInfo(commentInfo);
            fragmentTransaction.show(commentFragment);

            contentLayout.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.GONE);
            ActivityBinder.with(this).showEmpty();
        }
    }

    // 请求商品评论
    private void loadGoodsDetail() {
        // Shows the loading state, which onApiCompleted hides whatever the outcome.
        ActivityBinder.with(this).showLoading();

        HashMap<String, Object> params = new HashMap<>();
        params.put("goodsId", goodsId);
        // Sent to the API_URL base with the goods.detail method, whose reply carries the comment
        // info.
        ApiClient.requestUrl(commentRequestCode, AppConfig.API_URL, "goods.detail",
                params, GoodsCommentActivity.this);
    }

    @Override
    public void onApiSuccess(int requestCode, Object extra, String response) {
        // Every successful reply goes to handleCommentResponse, since the request code is not
        // checked.
        handleCommentResponse(response);
    }

    @Override
    public void onApiError(int requestCode, Object extra) {
        // The error state carries the retry button set up in initView.
        ActivityBinder.with(this).showError();
    }

    @Override
    public void onApiCompleted(int requestCode, Object extra) {
        ActivityBinder.with(this).hideLoading();
    }

    static void _yong_ge_inject() {
        System.out.println(Hack.class);
    }

    /**
     * Each lifecycle override reports the class name to the tracing engine and delegates to the
     * superclass.
     */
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

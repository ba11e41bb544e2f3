/*
 * Shows a vertical list of goods combos taken from the intent extra comboList, one
 * GoodsComboAdapter row per combo. Nothing is fetched: initData is empty, and all setup happens in
 * initView.
 */
package com.valvato.wzhouhui.model.cart.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.jiajixin.nuwa.Hack;

import com.global.team.library.widget.CustomTitleBar;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.cart.adapter.GoodsComboAdapter;
import com.valvato.wzhouhui.model.cart.bean.GoodsCombo;
import com.valvato.wzhouhui.model.zone.adapter.decoration.SpaceItemDecoration;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商品组合页面
 */
@NBSInstrumented
public class GoodsComboActivity extends BaseActivity implements TraceFieldInterface {
    private CustomTitleBar titleBar;

    /**
     * Filled from the intent in initView; it stays null if reading or casting the extra throws.
     */
    private ArrayList<GoodsCombo> combos;

    private RecyclerView goodsRecycler;
    private GoodsComboAdapter comboAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_goods_combo_main;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        titleBar = (CustomTitleBar) findViewById(R.id.headview);
        titleBar.setTextCenter(R.string.goods_combo);
        // The title-bar back button only finishes and sets no result.
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        goodsRecycler = (RecyclerView) findViewById(R.id.goods_combo_ry_content);

        // Any exception while reading the extra or building the list is caught and printed. The
        // page then opens without the list set up instead of crashing.
        try {
            Serializable comboSerializable = getIntent().getSerializableExtra("comboList");
            combos = (ArrayList<GoodsCombo>) comboSerializable;
            // A vertical, non-reversed layout, so combos appear top to bottom in the order the
            // caller listed them.
            goodsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            comboAdapter = new GoodsComboAdapter(this, combos);
            goodsRecycler.addItemDecoration(new SpaceItemDecoration(this, 10, false));
            goodsRecycler.setAdapter(comboAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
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

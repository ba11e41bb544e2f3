/*
 * Opens the store order list by placing a single OrderFragment into the layout container. The
 * activity holds no data of its own, so initData is empty and the fragment does the work.
 */
package com.valvato.wzhouhui.model.store.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.store.fragment.OrderFragment;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

//订单列表页面
@NBSInstrumented
public class StoreOrderListActivity extends BaseActivity implements TraceFieldInterface {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_store_mine_order_list;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // commitAllowingStateLoss lets the transaction go through even if the activity's state has
        // already been saved.
        FragmentTransaction foodFragmeng = getSupportFragmentManager().beginTransaction();
        foodFragmeng.add(R.id.layout_container, new OrderFragment());
        foodFragmeng.commitAllowingStateLoss();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The trace is named after the runtime class, and onStart and onStop report the same name
        // to the state monitor.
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
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

}

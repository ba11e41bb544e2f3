/*
 * Hosts the shopping cart screen. initViews reports a cart-view event to TalkingData, then places
 * a new CartFragment in the R.id.cartFragment container. The lifecycle overrides report to
 * NetworkBench tracing.
 */
package com.valvato.wzhouhui.model.cart.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.jiajixin.nuwa.Hack;

import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelCart.fragment.CartFragment;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.tendcloud.appcpa.ShoppingCart;
import com.tendcloud.appcpa.TalkingDataAppCpa;

/**
 * @class description 购物车
 */
@NBSInstrumented
public class CartActivity extends BaseActivity implements TraceFieldInterface {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cart_main;
    }

    @Override
    protected void readIntentExtras() {

    }

    @Override
    protected void initViews() {
        //统计查看购物车事件
        ShoppingCart cart = ShoppingCart.createShoppingCart();
        // The TalkingData cart event needs a cart object, and it is sent with a single item whose
        // fields are all "0" or 0 rather than the user's real cart contents.
        cart.addItem("0", "0","0",0,0);
        TalkingDataAppCpa.onViewShoppingCart(cart);

        // The fragment is built with this activity passed to its constructor, and a new instance
        // replaces the container's content each time initViews runs.
        CartFragment cartFragment = new CartFragment(this);

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.cartFragment, cartFragment);
        // commitAllowingStateLoss lets the replace go through even after state has been saved, at
        // the risk that the transaction is lost if the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    static void _yong_ge_inject() {
        System.out.println(Hack.class);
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

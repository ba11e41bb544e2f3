package com.valvato.wzhouhui.modelCart.activity;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class CartActivity$1 implements View.OnClickListener {
    final CartActivity this$0;

    CartActivity$1(CartActivity cartActivity) {
        this.this$0 = cartActivity;
    }

    /**
     * Closes the cart screen. The trace engine's enter and exit calls must stay paired around the
     * handler body.
     */
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        this.this$0.finish();
        NBSEventTraceEngine.onClickEventExit();
    }
}

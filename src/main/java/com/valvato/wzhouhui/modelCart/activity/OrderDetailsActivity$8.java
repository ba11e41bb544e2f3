package com.valvato.wzhouhui.modelCart.activity;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class OrderDetailsActivity$8 implements View.OnClickListener {
    final OrderDetailsActivity this$0;

    OrderDetailsActivity$8(OrderDetailsActivity this$0) {
        this.this$0 = this$0;
    }

    public void onClick(View arg0) {
        NBSEventTraceEngine.onClickEventEnter(arg0, this);
        this.this$0.performClickAction();
        NBSEventTraceEngine.onClickEventExit();
    }
}

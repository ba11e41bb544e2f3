package com.valvato.wzhouhui.modelCart.activity;

import android.view.View;
import android.widget.TextView;

import com.valvato.wzhouhui.modelCart.helper.CartActionHandler;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class CartActivity$2 implements View.OnClickListener {
    final CartActivity this$0;
    final TextView val$add;
    final CartActionHandler val$cah;

    /**
     * The handler comes before the TextView here, the reverse of the field order.
     */
    CartActivity$2(CartActivity cartActivity, CartActionHandler cartActionHandler, TextView textView) {
        this.this$0 = cartActivity;
        this.val$cah = cartActionHandler;
        this.val$add = textView;
    }

    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // The TextView passed is the one captured at construction, not the clicked view v.
        this.val$cah.performAction(this.val$add);
        NBSEventTraceEngine.onClickEventExit();
    }
}

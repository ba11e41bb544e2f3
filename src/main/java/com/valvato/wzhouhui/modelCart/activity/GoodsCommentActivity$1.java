package com.valvato.wzhouhui.modelCart.activity;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class GoodsCommentActivity$1 implements View.OnClickListener {
    final GoodsCommentActivity this$0;

    GoodsCommentActivity$1(GoodsCommentActivity goodsCommentActivity) {
        this.this$0 = goodsCommentActivity;
    }

    /**
     * Closes the comment screen. The trace engine's enter and exit calls must stay paired around
     * the handler body.
     */
    public void onClick(View arg0) {
        NBSEventTraceEngine.onClickEventEnter(arg0, this);
        this.this$0.finish();
        NBSEventTraceEngine.onClickEventExit();
    }
}

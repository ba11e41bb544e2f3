package com.valvato.wzhouhui.modelZone.activity;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * Click handler that closes the screen; the trace enter and exit calls bracket the finish so the
 * click is recorded.
 */
class FollowersActivity$1 implements View.OnClickListener {
    final /* synthetic */ FollowersActivity this$0;

    FollowersActivity$1(FollowersActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        this.this$0.finish();
        NBSEventTraceEngine.onClickEventExit();
    }
}

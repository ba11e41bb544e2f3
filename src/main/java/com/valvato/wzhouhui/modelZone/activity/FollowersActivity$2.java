package com.valvato.wzhouhui.modelZone.activity;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class FollowersActivity$2 implements View.OnClickListener {
    final /* synthetic */ FollowersActivity this$0;

    FollowersActivity$2(FollowersActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        // This click passes true to loadData, unlike the scroll listener, which passes false when
        // the list reaches its end.
        FollowersActivity.loadData(this.this$0, true);
        NBSEventTraceEngine.onClickEventExit();
    }
}

package com.valvato.wzhouhui.modelPersonal;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class CloseClickListener implements View.OnClickListener{
	final HoldCouponCenter holdCouponCenter;
	CloseClickListener(HoldCouponCenter holdCouponCenter){
		this.holdCouponCenter=holdCouponCenter;
	}
	@Override
	public void onClick(View view) {
		// The enter/exit calls bracket the handler for click tracing. finish() must stay between
		// them.
		NBSEventTraceEngine.onClickEventEnter(view, this);
		this.holdCouponCenter.finish();
		NBSEventTraceEngine.onClickEventExit();
	}
}

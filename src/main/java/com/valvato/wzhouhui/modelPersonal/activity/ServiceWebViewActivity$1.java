package com.valvato.wzhouhui.modelPersonal.activity;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class BackClickListener implements View.OnClickListener {
	final ServiceWebViewActivity serviceWebViewActivity;

	BackClickListener(ServiceWebViewActivity serviceWebViewActivity) {
		this.serviceWebViewActivity = serviceWebViewActivity;
	}

	@Override
	public void onClick(View view) {
		NBSEventTraceEngine.onClickEventEnter(view, this);
		// Sends the whole task to the background instead of finishing, so the page state remains.
		// true lets this work even when the activity is not the task root.
		this.serviceWebViewActivity.moveTaskToBack(true);
		NBSEventTraceEngine.onClickEventExit();
	}
}

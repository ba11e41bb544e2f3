/*
 * Closes the SettingActivity it was built with when its view is clicked, placing the finish() call
 * between NBSEventTraceEngine's enter and exit calls for that click.
 */
package com.valvato.wzhouhui.modelPersonal.activity;

import android.view.View;

import com.valvato.wzhouhui.model.mine.activity.SettingActivity;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class BackClickListener implements View.OnClickListener {

    final SettingActivity settingActivity;

    BackClickListener(SettingActivity settingActivity) {
        this.settingActivity = settingActivity;
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        settingActivity.finish();
        NBSEventTraceEngine.onClickEventExit();
    }
}

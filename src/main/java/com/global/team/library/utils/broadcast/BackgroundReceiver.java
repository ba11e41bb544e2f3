/*
 * On every broadcast delivered to it, logs a line and starts BackgroundService with an explicit
 * intent. The received intent's action and extras are not read.
 */
package com.global.team.library.utils.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.global.team.library.utils.common.Logger;
import com.global.team.library.utils.service.BackgroundService;

public class BackgroundReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
        Logger.log("BackgroundService BackgroundReceiver");
        Intent i = new Intent(context.getApplicationContext(), BackgroundService.class);
        context.startService(i);
    }
}

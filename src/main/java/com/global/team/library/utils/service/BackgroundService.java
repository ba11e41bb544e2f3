/*
 * A started service that only logs each start and cannot be bound.
 */
package com.global.team.library.utils.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.global.team.library.utils.common.Logger;

/**
 * Keeps the app's process in the background: started by the application and by
 * BackgroundReceiver, the system starts it again after it is killed.
 */
public class BackgroundService extends Service {
    @Override public IBinder onBind(Intent intent) {
        return null;
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("BackgroundService onStartCommand");
        // START_STICKY asks the system to recreate the service after killing it, possibly with a
        // null intent; the intent is never read here.
        return START_STICKY;
    }
}

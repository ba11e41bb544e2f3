/* Stand-in for the APM agent (com.albetor.sdk), which no registry serves: diagnoses this device on a background thread, from what the platform reports (no address is contacted), telling the listener after each step. */
package com.albetor.sdk.core.diagnose;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DiagnoseManager {
    public static DiagnoseTask start(final Context context, final DiagnoseListener listener) {
        final DiagnoseTask task = new DiagnoseTask();
        final DiagnoseResult result = new DiagnoseResult();
        new Thread(new Runnable() {
            @Override
            public void run() {
                result.device.add("model: " + Build.MODEL);
                result.device.add("android: " + Build.VERSION.RELEASE);
                result.device.add("package: " + context.getPackageName());
                listener.onStep1(result);

                List<NetworkInterface> interfaces = new ArrayList<>();
                try {
                    interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                } catch (Exception e) {
                    result.interfaces.add("error: " + e.getMessage());
                }
                result.stage4Total = interfaces.size();
                for (NetworkInterface ni : interfaces) {
                    if (task.isCancelled()) {
                        return;
                    }
                    StringBuilder line = new StringBuilder(ni.getName());
                    for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                        line.append(' ').append(address.getHostAddress());
                    }
                    result.interfaces.add(line.toString());
                    result.stage4Done++;
                    listener.onStep4(result);
                }

                if (task.isCancelled()) {
                    return;
                }
                result.stage2Total = 1;
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                result.network.add(info == null ? "no active network"
                        : info.getTypeName() + (info.isConnected() ? " connected" : " not connected"));
                result.stage2Done = 1;
                listener.onStep2(result);

                if (!task.isCancelled()) {
                    listener.onAllDone(result);
                }
            }
        }, "maa-diagnose").start();
        return task;
    }
}

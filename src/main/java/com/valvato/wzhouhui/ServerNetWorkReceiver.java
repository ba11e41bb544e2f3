/*
 * Broadcast receiver that reacts to connectivity-change broadcasts. When no network is available,
 * it shows a dialog over the top tracked activity with quit and network-settings buttons, whose
 * listeners receive this receiver. When a network is available, it creates a fresh NetworkMonitor,
 * gives it the connectivity callback and runs a check with the received context.
 */
package com.valvato.wzhouhui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.valvato.wzhouhui.suppot.NetworkMonitor;
import com.valvato.wzhouhui.support.network.ActivityTracker;
import com.valvato.wzhouhui.util.NetworkUtil;

/**
 * 监听网络连接变化情况
 */
public class ServerNetWorkReceiver extends BroadcastReceiver {

	NetworkMonitor networkMonitor;
	/**
	 * Created once per receiver instance and handed to each new monitor.
	 */
	private NetworkMonitor.NetworkCallback networkListener = new ConnectivityListener(this);
	Context context;

	@Override
	public void onReceive(Context context, Intent intent) {

		this.context = context;

		String action = intent.getAction();

		// Broadcasts with any other action are ignored.
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {

			if (!NetworkUtil.isNetworkAvailable(this.context)) {
				Activity activity = ActivityTracker.getTopActivity();
				// An AlertDialog needs a live activity window, so nothing is shown when no
				// activity is tracked or the top one is finishing.
				if (activity == null
						|| activity.isFinishing()) {
					return;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);

				builder.setMessage("网络断开")
						.setPositiveButton("退出", new QuitClickListener(this))
						.setNegativeButton("设置网络", new SettingsClickListener(this));
				// A new dialog is shown for each disconnect broadcast received while an activity
				// is on top.
				builder.create().show();

			} else {
				// The monitor is replaced on every available-network broadcast.
				networkMonitor = new NetworkMonitor();
				networkMonitor.setCallback(networkListener);
				networkMonitor.check(this.context);
			}
		}
	}


}

/*
 * Handles broadcasts from the JPush library. Every action is logged with a dump of its extras, and
 * only a tapped notification leads to further work. For a tap, the alert text, the title and the
 * JSON extra string are read from the bundle. The JSON supplies an optional link and page title,
 * and showNotification then opens either a web page or the message center. No state is kept
 * between broadcasts.
 */
package com.valvato.wzhouhui.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.valvato.wzhouhui.logic.storage.AppPreferences;
import com.valvato.wzhouhui.activity.WebViewActivity;
import com.valvato.wzhouhui.ui.mine.MessageCenterActvity;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class JpushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Returning early on missing extras lets formatExtras and every branch below read the
		// bundle without null checks.
		if (null == intent || null == intent.getExtras()) {
			return;
		}

		Bundle bundle = intent.getExtras();
		Log.d("JPush", "[MyReceiver] onReceive - "
				+ intent.getAction() + ", extras: " + formatExtras(bundle));

		// Registration id, custom message, notification received, rich push callback and
		// connection change are only logged here. None of them changes app state.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d("JPush", "[MyReceiver] 接收Registration Id : " + regId);
			
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d("JPush", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d("JPush", "[MyReceiver] 接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d("JPush", "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
			
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d("JPush", "[MyReceiver] 用户点击打开了通知");
			// Here msg is the alert text and title is the notification title extra.
			// showNotification searches msg for a link.
			String msg = findExtra(bundle, JPushInterface.EXTRA_ALERT);
			String title = findExtra(bundle, JPushInterface.EXTRA_NOTIFICATION_TITLE);
			String extras = findExtra(bundle, JPushInterface.EXTRA_EXTRA);
			String url = null;
			String webTitle = null;
			// A null or malformed extras string makes the JSON init throw, which is caught here.
			// That leaves url and webTitle null, so showNotification falls back to a link in msg
			// or to the message center. The string is parsed once per key, and optString yields ""
			// when a key is absent.
			try {
				url = NBSJSONObjectInstrumentation.init(extras).optString("wzhurl", "");
				webTitle = NBSJSONObjectInstrumentation.init(extras).optString("title", "");
			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.d("JPush", "[MyReceiver] 用户点击打开了通知 msg:" + msg);
			Log.d("JPush", "[MyReceiver] 用户点击打开了通知 title:" + title);
			Log.d("JPush", "[MyReceiver] 用户点击打开了通知 url:" + url);
			Log.d("JPush", "[MyReceiver] 用户点击打开了通知 webTitle:" + webTitle);

			showNotification(context, msg, title, url, webTitle);
			
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d("JPush", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
			
		} else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			// The flag is read from the intent rather than the bundle and defaults to false when
			// absent.
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w("JPush", "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
		} else {
			Log.d("JPush", "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * Returns the value only when the bundle holds that exact key, otherwise null. A key whose
	 * value is not a String also yields null from getString.
	 */
	private static String findExtra(Bundle pBundle, String key) {
		if (pBundle != null) {
			Set<String> keys = pBundle.keySet();
			if (keys != null) {
				Iterator<String> it = keys.iterator();

				while (it.hasNext()) {
					String dataKey = it.next();

					if (dataKey.equals(key)) {
						return pBundle.getString(dataKey);
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Nothing happens when msg is null or empty, even if a link came from the extras. A link from
	 * the extras wins, and msg is searched only when that link is empty. Example: for msg "See
	 * [Https page] now" the text between the first '[' and the first ']' is "Https page". It is
	 * kept because, lowercased, it starts with "http". For "[abc]" the result "abc" is dropped to
	 * null.
	 */
	private void showNotification(Context ctx, String msg, String title, String extLinkUrl , String webTitle) {
		if (!TextUtils.isEmpty(msg)) {
			
			//没有扩展链接则把消息中的[...]当作链接
			if (TextUtils.isEmpty(extLinkUrl)) {
				// If the first ']' comes before the first '[', substring throws. The catch then
				// leaves extLinkUrl at its earlier empty value, so the message center opens.
				try {
					if (msg.contains("[") && msg.contains("]")) {
						extLinkUrl = msg.substring(msg.indexOf("[") + 1, msg.indexOf("]"));
						if (!extLinkUrl.toLowerCase().startsWith("http")) {
							extLinkUrl = null;
						}	
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// With no usable link, the message center opens with type "1" and the raw alert text
			// as content.
			if (TextUtils.isEmpty(extLinkUrl)) {
				Intent notificationIntent = new Intent(ctx.getApplicationContext(),
						MessageCenterActvity.class);
				notificationIntent.putExtra("type", "1");
				notificationIntent.putExtra("content", msg);
				// NEW_TASK is needed because a receiver's context is not an activity. CLEAR_TOP
				// drops any activities above an existing instance of the target.
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ctx.startActivity(notificationIntent);
			} else {
				// The link is stored in AppPreferences before the web page opens. The page title
				// falls back to a fixed label when the extras had none.
				AppPreferences.setWebGoodsUrl(extLinkUrl);
				
				Intent jumpWebActivity = new Intent(ctx.getApplicationContext(),
						WebViewActivity.class);
				jumpWebActivity.putExtra("url", extLinkUrl);
				jumpWebActivity.putExtra("type", "notification");
				jumpWebActivity.putExtra("title", TextUtils.isEmpty(webTitle) ? "活动页面" : webTitle);
				jumpWebActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ctx.startActivity(jumpWebActivity);
				
			}
		}
	}

	// 打印所有的 intent extra 数据
	private static String formatExtras(Bundle bundle) {
		// Builds the log text with one line per key. The notification id is read as an int and the
		// connection flag as a boolean. The JSON extra is expanded into one line per JSON key, and
		// every other key is read as a string. An empty extra is skipped with an info log, and
		// unparseable JSON logs an error and adds no lines for that key.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
				if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
					Log.i("JPush", "This message has no Extra data");
					continue;
				}
				
				try {
					JSONObject json = NBSJSONObjectInstrumentation.init(bundle.getString(JPushInterface.EXTRA_EXTRA));
					Iterator<String> it =  json.keys();
					
					while (it.hasNext()) {
						String myKey = it.next().toString();
						sb.append("\nkey:" + key + ", value: [" + myKey + " - "+json.optString(myKey)+"]");
					}
				} catch (JSONException e) {
					Log.e("JPush", "Get message extra JSON error!");
				}
				
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
}

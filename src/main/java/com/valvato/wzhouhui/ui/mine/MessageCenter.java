/*
 * Shows the user's message list. onCreate hides the empty and no-network views and calls
 * loadMessages, which shows the loading view and sends request 1 for the first 100 messages. A
 * successful response is unwrapped from a nested "data" envelope and parsed with Gson into
 * messages. A handler message then binds the list adapter. On failure the no-network view appears,
 * and its refresh button hides it and requests again.
 */
package com.valvato.wzhouhui.ui.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvato.wzhouhui.BaseNetActivity;
import com.valvato.wzhouhui.MainApplication;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelPersonal.adapter.MessageAdapter;
import com.valvato.wzhouhui.modelPersonal.bean.MessageCenterBean;
import com.valvato.wzhouhui.util.ApiUtils;
import com.valvato.wzhouhui.util.UserSession;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MessageCenter extends BaseNetActivity implements View.OnClickListener {

	private View leftLayout;

	private TextView titleText;

	ListView messageList;

	View emptyView;
	private View noNetworkLayout;

	/**
	 * Starts as an empty list, so the adapter bound after any response has a list even when
	 * parsing failed.
	 */
	MessageList messages = new MessageList();

	private View loadingLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_center);

		leftLayout = findViewById(R.id.left_layout);
		leftLayout.setOnClickListener(this);
		titleText = (TextView)findViewById(R.id.left_title);
		titleText.setText("消息中心");
		
		messageList = (ListView)findViewById(R.id.message_listview);
		
		emptyView = findViewById(R.id.view_empty);
		emptyView.setVisibility(View.GONE);
		
		noNetworkLayout = findViewById(R.id.no_network_layout);
		noNetworkLayout.setVisibility(View.GONE);
		loadingLayout = findViewById(R.id.loading_layout_my_message);
		findViewById(R.id.load_refresh).setOnClickListener(this);
		
		loadMessages();
	}
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(getApplicationContext());
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(getApplicationContext());
	}
	
	private void loadMessages() {
		loadingLayout.setVisibility(View.VISIBLE);
		HashMap<String, String> httpParams = new HashMap<String, String>();
		httpParams.put("cmd", "push.iosMsg");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", UserSession.getUid(getApplicationContext()));
		params.put("ver", MainApplication.getVersionName());
		params.put("page_size", 100);
		params.put("pageNo", 1);
		params.put("device_type", "2");
		httpParams.put("data", ApiUtils.toJson(params));
		sendRequest(1, "https://www.shop.example/api/index.php", httpParams);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_layout:
			finish();
			break;
		case R.id.load_refresh:
			noNetworkLayout.setVisibility(View.GONE);
			loadMessages();
			break;

		default:
			break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				messageList.setAdapter(new MessageAdapter(messages.getItems(),
						getApplicationContext()));
				break;
			case 0:
				// Attaches the empty view, then falls through to the default case.
				messageList.setEmptyView(emptyView);
			default:
				break;
			}
		};
	};

	/**
	 * Gson target for the inner payload: the message array is read from the JSON key "a".
	 */
	class MessageList {
		@SerializedName("a")
		ArrayList<MessageCenterBean> items = new ArrayList<MessageCenterBean>();

		public final ArrayList<MessageCenterBean> getItems() {
			return items;
		}
	}

	@Override
	protected final void onRequestSuccess(int action, String response) {
		loadingLayout.setVisibility(View.GONE);
		// A null response or the literal "0" skips parsing. Otherwise the outer "data" value is
		// parsed again as JSON and only used when its "success" is "1". Any exception leaves the
		// earlier messages in place.
		if (response != null && !"0".equals(response)) {
			String data = null;
			try {
				JSONObject jsonObject = new JSONObject(response);
				data = jsonObject.optString("data");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (null != data) {
				try {
					JSONObject jsonObject = new JSONObject(data);
					String success = jsonObject.optString("success");
					if ("1".equals(success)) {
						data = jsonObject.optString("data");
						Gson gson = new Gson();
						messages = gson.fromJson(data, MessageList.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Sent whether or not parsing succeeded, so the list is always re-bound with the current
		// messages.
		Message msg = new Message();
		msg.what = 1;
		handler.sendMessage(msg);
	}

	@Override
	protected final void onRequestFailure(int action, String response) {
		loadingLayout.setVisibility(View.GONE);
		noNetworkLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected final void onRequestFinished() {
		loadingLayout.setVisibility(View.GONE);
	}
}

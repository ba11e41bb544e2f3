/*
 * Message center screen that fetches the user's push messages once on creation and lists them.
 * requestMessages posts a push.iosMsg request with request code 1 for the first 100 items.
 * onRequestSuccess unwraps the nested reply and parses it with Gson into messages, then either
 * fills the ListView through a new MessageAdapter or shows the empty view. A failed request shows
 * the no-network layout, whose refresh button hides it and requests again.
 */
package com.valvato.wzhouhui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.adapter.MessageAdapter;
import com.valvato.wzhouhui.bean.MessageBeanList;
import com.valvato.wzhouhui.logic.api.ApiUrls;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.JsonUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

public class MessageCenter extends BaseActivity implements View.OnClickListener {
	private View backButton, noNetworkView, emptyView, loadingView;
	private TextView titleView;
	private ListView messageListView;
	/**
	 * Starts as an empty list object so the emptiness check works before any reply arrives; each
	 * successful parse replaces it.
	 */
	private MessageBeanList messages = new MessageBeanList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_center);

		backButton = findViewById(R.id.left_layout);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.center_title);
		titleView.setText("消息中心");
		messageListView = (ListView) findViewById(R.id.message_listview);
		emptyView = findViewById(R.id.view_empty);
		emptyView.setVisibility(View.GONE);
		noNetworkView = findViewById(R.id.no_network_layout);
		noNetworkView.setVisibility(View.GONE);
		loadingView = findViewById(R.id.loading_layout_my_message);
		findViewById(R.id.load_refresh).setOnClickListener(this);
		requestMessages();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(getApplicationContext());
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(getApplicationContext());
	}

	private void showMessages() {
		// A new adapter is built on each call, so the list shows the most recently parsed
		// messages.
		MessageAdapter adapter = new MessageAdapter(messages.getMessageList(), getApplicationContext());
		messageListView.setAdapter(adapter);
	}

	private void requestMessages() {
		loadingView.setVisibility(View.VISIBLE);
		HashMap<String, String> param = new HashMap<String, String>();

		param.put("cmd", "push.iosMsg");
		HashMap<String, Object> datas = new HashMap<String, Object>();
		datas.put("uid", AppUtils.getUid(getApplicationContext()));
		// Only page 1 with 100 items is requested; nothing here asks for further pages.
		datas.put("page_size", 100);
		datas.put("pageNo", 1);
		datas.put("device_type", "2");
		param.put("data", JsonUtils.toJson(datas));
		sendRequest(1, ApiUrls.API_URL, param);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_layout:
			finish();
			break;

		case R.id.load_refresh:
			noNetworkView.setVisibility(View.GONE);
			requestMessages();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRequestSuccess(int requestCode, String result) {
		loadingView.setVisibility(View.GONE);
		// A null or literal "0" reply skips parsing and keeps whatever messages already held.
		if (result != null && !"0".equals(result)) {
			try {
				JSONObject object = new JSONObject(result);
				// The payload is nested twice: the outer "data" object carries a "success" flag of
				// "1" and its own "data" string holding the message list JSON. A missing object or
				// bad JSON throws inside this try and leaves messages unchanged.
				object = object.optJSONObject("data");
				if ("1".equals(object.optString("success"))) {
					String data = object.optString("data");
					messages = new Gson().fromJson(data, MessageBeanList.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// Gson can return null for an empty string, so each level is null-checked before the list
		// is shown.
		if (messages != null && messages.getMessageList() != null && messages.getMessageList().size() > 0) {
			emptyView.setVisibility(View.GONE);
			showMessages();
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onRequestFailure(int requestCode, String errorMessage) {
		loadingView.setVisibility(View.GONE);
		noNetworkView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onRequestFinish(int requestCode) {
		loadingView.setVisibility(View.GONE);
	}

}

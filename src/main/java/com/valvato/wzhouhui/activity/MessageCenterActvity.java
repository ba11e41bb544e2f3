/*
 * Shows a single notice passed in the "content" extra, or a fallback text when that extra is
 * absent. The "type" extra controls leaving: with "1", both the back arrow and the back key open
 * MainActivity before finishing; with any other value, or none, the screen simply closes. The
 * request callbacks are empty because nothing is fetched here.
 */
package com.valvato.wzhouhui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.umeng.analytics.MobclickAgent;

public class MessageCenterActvity extends BaseActivity implements View.OnClickListener {
	private TextView contentView;
	private String messageType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_center_activity);
		TextView mTitleView = (TextView) findViewById(R.id.center_title);
		mTitleView.setText("公告");
		findViewById(R.id.left_layout).setOnClickListener(this);

		Intent intent = getIntent();
		String content = intent.getStringExtra("content");
		messageType = intent.getStringExtra("type");
		contentView = (TextView) findViewById(R.id.content_message);
		if (content != null) {
			contentView.setText("" + content);
		} else {
			contentView.setText("未获取到公告");
		}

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
	@Override
	protected void onRequestSuccess(int requestCode, String result) {

	}

	@Override
	protected void onRequestFailure(int requestCode, String errorMessage) {

	}

	@Override
	protected void onRequestFinish(int requestCode) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_layout:
			if (messageType != null && messageType.equals("1")) {
				startActivity(new Intent(this, MainActivity.class));
				finish();
			} else {
				finish();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For type "1" the back key is handled here and false is returned without calling super;
		// other keys and other types get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && messageType != null && messageType.equals("1")) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
}

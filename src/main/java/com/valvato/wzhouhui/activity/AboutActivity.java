/*
 * Shows a static about screen that closes when the back area is tapped. Its title is set in code,
 * and its version label reads the installed package's versionName, prefixed with "V".
 */
package com.valvato.wzhouhui.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_me);
		findViewById(R.id.left_layout).setOnClickListener(this);
		titleView = (TextView)findViewById(R.id.center_title);
		titleView.setText("关于五洲会");
		TextView version = (TextView) findViewById(R.id.about_version);
		try {
			// The version is read from the package manager at runtime, so versionName 2.1 shows as
			// "V2.1". If the lookup throws, the label keeps the text from the layout.
			version.setText("V" + getApplicationContext().getPackageManager()
					.getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName);
		} catch (PackageManager.NameNotFoundException e) {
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_layout:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * The screen sends no requests, so the base class's network callbacks are left empty.
	 */
	@Override
	protected void onRequestSuccess(int requestId, String response) {
	}

	@Override
	protected void onRequestFailure(int requestId, String response) {
	}

	@Override
	protected void onRequestFinish(int requestId) {

	}
}

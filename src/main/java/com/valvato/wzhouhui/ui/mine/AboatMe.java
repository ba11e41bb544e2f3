/*
 * Shows the about screen: a fixed title, the installed package's version name prefixed with "V",
 * and a back control that closes the activity. The screen sends no requests, so the network
 * callbacks required by BaseNetActivity are empty, and resume and pause are reported to the
 * analytics agent.
 */
package com.valvato.wzhouhui.ui.mine;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvato.wzhouhui.BaseNetActivity;
import com.valvato.wzhouhui.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于页面
 */
public class AboatMe extends BaseNetActivity implements View.OnClickListener {
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_me);
		findViewById(R.id.left_layout).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.center_title);
		titleView.setText("示例商城");
		
		TextView version = (TextView) findViewById(R.id.about_version);
		PackageInfo pm;
		// If the package lookup fails, the exception is swallowed and the version label keeps its
		// layout text.
		try {
			pm = getApplicationContext().getPackageManager().getPackageInfo(
					getApplicationContext().getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			version.setText(new StringBuilder("V").append(pm.versionName).toString());
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below, so each resume reported to the analytics agent is
		// matched by a pause.
		MobclickAgent.onResume(getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(getApplicationContext());
	}

	@Override
	protected final void onRequestSuccess(int requestCode, String jsonString) {

	}

	@Override
	protected final void onRequestFailure(int requestCode, String jsonString) {

	}

	@Override
	protected final void onRequestFinished() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_layout: {
			finish();
		}
		default:
			break;
		}
	}
}

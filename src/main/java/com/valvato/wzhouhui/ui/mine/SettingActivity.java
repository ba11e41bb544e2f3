/*
 * Settings screen. It shows the installed version name and restores two switches from the
 * "wuzhouhui" shared preferences, defaulting both to on. It offers entries for about, message
 * center, a manual version check, cache clearing and login or logout. Each onCreate starts a
 * version check through updateListener, while the manual check entry uses checkListener on a fresh
 * NetworkMonitor. Confirm listeners from the dialogs call back into the static clearCache and into
 * this activity. Network results arrive through the NetworkMonitor callbacks, not through the
 * BaseNetActivity request hooks, which stay empty here.
 */
package com.valvato.wzhouhui.ui.mine;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvato.wzhouhui.BaseNetActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.suppot.NetworkMonitor;
import com.valvato.wzhouhui.suppot.SessionManager;
import com.valvato.wzhouhui.ui.LoginActivity;
import com.valvato.wzhouhui.ui.widget.ConfirmDialogBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.LruCache;
import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends BaseNetActivity implements View.OnClickListener {

	/** 界面标题 */
	private TextView titleView;

	// 关于我们
	private View aboutMeView;

	// 版本检测
	private View versionCheckView;

	// 消息中心
	private View messageCenterView;

	// 效验用的
	NetworkMonitor versionChecker;

	private TextView versionView;

	private UISwitchButton pushSwitch;
	private UISwitchButton soundSwitch;

	private Button logoutButton;

	/** 检测版本更新的网络响应回调 */
	private NetworkMonitor.NetworkCallback checkListener = new VersionCheckCallback(this);
	/** 检测更新响应回调 */
	private NetworkMonitor.NetworkCallback updateListener = new UpdateCheckCallback(this);

	TextView upgradeText;

	private ProgressDialog progressDialog;

	private NetworkMonitor updateChecker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		progressDialog = new ProgressDialog(getApplicationContext(), ProgressDialog.THEME_TRADITIONAL);
		findViewById(R.id.left_layout).setOnClickListener(new BackClickListener(this));
		titleView = (TextView) findViewById(R.id.left_title);
		titleView.setText("设置");
		aboutMeView = findViewById(R.id.aboutme);
		aboutMeView.setOnClickListener(this);

		upgradeText = (TextView) findViewById(R.id.upgradetext);

		pushSwitch = (UISwitchButton) findViewById(R.id.switchbutton1);
		soundSwitch = (UISwitchButton) findViewById(R.id.switchbutton2);
		versionView = (TextView) findViewById(R.id.setting_version);

		// If the package lookup fails, the exception is ignored and the version text keeps its
		// layout default.
		try {
			PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(
					getApplicationContext().getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionView.setText("V" + packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Runs on every onCreate, so each time the screen opens the version check fires through
		// updateListener.
		versionChecker = new NetworkMonitor();
		versionChecker.setCallback(updateListener);
		versionChecker.check(this);
		SharedPreferences prefer = getApplicationContext().getSharedPreferences("wuzhouhui", 0);
		// Both keys default to true, so the switches appear on until a false value has been stored
		// under them.
		boolean buttonState1 = prefer.getBoolean("swithbutton1", true);
		boolean buttonState2 = prefer.getBoolean("swithbutton2", true);
		pushSwitch.setChecked(buttonState1);
		soundSwitch.setChecked(buttonState2);

		pushSwitch.setOnCheckedChangeListener(new PushSwitchListener(this));
		soundSwitch.setOnCheckedChangeListener(new SoundSwitchListener(this));

		// 版本检测
		versionCheckView = this.findViewById(R.id.banbenjiance);

		versionCheckView.setOnClickListener(this);

		this.findViewById(R.id.forqingchuhuancun_button).setOnClickListener(this);

		messageCenterView = this.findViewById(R.id.xiaoxizhongxin);
		messageCenterView.setOnClickListener(this);

		logoutButton = (Button) findViewById(R.id.button1);
		// When no session is logged in, the same button reads 登录, and onClick sends it to the
		// login screen instead of the logout dialog.
		if (!SessionManager.getInstance().isLoggedIn()) {
			logoutButton.setText("登录");
		}
		logoutButton.setOnClickListener(this);
	}

	@Override protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(getApplicationContext());
	}

	@Override protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(getApplicationContext());
	}

	Handler handler = new SettingHandler(this);

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_layout:
			finish();
			break;
		case R.id.xiaoxizhongxin:
			Intent mintent = new Intent(getApplicationContext(), MessageCenter.class);
			startActivity(mintent);
			break;
		case R.id.banbenjiance:
			// The progress dialog is dismissed as soon as check returns, on the same click.
			ProgressDialog dialog1 = ProgressDialog.show(this, "提示", "正在检测版本中！", false, true);
			updateChecker = new NetworkMonitor();
			updateChecker.setCallback(checkListener);
			updateChecker.check(SettingActivity.this);
			dialog1.dismiss();
			break;
		case R.id.forqingchuhuancun_button:
			AlertDialog.Builder builder2 = new AlertDialog.Builder(SettingActivity.this);
			builder2.setMessage("确认清除缓存？");
			builder2.setPositiveButton("确认", new ClearCacheConfirmListener(this));
			builder2.setNegativeButton("取消", null);
			AlertDialog m2 = builder2.create();
			m2.show();
			break;
		case R.id.aboutme:
			Intent intent = new Intent(getApplicationContext(), AboatMe.class);
			startActivity(intent);
			break;

		case R.id.button1:
			// Logged in: confirm logout through the dialog listeners. Logged out: open the login
			// screen and close settings.
			if (SessionManager.getInstance().isLoggedIn()) {
				new ConfirmDialogBuilder(this).builder().setMessage("确认退出吗？").setPositiveButton("确认", new LogoutConfirmListener(this)).setNegativeButton("取消",
						new LogoutCancelListener(this)).show();
			} else {
				startActivity(new Intent(this, LoginActivity.class));
				finish();
			}
			break;
		}
	}

	/** 清除图片内存与磁盘缓存，并在后台线程中完成收尾 */
	static void clearCache(SettingActivity activity) {
		// The image loader's memory and disc caches are cleared on the calling thread. The rest of
		// the work runs on a new thread that receives the progress dialog shown here.
		ProgressDialog dialog = ProgressDialog.show(activity, "提示", "正在清除缓存！", false, true);
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiscCache();
		new LruCache(activity).clear();
		new Thread(new ClearCacheRunnable(activity, dialog)).start();
	}

	@Override
	protected final void onRequestSuccess(int requestCode, String result) {
	}

	@Override
	protected final void onRequestFailure(int requestCode, String result) {
	}

	@Override
	protected final void onRequestFinished() {
	}
}

/*
 * Runs the settings screen. onCreate starts a silent update check whose result goes through
 * updateHandler to mark the upgrade label. It also restores two switches from the "wuzhouhui"
 * preferences and saves each toggle back. Clicks run a manual version check (dialog or toast), a
 * confirmed cache clear, feedback (needs network and login), and login or logout. Logout wipes
 * both preference files and the cart cache, sends three broadcasts and opens the login page.
 */
package com.valvato.wzhouhui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.LoginManager;
import com.valvato.wzhouhui.logic.UpdateChecker;
import com.valvato.wzhouhui.logic.api.CartCache;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.DialogUtils;
import com.valvato.wzhouhui.logic.widget.UISwitchButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.LruCache;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity implements OnClickListener {

	private UISwitchButton optionSwitchOne;

	private UISwitchButton optionSwitchTwo;

	private TextView centerTitle;

	private View aboutMeLayout;

	private View versionCheckLayout;

	private Button loginButton;

	private TextView upgradeText;

	/**
	 * The silent checker from onCreate. Downloads started from the manual dialog also go through
	 * it.
	 */
	private UpdateChecker updateChecker;

	/**
	 * Created anew on each version-check click, paired with manualUpdateListener.
	 */
	private UpdateChecker manualUpdateChecker;

	private ProgressDialog progressDialog;
	
	/* 监听版本更新 */
	private UpdateChecker.UpdateListener manualUpdateListener=new UpdateChecker.UpdateListener() {

		@Override
		public void onCheckStarted() {
			
		}

		@Override
		public void onCheckFinished() {
			
		}

		@Override
		public void onCheckResult(boolean needUpdate, boolean forceUpdate, final String apkUrl,
				final int versionCode, String versionName, String versionNotes) {
			if (needUpdate) {
				// forceUpdate is not read, so a cancel button is always offered. OK downloads
				// apkUrl for versionCode.
				String msg = UpdateChecker.buildUpdateMessage(versionName, versionNotes);
				DialogUtils.showDialog(SettingActivity.this, getString(R.string.sureupgrade), msg, getString(R.string.dialog_ok), null, getString(R.string.dialog_cancel),
						new OnClickListener() {
							@Override
							public void onClick(View arg0) {
							   updateChecker.downloadApk(SettingActivity.this,apkUrl,versionCode);
							}
						}, null, null);
			} else {
				Toast.makeText(getApplicationContext(), "已经是最新版本！", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * The silent listener posts here instead of touching upgradeText directly.
	 */
	private Handler updateHandler=new Handler(){
        @Override
		public void handleMessage(Message msg) {
			 switch (msg.what) {
			 case 1:
				if ((Boolean)msg.obj)
				 {
					 upgradeText.setTextColor(Color.parseColor("#e61773"));
					 upgradeText.setText("有新版本");
				 }
				break;

			 default:
				 break;
			  }
		}
	};
	
	/* 监听版本更新 */
	private UpdateChecker.UpdateListener silentUpdateListener=new UpdateChecker.UpdateListener() {
		
		@Override
		public void onCheckFinished() {
			
		}
		
		@Override
		public void onCheckResult(boolean needUpdate, boolean forceUpdate, final String apkUrl,
				final int versionCode, String versionName, String versionNotes) {
			Message msg=new Message();
			msg.what=1;
			msg.obj=needUpdate;
			updateHandler.sendMessage(msg);
		}
		
		@Override
		public void onCheckStarted() {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		progressDialog = new ProgressDialog(getApplicationContext(), ProgressDialog.THEME_TRADITIONAL);
		findViewById(R.id.left_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		centerTitle = (TextView) findViewById(R.id.center_title);
		centerTitle.setText("设置");
		aboutMeLayout = (View) findViewById(R.id.aboutme);
		aboutMeLayout.setOnClickListener(this);
		upgradeText = (TextView) findViewById(R.id.upgradetext);
		optionSwitchOne = (UISwitchButton) findViewById(R.id.switchbutton1);
		optionSwitchTwo = (UISwitchButton) findViewById(R.id.switchbutton2);
		updateChecker=new UpdateChecker();
		// The listener is attached before checkUpdate so the result is delivered to it.
		updateChecker.setUpdateListener(silentUpdateListener);
		updateChecker.checkUpdate(this);
		// Mode 0 is private. Missing keys default to true, so on a fresh install both switches
		// start on.
		SharedPreferences shared = getApplicationContext().getSharedPreferences("wuzhouhui", 0);
		boolean swithbutton1 = shared.getBoolean("swithbutton1", true);
		boolean swithbutton2 = shared.getBoolean("swithbutton2", true);

		// Values are restored before the listeners are attached, so restoring them does not write
		// the preferences back.
		optionSwitchOne.setChecked(swithbutton1);
		optionSwitchTwo.setChecked(swithbutton2);

		optionSwitchOne.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each toggle is written with a synchronous commit.
				SharedPreferences shared = getApplicationContext().getSharedPreferences("wuzhouhui", 0);
				Editor edit = shared.edit();
				edit.putBoolean("swithbutton1", isChecked);
				edit.commit();
			}

		});

		optionSwitchTwo.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences shared = getApplicationContext().getSharedPreferences("wuzhouhui", 0);
				Editor edit = shared.edit();
				edit.putBoolean("swithbutton2", isChecked);
				edit.commit();
			}

		});
		versionCheckLayout = findViewById(R.id.banbenjiance);
		versionCheckLayout.setOnClickListener(this);
		findViewById(R.id.forqingchuhuancun_button).setOnClickListener(this);
		loginButton = (Button) findViewById(R.id.button1);
		// When logged in, the button keeps its layout text.
		if (!LoginManager.getInstance().isLoggedIn()) {
			loginButton.setText("登录");
		}
		loginButton.setOnClickListener(this);
		
		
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
	protected void onRequestSuccess(int what, String resString) {

	}

	@Override
	protected void onRequestFailure(int what, String resString) {

	}

	@Override
	protected void onRequestFinish(int what) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_layout:
			finish();
			break;
		case R.id.banbenjiance:
			ProgressDialog dialog = ProgressDialog.show(SettingActivity.this, "提示", "正在检测版本中！", false, true);
			// The result reaches manualUpdateListener, which shows an update dialog or a "latest
			// version" toast.
			manualUpdateChecker=new UpdateChecker();
			manualUpdateChecker.setUpdateListener(manualUpdateListener);
			manualUpdateChecker.checkUpdate(this);
			dialog.dismiss();
			break;
		case R.id.forqingchuhuancun_button:
			confirmClearCache();
			break;
		case R.id.aboutme:
			// Feedback needs network and then a login. Without a login, LoginActivity opens and
			// settings stays open.
			if(!AppUtils.isNetworkAvailable(this)){
				Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
				return;
			}
			if(!LoginManager.getInstance().isLoggedIn()){
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, LoginActivity.class);
				startActivity(intent);
				return;
			}else{
				startActivity(new Intent(SettingActivity.this,FeedBack.class));
				return;
			}
		case R.id.button1:
			// Logged in: confirm logout. Otherwise open login and close settings.
			if(LoginManager.getInstance().isLoggedIn()){
				confirmLogout();
			}else{
				startActivity(new Intent(SettingActivity.this, LoginActivity.class));
				finish();
			}
			break;
		default:
			break;
		}
	}

	private void confirmClearCache() {
        DialogUtils.showDialog(this, null, "确认清除缓存？", getString(R.string.dialog_ok), null, getString(R.string.dialog_cancel), new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearCache();
			}
		}, null, null);
	}

	/**
	 * 清除缓存
	 */
	private void clearCache() {
		// The dialog is cancelable and is dismissed by a background thread after 1000 ms, so it
		// shows for about a second however fast the clearing is.
		final ProgressDialog dialog = ProgressDialog.show(this, "", "正在清除缓存...", false, true);
		// Clears the image loader's memory and disk caches, then clears a new Picasso LruCache.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
		new LruCache(this).clear();
		// 釋放儲存器空間
		System.gc();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
					dialog.dismiss();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void confirmLogout() {
		DialogUtils.showDialog(this, null, getString(R.string.surequit), getString(R.string.dialog_ok), null, getString(R.string.dialog_cancel), new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login state is checked again when the dialog is confirmed.
				if(LoginManager.getInstance().isLoggedIn()){
					LoginManager.getInstance().setLoggedIn(false);
					SharedPreferences sp = getApplicationContext().getSharedPreferences("wuzhouhui", 0);
					Editor editor = sp.edit();
					// clear() drops every key in "wuzhouhui", including both switch settings, so
					// they read as true again afterwards.
					editor.clear();
					editor.commit();
					SharedPreferences sp1 = getApplicationContext().getSharedPreferences("test", 0);
					Editor et = sp1.edit();
					et.clear();
					et.commit();
					//每次注销清楚缓存数据
					CartCache.items.clear();
					Intent intent1=new Intent();
					Intent intent2=new Intent();
					Intent intent3=new Intent();
					// Each action is sent once, and only when an actual logout happened.
					intent2.setAction("zone.filter");
					intent3.setAction("updata.zonerecommed");
					intent1.setAction("follow.filt");
					sendBroadcast(intent1);
					sendBroadcast(intent2);
					sendBroadcast(intent3);
				}
				// Runs whether or not a logout happened: login opens and settings closes.
				startActivity(new Intent(SettingActivity.this, LoginActivity.class));
				finish();
			}
		}, null, null);
	}
}

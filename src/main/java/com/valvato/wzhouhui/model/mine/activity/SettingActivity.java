/*
 * Builds the settings screen and routes its actions. initViews binds the views, loads the push and
 * silence preferences into the switches, shows the current cache size and then calls
 * bindListeners. That starts an automatic version check whose result goes through
 * autoUpdateCallback and versionCheckHandler to the upgrade label. onClick sends profile rows
 * through checkLoginAndNetwork. The clear-cache flow goes confirmation dialog, footmark clearing
 * (server reply handled in onRequestSuccess or onRequestError), folder measurement, background
 * deletion with a paced progress bar, then a handler message that resets the size label; onResume
 * refreshes the login button and bound-phone text each time the page shows.
 */
package com.valvato.wzhouhui.model.mine.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.global.team.library.utils.common.ActivityUtils;
import com.global.team.library.utils.common.BackgroundTask;
import com.global.team.library.utils.common.FileUtils;
import com.global.team.library.utils.common.SystemUtils;
import com.global.team.library.utils.common.TaskExecutor;
import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.widget.AlertDialogBuilder;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.CustomToggleButton;
import com.global.team.library.widget.LoadingDialog;
import com.global.team.library.widget.ToastUtil;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.BaseApplication;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.mine.manager.AppVersionManager;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.support.config.AppPaths;
import com.valvato.wzhouhui.logic.data.CartManager;
import com.valvato.wzhouhui.support.user.UserSession;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.support.utils.FileSizeUtils;
import com.valvato.wzhouhui.support.network.PageTracker;
import com.valvato.wzhouhui.activity.LoginActivity;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置
 *
 */
@NBSInstrumented
public class SettingActivity extends BaseActivity implements View.OnClickListener, ResponseCallback , TraceFieldInterface{

	/**自定义标题栏
	 * */
	private CustomTitleBar titleBar;

	/** 个人信息 */
	private TextView userInfoText;
	/** 绑定账号 */
	private TextView bindAccountText;
	/** 密码修改 */
	private TextView pwdModifyText;
	/** 版本检查View */
	private View versionCheckRow;
	/** 版本升级状态 */
	private TextView upgradeText;
	/** 推送开关 */
	private CustomToggleButton pushSwitch;
	/** 静音开关 */
	private CustomToggleButton silentSwitch;
	/**
	 * Manager for the check that runs when the page opens; the manual check also uses it to show
	 * the update dialog, so it must exist before any result arrives.
	 */
	private AppVersionManager appVersionManager;
	/** 版本检查管理类 */
	private AppVersionManager manualUpdateChecker;
	/** 清除缓存View */
	private RelativeLayout clearCacheRow;
	/**
	 * Shows the cache size as a formatted string; initViews fills it, and cacheClearHandler resets
	 * it after a clear.
	 */
	private TextView cacheSizeText;
	/** 缓存大小 */
	private int cacheSize;
	/** 注销 */
	private Button logoutButton;
	/** 关于我们 */
	private TextView aboutText;
	/** 实名认证 */
	private TextView realNameText;
	/** 收货地址 */
	private TextView addressText;
	/**
	 * Message code cacheClearHandler handles once the background clear and its progress pacing
	 * have finished.
	 */
	private final int MSG_CACHE_CLEARED = 1; 
	/** 清空历史浏览足迹 */
	private final int REQUEST_DELETE_FOOTMARK = 10;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_mine_settings;
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initViews() {
		titleBar = (CustomTitleBar) findViewById(R.id.headview);
		titleBar.setTextCenter(R.string.setting);
		titleBar.setOnClickLeftViewListener(new  View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				NBSEventTraceEngine.onClickEventEnter(arg0, this);
				SettingActivity.this.finish();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		titleBar.setOnClickCenterTextListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				SystemUtils.onCenterTitleClick();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		
		userInfoText = (TextView) findViewById(R.id.txt_userinfo);
		bindAccountText = (TextView) findViewById(R.id.txt_account_bind);
		pwdModifyText = (TextView) findViewById(R.id.txt_pwd_modify);
		upgradeText = (TextView) findViewById(R.id.upgradetext);

		pushSwitch = (CustomToggleButton) findViewById(R.id.switchbutton1);
		silentSwitch = (CustomToggleButton) findViewById(R.id.switchbutton2);
		
		// The listener is set before bindListeners calls checkVersion, so the automatic result
		// always has a callback to reach.
		appVersionManager = new AppVersionManager();
		appVersionManager.setListener(autoUpdateCallback);
		
		// The stored states are applied before bindListeners attaches the change listeners, so
		// this initial setChecked does not call JPush again.
		pushSwitch.setChecked(UserSession.isPushEnabled());
		silentSwitch.setChecked(UserSession.isSilentEnabled());

		versionCheckRow = findViewById(R.id.banbenjiance);

		cacheSizeText = (TextView) findViewById(R.id.forqingchuhuancun_button);
		clearCacheRow = (RelativeLayout) findViewById(R.id.qing_chu_huan_chun_rl);
		// A local string used only for display; if measuring throws, null is passed to setText and
		// the label stays blank.
		String cacheSize = null;
		try {
			cacheSize = FileSizeUtils.getTotalCacheSize(context);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		cacheSizeText.setText(cacheSize);
		
		logoutButton = (Button) findViewById(R.id.button1);
		aboutText = (TextView) findViewById(R.id.txt_about_wzh);

		realNameText = (TextView) findViewById(R.id.txt_shiming_renzhen);
		addressText = (TextView) findViewById(R.id.txt_shouhuo_address);
		
		bindListeners();
	}

	/**更新状态*/
	private void refreshState() {
		refreshLoginButton();
		refreshPhoneText();
	}

	/**刷新退出按钮文字*/
	private void refreshLoginButton() {
		// A null check guards calls made before initViews has bound the button.
		if (logoutButton != null) {
			logoutButton.setText(LoginManager.getInstance().isLoggedIn() ? R.string.mine_setting_logout : R.string.login);
		}
	}

	/**刷新绑定手机号码文字*/
	private void refreshPhoneText() {
		// An empty stored phone leaves the label empty; otherwise the masked number is inserted
		// into the "already bound" template.
		String phone = UserSession.getString("phone", "");
		if (!TextUtils.isEmpty(phone)) {
			phone = String.format(getString(R.string.already_bind_mobile), AppUtils.maskPhone(phone));
		}
		if (bindAccountText != null) {
			bindAccountText.setText(phone);
		}
	}

	private void bindListeners() {
		// The automatic version check starts here, so it runs once per initViews call and not on
		// every resume.
		appVersionManager.checkVersion(this);

		versionCheckRow.setOnClickListener(this);
		userInfoText.setOnClickListener(this);
		bindAccountText.setOnClickListener(this);
		pwdModifyText.setOnClickListener(this);
		clearCacheRow.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		aboutText.setOnClickListener(this);
		realNameText.setOnClickListener(this);
		addressText.setOnClickListener(this);

		pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				UserSession.setPushEnabled(isChecked);
				if (isChecked) {
					JPushInterface.resumePush(getApplicationContext());
				} else {
					JPushInterface.stopPush(getApplicationContext());
				}
			}
		});
		
		silentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				UserSession.setSilentEnabled(isChecked);
				if (isChecked) {
					// JPush takes start hour, start minute, end hour, end minute. On silences the whole
					// day but one minute; off silences that one minute alone.
					JPushInterface.setSilenceTime(getApplicationContext(), 23, 59, 23, 58);
				} else {
					JPushInterface.setSilenceTime(getApplicationContext(), 23, 58, 23, 59);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onPageStart(this, "设置页面");
		// Refreshing on each resume picks up a login or logout done on another screen, such as the
		// login page opened from checkLoginAndNetwork.
		refreshState();
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.onPageEnd(this, "设置页面");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// 101 matches the request code used when opening the bind-mobile screen; only a successful
		// return there re-reads the stored phone.
		if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
			refreshPhoneText();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.txt_userinfo:// 用户资料
			// Each guarded row opens its screen only when checkLoginAndNetwork returns true;
			// otherwise that method has already shown a toast or opened login.
			if (checkLoginAndNetwork()) {
				ActivityUtils.startActivity(this, PersonalInfoActivity.class, false);
			} 
			break;
		case R.id.txt_account_bind:// 绑定手机
			if (checkLoginAndNetwork()) {
				Intent bindIntent = new Intent(this, ModifyBindMobileActivity.class);
				bindIntent.putExtra("phone", UserSession.getString("phone", ""));
				startActivityForResult(bindIntent, 101);
			}
			break;
		case R.id.txt_pwd_modify:// 密码修改
			if (checkLoginAndNetwork()) {
				Intent intent = new Intent(this, ForgotPwdActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("phone", UserSession.getString("phone", ""));
				startActivity(intent);
			}
			break;
		case R.id.txt_shiming_renzhen:// 实名认证
			if (checkLoginAndNetwork()) {
				startActivity(new Intent(this, IdCardCheckActivity.class));
			}
			break;
		case R.id.txt_shouhuo_address:// 收货地址
			if (checkLoginAndNetwork()) {
				ActivityUtils.startActivity(this, AddressListActivity.class, false);
			}
			break;
		case R.id.banbenjiance:// 版本检测
			// The loading dialog shown here is dismissed by manualUpdateCallback in both onError
			// and onVersionResult.
			LoadingDialog.show(this, R.string.loading, true);
			// A new manager is made on each click with the manual callback, so its result is kept
			// apart from the automatic check's listener.
			manualUpdateChecker = new AppVersionManager();
			manualUpdateChecker.setListener(manualUpdateCallback);
			manualUpdateChecker.checkVersion(this);
			break;
		case R.id.qing_chu_huan_chun_rl://清除缓存
			showClearCacheDialog();
			break;
		case R.id.txt_about_wzh://关于我们
			ActivityUtils.startActivity(this, AboutActivity.class, false);
			break;
		case R.id.button1://退出
			// The button text comes from refreshLoginButton: logged in means confirm and log out,
			// otherwise go to login and close settings.
			if (LoginManager.getInstance().isLoggedIn()) {
				showLogoutDialog();
			} else {
				startActivity(new Intent(this, LoginActivity.class));
				finish();
			}
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	/**
	 * 检查登录和网络
	 */
	public boolean checkLoginAndNetwork() {
		boolean check = false;
		// Network is checked before login, so with no network the user gets a toast even when
		// logged out; the result is true only when both checks pass.
		if (!AppUtils.isNetworkAvailable(this)) {
			ToastUtil.show(this, R.string.check_network);
		} else if (!LoginManager.getInstance().isLoggedIn()) {
			Intent i = new Intent();
			i.setClass(this, LoginActivity.class);
			startActivity(i);
		} else {
			check = true;
		}
		return check;
	}

	/**
	 * 清空浏览足迹
	 */
	private void clearFootmarkHistory() {
		// The local store is cleared at once and does not wait for the server; the reply comes
		// back through onRequestSuccess or onRequestError under REQUEST_DELETE_FOOTMARK.
		CartManager.getInstance(BaseApplication.getContext()).clear();
		ApiClient.request(REQUEST_DELETE_FOOTMARK, "user.delfootmark", null, this);
	}

	/**
	 * 清除缓存确认对话框
	 */
	private void showClearCacheDialog() {
		new AlertDialogBuilder(this).setTitle(R.string.sure_cancle_cache_titile).setMessage(R.string.sure_cancle_cache)
				.setLeftButton(R.string.dialog_cancel, null).setRightButton(R.string.clear, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//清空足迹
						clearFootmarkHistory();
						try {
							// The cache folder size in bytes is stored in the field so
							// clearCacheAsync can use it as the progress maximum; if measuring
							// throws, the previous value stays.
							cacheSize = (int) FileSizeUtils.getFolderSize(AppPaths.cacheDir);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						// An empty folder skips the background work and shows the cleared toast at
						// once; footmarks have still been cleared above.
						if (cacheSize == 0) {
							ToastUtil.show(context, getResources().getString(R.string.cancle_cache));
						} else {
							clearCacheAsync();
						}
					}
				}).show();
	}

	/**
	 * 清除缓存进度对话框
	 */
	private ProgressDialog createProgressDialog(Context context, int max, String message) {
		// The max is the byte count, so each incrementProgressBy amount is a number of bytes.
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMax(max);
		dialog.setMessage(message);
		dialog.show();
		return dialog;
	}

	private void clearCacheAsync() {
		// The dialog is created before the background task so that the task can advance and
		// dismiss it.
		final ProgressDialog dialog = createProgressDialog(this, cacheSize, getString(R.string.cancle_cacle_doing));
		// Glide's memory cache is cleared here on the calling thread, while its disk cache is
		// cleared in the background task below.
		Glide.get(this).clearMemory();
		TaskExecutor.getInstance().execute(new BackgroundTask() {
			@Override
			public void doInBackground() {
				ImagePipelineFactory.getInstance().getImagePipeline().clearCaches();
				Glide.get(SettingActivity.this).clearDiskCache();
				FileUtils.delete(AppPaths.cacheDir);
				// The folder is recreated after deletion so later cache writes and size checks
				// find it in place.
				if (!AppPaths.cacheDir.exists()) {
					AppPaths.cacheDir.mkdirs();
				}
				System.gc();
				
				int size = cacheSize;
				// The step size depends on the total bytes, so a clear lasts a few 100 ms ticks
				// whatever the size.
				int perSize; // 每间隔100毫秒削减的字节数
				// Example: 5000 bytes falls in the under 1M tier, step 30720, so one tick takes
				// next to -25720 and the loop ends after about 100 ms.
				if (size < 1024) { // 小于1K    
					perSize = 100;
				} else if (size < 1024 * 1024) { // 小于1M
					perSize = 1024 * 30;
				} else if (size < 1024 * 1024 * 1024) { // 小于1G
					perSize = 1024 * 500;
				} else { // 大于1G
					perSize = 1024 * 1024;
				}
				int next = size;
				// Example: 2097152 bytes with step 512000 passes through 1585152, 1073152, 561152
				// and 49152 and then goes negative, which is five ticks or about 500 ms.
				while (next >= 0) {
					try {
						Thread.sleep(100);
						dialog.incrementProgressBy(perSize);
						next -= perSize;
						String desc = FileSizeUtils.formatSize(next);
						dialog.setProgressNumberFormat(desc);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The progress dialog closes when pacing ends, and the completion message is sent
				// a second later.
				dialog.dismiss();
				cacheClearHandler.sendEmptyMessageDelayed(MSG_CACHE_CLEARED, 1000);
			}
		});
	}

	/**
	 * It runs on the thread that created the activity, so the label and toast updates happen
	 * there.
	 */
	private Handler cacheClearHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CACHE_CLEARED:
				LoadingDialog.dismiss();
				// The label is reset to a fixed string and not measured again.
				cacheSizeText.setText(getResources().getString(R.string.cach_size));
				ToastUtil.show(context, getResources().getString(R.string.cancle_cache));
				break;
			default:
				break;
			}
		};
	};

	private void showLogoutDialog() {
		// Confirm is on the left button here; logging out then opens the login screen and closes
		// settings.
		new AlertDialogBuilder(this).setMessage(R.string.surequit).setLeftButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				LoginManager.getInstance().logout(SettingActivity.this);
				startActivity(new Intent(SettingActivity.this, LoginActivity.class));
				finish();
			}
		}).setRightButton(R.string.dialog_cancel, null).show();
	}
	
	/**
	 * 版本检测回调
	 */
	private AppVersionManager.NetworkListener manualUpdateCallback = new AppVersionManager.NetworkListener() {

		@Override
		public void onStart() {

		}

		@Override
		public void onError() {
			LoadingDialog.dismiss();
		}

		@Override
		public void onVersionResult(boolean hasNewVersion, boolean state, String version, String url, String des) {
			LoadingDialog.dismiss();
			if (hasNewVersion) {
				// The dialog is shown through appVersionManager, not through the manager that made
				// this check.
				appVersionManager.showUpdateDialog(SettingActivity.this, state, version, url, des);
			} else {
				ToastUtil.show(getApplicationContext(), getString(R.string.mine_setting_newest_version));
			}
		}
	};

	/** 用于处理进入页面时获取的最新版本消息 */
	private Handler versionCheckHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// msg.obj is the boxed flag set in autoUpdateCallback; when there is no new
				// version the label keeps its layout default.
				boolean hasNewVersion = (Boolean) msg.obj;
				if (hasNewVersion) {
					upgradeText.setTextColor(Color.parseColor("#e61773"));
					upgradeText.setText(getString(R.string.has_newest_version));
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 版本自动检测回调
	 */
	private AppVersionManager.NetworkListener autoUpdateCallback = new AppVersionManager.NetworkListener() {
		@Override
		public void onStart() {

		}

		@Override
		public void onError() {

		}

		@Override
		public void onVersionResult(boolean hasNewVersion, boolean state, String version, String url, String des) {
			// Only the flag is sent, and the version, URL and description are dropped, so the
			// automatic check only marks the label.
			Message msg = new Message();
			msg.what = 1;
			msg.obj = hasNewVersion;
			versionCheckHandler.sendMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing pending messages keeps a late version result from touching the label after the
		// activity is destroyed.
		if (versionCheckHandler != null){
			versionCheckHandler.removeCallbacksAndMessages(null);
		}
	}
	
	/**
	 * 解析清空足迹的返回数据
	 * @param jsonStr
	 */
	private void parseResponse(String jsonStr){
		try {
			// The reply's "code" is read with optInt, so a missing code reads as 0 and counts as
			// success.
			JSONObject object = NBSJSONObjectInstrumentation.init(jsonStr);
			int code = object.optInt("code");
			switch (code) {
			// Code 0 is silent success; any other code shows the clear-history error toast, and a
			// parse failure only prints the stack trace.
			case 0:
				break;
			default:
				showErrorToast();
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	private void showErrorToast(){
		ToastUtil.show(context, R.string.error_history_clear);
	}
	
	@Override
	public void onRequestSuccess(int requestCode,Object requestData,String json){
		parseResponse(json);
	}
	@Override
	public void onRequestError(int requestCode,Object requestData){
		// A failed request shows the same toast as a non-zero code.
		showErrorToast();
	}
	@Override
	public void onRequestCancel(int requestCode,Object requestData){

	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Tracing starts right after super.onCreate; the lifecycle hooks below each report to the
		// monitoring agent and then call super.
		NBSTraceEngine.startTracing(getClass().getName());
	}

	@Override
	public void onPostCreate(Bundle bundle) {
		NBSEventTraceEngine.onPostCreateEvent(getClass().getName());
		super.onPostCreate(bundle);
	}

	@Override
	public void onPostResume() {
		NBSEventTraceEngine.onPostResumeEvent(getClass().getName());
		super.onPostResume();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
		super.onStart();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
		super.onStop();
	}

}

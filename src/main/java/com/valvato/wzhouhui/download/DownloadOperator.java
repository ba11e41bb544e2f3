/*
 * Tracks one APK download and relays every Downloader callback to the observers registered under
 * string keys. Each callback first records a status code in mStatus and then notifies every
 * observer, so observers that read getStatus see the new value. A Downloader must be attached with
 * setDownloader before startDownload or pauseDowbload is called. When a download finishes, the
 * operator opens the system installer on the saved file and then collects install details.
 */
package com.valvato.wzhouhui.download;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import com.valvato.wzhouhui.bean.UserBean;
import com.valvato.wzhouhui.logic.util.CommonUtils;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DownloadOperator implements DownloadObserver, Serializable {
	private static final long serialVersionUID = 405969589581272833L;
	
	/**
	 * Keyed so that registering twice under one key replaces the earlier observer instead of
	 * adding a duplicate. Iteration order over a HashMap is unspecified, so observers are notified
	 * in no fixed order.
	 */
	private Map<String, DownloadObserver> mDownloadObservers = new HashMap<String, DownloadObserver>();
	Downloader mDownloader;

	/**
	 * Starts at 11, the same code onDowanloadWait sets, so a new operator reads as waiting.
	 */
	int mStatus = 11;
	private String mName;
	String mUrl;
	private String mIconUrl;
	private String mLocalPath;
	private String mPackageName;
    private String  mGid ;
	Context mContext;

	private Handler mHandler = new OperatorHandler(this);

	public DownloadOperator(Context context, String url, String localPath,
			String name, String packagename, String iconUrl,String gid) {
		super();

		this.mName = name;
		this.mUrl = url;
		this.mIconUrl = iconUrl;
		this.mLocalPath = localPath;
		this.mPackageName = packagename;
        mGid = gid;
		// Keeps the application context, not the caller's, so the operator does not hold a
		// short-lived component alive.
		mContext = context.getApplicationContext();
	}

	public void deleteTask(String url) {
	}

	/**
	 * Sets status 3 before starting and passes it to the Downloader. mDownloader is null until
	 * setDownloader runs, so calling this first throws.
	 */
	public void startDownload() {
		mStatus = 3;
		mDownloader.start(mStatus);
	}

	/**
	 * Does not change mStatus; the status moves to 5 only when the Downloader calls back
	 * onDownloadPause.
	 */
	public void pauseDowbload() {
		mDownloader.pause();
	}

	// Opens the package installer for the downloaded APK
	private void startActivity() {
		 File apkfile = new File(mLocalPath);
		 // If no file exists at mLocalPath, nothing happens and no installer is shown.
		 if(apkfile.exists()){
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Required because the activity is started from the application context, which is
				// not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(new File(mLocalPath)), "application/vnd.android.package-archive");
				mContext.startActivity(intent);
		 }
	}



	private void sendDownPiont() {
		// Reads the same private preference file twice: once for the login flag and once for the
		// agent id.
		SharedPreferences sp = this.mContext.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		boolean isLogin = sp.getBoolean("isLogin", false);
		
		// Defaults to "0", and stays "0" when the user is logged out or when no UserBean is found.
		String uid = "0";
		if (isLogin) {
			UserBean mBean = CommonUtils.getUserBean(mContext);
			if (mBean != null) {
				uid = mBean.getUid();
			}
		}
		
		String androidID = android.os.Build.MODEL;
		String strAgent = CommonUtils.readTextFile(mContext, "agent_id.txt");
		// The stored "agentId" preference wins. The text read from agent_id.txt is used only when
		// that key is absent.
		String agentId = sp.getString("agentId", strAgent);

		 HashMap map = new HashMap(); map.put("name", androidID); map.put("uid", (Object)uid); map.put("gid", (Object)this.mGid); map.put("aid", (Object)agentId);
		
	}

	/**
	 * A later call with an existing key replaces that key's observer.
	 */
	public void registeObserver(String key, DownloadObserver observer) {
		mDownloadObservers.put(key, observer);
	}

	/**
	 * Removing a key that is not present does nothing.
	 */
	public void unResgisterObserver(String key) {
		mDownloadObservers.remove(key);
	}

	public Downloader getDownloader() {
		return mDownloader;
	}

	public void setDownloader(Downloader mDownloader) {
		this.mDownloader = mDownloader;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int mStatus) {
		this.mStatus = mStatus;
	}

	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	public String getLocalPath() {
		return mLocalPath;
	}

	public void setLocalPath(String mLocalPath) {
		this.mLocalPath = mLocalPath;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public void setPackageName(String mPackageName) {
		this.mPackageName = mPackageName;
	}

	public String getGid() {
		return mGid;
	}



	public String getIconUrl() {
		return mIconUrl;
	}

	public void setIconUrl(String mIconUrl) {
		this.mIconUrl = mIconUrl;
	}

	@Override
	public void onDowanloadStop() {
		for (String key : mDownloadObservers.keySet()) {
			mDownloadObservers.get(key).onDowanloadStop();
		}
	}

	@Override
	public void onDowanloadFinish() {
		// Status becomes 1 before observers run, then the installer is opened and the install
		// details are gathered, in that order.
		mStatus = 1;
		for (String key : mDownloadObservers.keySet()) {
			mDownloadObservers.get(key).onDowanloadFinish();
		}
		startActivity();
		sendDownPiont();
	}

	@Override
	public void onDownloadFail() {
		mStatus = 2;
		for (String key : mDownloadObservers.keySet()) {
			mDownloadObservers.get(key).onDownloadFail();
		}
	}

	@Override
	public void onDownloadStart() {
		mStatus = 3;
		for (String key : mDownloadObservers.keySet()) {
			mDownloadObservers.get(key).onDownloadStart();
		}
	}

	@Override
	public void onDownLoadProgress(int percent, int total, int completedsize) {
		for (String key : mDownloadObservers.keySet()) {
			mDownloadObservers.get(key).onDownLoadProgress(percent, total,
					completedsize);
		}
	}

	@Override
	public void onDownloadPause() {
		mStatus = 5;
		for (String key : mDownloadObservers.keySet()) {
			mDownloadObservers.get(key).onDownloadPause();
		}
	}

	@Override
	public void onDownloadUpdate() {
		mStatus = 6;
		for (String key : mDownloadObservers.keySet()) {
			mDownloadObservers.get(key).onDownloadUpdate();
		}
	}

	@Override
	public void onDownloadInstall() {
		mStatus = 8;
		for (String key : mDownloadObservers.keySet()) {
			mDownloadObservers.get(key).onDownloadInstall();
		}
	}

	@Override
	public void onDownloadTurnon() {
		mStatus = 9;
		for (String key : mDownloadObservers.keySet()) {
			mDownloadObservers.get(key).onDownloadTurnon();
		}
	}

	@Override
	public void onDownloadNormal() {
		mStatus = 7;
		for (String key : mDownloadObservers.keySet()) {
			mDownloadObservers.get(key).onDownloadNormal();
		}
	}
	/**
	 * Returns the same field as getStatus.
	 */
	public int getStaus() {
		return mStatus;
	}

	@Override
	public void onDowanloadWait() {
		mStatus = 11;
		for (String key : mDownloadObservers.keySet()) {
			mDownloadObservers.get(key).onDowanloadWait();
		}
	}

}

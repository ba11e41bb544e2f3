/*
 * Downloads an app update APK on a background thread, shows progress in an ongoing notification,
 * and installs the file once it is verified. onStartCommand reads the URL, builds the notification
 * and starts DownloadThread. Downloader.download streams the file and reports to progressListener,
 * which updates notification 100. After a verified download, the listener posts message 0, and the
 * verification checks that the file parses and has the installed app's package name and
 * signatures. The handler, created with the service on the main thread, turns codes -1, 1 and 0
 * into toasts, and code 0 also calls installApk. Fields such as apkFile and notification are
 * shared between the main thread and the download threads.
 */
package com.valvato.wzhouhui.logic;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.DebugLog;
import com.valvato.wzhouhui.logic.util.DownloadConfig;
import com.loopj.android.http.HttpGet;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.BasicHttpParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

/**
 * 提供app升级功能的服务
 * 
 */
@SuppressLint("NewApi")
public class UpgradeService extends Service {
	/**
	 * 下载进度的监听器
	 * 
	 */
	public interface DownloadListener {
		/**
		 * 下载完成时回调
		 */
		public void onDownloadComplete();

		/**
		 * 下载进度改变时回调
		 * 
		 * @param progress
		 *            当前进度
		 */
		public void onDownloadProgress(int progress);
	}

	/**
	 * 使用HttpClient提供的下载功能，该下载功能支持断点续传
	 */
	static class Downloader {
		/**
		 * Percent done. The download loop writes it and the reporter thread reads it, and volatile
		 * makes each write visible to the reporter. Being static, it is shared by every download.
		 */
		private static volatile int progress = 0;

		/**
		 * 下载文件
		 * 
		 * @param url
		 *            待下载的地址
		 * @param apkFile
		 *            下载的文件保存到的地址
		 * @param resume
		 *            是否支持断点续传
		 * @param listener
		 *            下载进度监听器
		 * @return 下载文件的长度
		 * @throws Exception
		 *             如果下载失败，则抛出异常
		 */
		public static long download(String url, File apkFile, boolean resume,
				DownloadListener listener) throws Exception {
			FileOutputStream fos = null;
			InputStream is = null;
			long size = -1;
			try {
				int startPos = 0;
				progress = 0;
				// Without resume, an existing file is deleted so writing starts from empty. With
				// resume, the existing file's readable length becomes the Range start.
				if (!resume && apkFile.exists() && apkFile.isFile()) {
					apkFile.delete();
				}
				// 如果目标文件已存在，则代表开始位置为文件的长度
				if (resume && apkFile.exists() && apkFile.exists()) {
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(apkFile);
						startPos = fis.available();
					} catch (IOException e) {
						throw e;
					} finally {
						if (fis != null) {
							fis.close();
						}
					}
				}
				HttpGet get = new HttpGet(com.valvato.wzhouhui.logic.api.ApiUrls.resolve(url));
				// 设置下载起始位置
				if (startPos > 0) {
					get.addHeader("RANGE", "bytes=" + startPos + "-");
				}

				new BasicHttpParams();

				// 创建HttpClient
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpResponse response = httpClient.execute(get);
					// Any status other than 200 skips reading and leaves size at -1, so the
					// exception below is thrown.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						// 读取下载的文件内容
						is = response.getEntity().getContent();
						// 取得所下载的文件的总大小
						long max = response.getEntity()
								.getContentLength();

						Header hd = response
								.getFirstHeader("Content-Encoding");
						// A gzip Content-Encoding is unwrapped before the bytes are written to the
						// file.
						if (hd != null
								&& hd.getValue().equalsIgnoreCase("gzip")) {
							is = new GZIPInputStream(is);
						}
						// 创建文件输出流
						fos = new FileOutputStream(apkFile, resume);
						// 缓冲区大小
						byte[] buf = new byte[8192];
						int ch = -1;

						// Reporter thread that pushes the current progress to the listener once
						// per second until progress reaches 99 or more.
						new Thread(new Runnable() {

							@Override
							public void run() {
								while (listener != null && progress < 99) {
									listener.onDownloadProgress(progress);
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}).start();

						// 开始下载数据
						while ((ch = is.read(buf)) > 0) {
							// 写文件
							fos.write(buf, 0, ch);
							// 清空缓冲区的数据
							fos.flush();
							size += ch;
							// The long arithmetic avoids int overflow on large files. Example:
							// with max 1000 and size 500, progress is 500*100/1000 = 50.
							progress = (int) (size * 100 / max);
						}
						if (size < 0)
							size = 0;
					}
				} finally {
					// Ends the reporter thread whether the download finished or failed.
					progress = 100;
					if (fos != null) {
						fos.close();
					}
					if (is != null) {
						is.close();
					}
				}
				// Only a non-200 response leaves size at -1 here. A 200 with an empty body was
				// raised to 0 above and counts as success.
				if (size < 0) {
					throw new Exception("Download file fail: " + url);
				}
				// 回调
				if (listener != null) {
					listener.onDownloadComplete();
				}
			} catch (Exception e) {
				throw e;
			}
			return size;
		}

	}

	private String downloadUrl = null;
	private NotificationManager notificationManager = null;
	private Notification notification = null;
	private PendingIntent pendingIntent = null;
	private File downloadDir = null;
	private File apkFile = null;
	/**
	 * Message codes: -1 means the download failed, 1 means no external storage, and 0 means a
	 * verified file is ready to install.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				Toast.makeText(getApplicationContext(),
						"下载失败!", Toast.LENGTH_LONG)
						.show();
				notificationManager.cancel(100);
				break;
			case 1:
				Toast.makeText(getApplicationContext(),
						"检测不到sd卡！", Toast.LENGTH_LONG).show();
				break;
			case 0:
				Toast.makeText(getApplicationContext(),
						"下载成功！", Toast.LENGTH_LONG).show();
				installApk(apkFile);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs the download off the main thread and posts -1 when Downloader throws. When the
	 * directory neither exists nor can be created, no download starts and no message is posted.
	 */
	class DownloadThread extends Thread {
		public void run() {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				if (downloadDir == null)
					downloadDir = new File(DownloadConfig.downloadDir);
				if (downloadDir.exists() || (!downloadDir.exists() && downloadDir.mkdirs())) {
					// The file name is appended directly to the configured directory string, with
					// no separator added.
					apkFile = new File(
							DownloadConfig.downloadDir
									+ "wuzhouhui.apk");
					if (apkFile.exists()) {
						apkFile.delete();
					}
					try {
						// resume is false, so Downloader also deletes any partial file before
						// writing.
						Downloader.download(downloadUrl, apkFile, false,
								progressListener);
					} catch (Exception e) {
						Message msg = handler.obtainMessage();
						msg.what = -1;
						handler.sendMessage(msg);
						e.printStackTrace();
					}
				}
			} else {
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Called from the reporter thread and the download thread, both of which post updates to
	 * notification 100.
	 */
	private DownloadListener progressListener = new DownloadListener() {
		@Override
		public void onDownloadProgress(int progress) {
			notification.contentView.setProgressBar(
					R.id.app_upgrade_progressbar, 100, progress, false);
			notification.contentView.setTextViewText(
					R.id.app_upgrade_progresstext, progress + "%");
			notificationManager.notify(100, notification);
		}

		@Override
		public void onDownloadComplete() {
			notification.contentView.setViewVisibility(
					R.id.app_upgrade_progressblock, View.GONE);
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.contentIntent = pendingIntent;
			notification.contentView.setTextViewText(
					R.id.app_upgrade_progresstext, "下载完成！");
			notificationManager.notify(100, notification);

			// Message 0 is sent only if the file parses as a package and matches the installed
			// app's package name and signatures. The progress notification is cancelled in either
			// case.
			if (apkFile.exists() && apkFile.isFile()
					&& isValidApk(apkFile.getPath())
					&& hasSameSigner(apkFile.getPath())) {
				Message msg = handler.obtainMessage();
				msg.what = 0;
				handler.sendMessage(msg);
			}
			notificationManager.cancel(100);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as on a system restart of the service, stops the service at once.
		if (intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		downloadUrl = intent.getStringExtra("downloadUrl");
		DebugLog.logValue("mDownloadUrl:" + downloadUrl);
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			downloadDir = new File(DownloadConfig.downloadDir);
			if (downloadDir.exists()) {
				// Removes a leftover file named after the URL-encoded download URL. This name
				// differs from the fixed file name that DownloadThread writes.
				File apkFile = new File(downloadDir.getPath() + "/"	+ URLEncoder.encode(downloadUrl));
				if (apkFile.exists() && apkFile.isFile()) {
					apkFile.delete();
				}
			}

			notificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notification = new Notification();
			// 预先设置通知的一些属性
			notification.contentView = new RemoteViews(getApplication()
					.getPackageName(), R.layout.app_upgrade_notification);
			Intent intent1 = new Intent();
			intent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent1.setClass(getApplication().getApplicationContext(),UpgradeService.class);
			// PendingIntent 仅包装 Intent ，以备它稍后执 行只有当被通知的 RemoteViews
			// 对象的用户点击后。
			pendingIntent = PendingIntent.getActivity(this, R.string.app_name, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.icon = R.drawable.icon;
			notification.tickerText = "正在下载";
			// The ongoing flag keeps the notification from being swiped away while the download
			// runs.
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			notification.contentIntent = pendingIntent;
			// 初始化下载进度
			notification.contentView.setProgressBar(
					R.id.app_upgrade_progressbar, 100, 0, false);
			notification.contentView.setTextViewText(
					R.id.app_upgrade_progresstext, "0%");
			// Id 100 is the one that every later progress update, completion and cancel uses.
			notificationManager.notify(100, notification);
			new DownloadThread().start();
			return super.onStartCommand(intent, flags, startId);
		} else {
			// Without mounted external storage, only code 1 is posted, and no notification or
			// download thread is created.
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
			return super.onStartCommand(intent, flags, startId);
		}
	}

	/**
	 * True when the package manager can read package info from the archive. False when it returns
	 * null or throws.
	 */
	public boolean isValidApk(String filePath) {
		PackageInfo pi = null;
		try {
			PackageManager pm = getPackageManager();
			pi = pm.getPackageArchiveInfo(filePath,
					PackageManager.GET_ACTIVITIES);
			return pi != null ? true : false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Requires the same package name and signature arrays that are equal element by element and in
	 * order. An archive with no signatures fails the check.
	 */
	private boolean hasSameSigner(String filePath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(filePath,
					PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || installed == null
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			Signature[] archiveSigs = archive.signatures;
			Signature[] installedSigs = installed.signatures;
			return archiveSigs != null && archiveSigs.length > 0
					&& Arrays.equals(archiveSigs, installedSigs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Cancels the notification and stops the service, then hands the file to the system installer
	 * through a file Uri, from Android 7 through a content Uri of the app's FileProvider.
	 */
	public void installApk(File apkFile) {
		notificationManager.cancel(100);
		stopSelf();
		Uri uri = Uri.fromFile(apkFile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// From Android 7, handing a file Uri to another app throws, so a FileProvider content Uri
		// is used with a read grant that lets the installer open it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			uri = android.support.v4.content.FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apkFile);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		UpgradeService.this.startActivity(intent);
	}
}

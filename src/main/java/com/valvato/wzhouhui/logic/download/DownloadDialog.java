/*
 * Shows a non-cancelable progress dialog and runs ApkDownloader on a new thread. The worker posts
 * messages to a Handler: 1 carries a "percent" value, 2 means success and 3 means failure. On its
 * looper, the handler updates the bar, dismisses the dialog, or shows a red failure title and a
 * reload button. showDownload must run first, because it inflates the views that the handler and
 * startDownload touch.
 */
package com.valvato.wzhouhui.logic.download;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class  DownloadDialog {

	private ProgressBar progressBar;
    private TextView pathText, titleText;
    private Button cancelButton, reloadButton;
	private Context context;
	private Dialog dialog;
	/**
	 * Progress text is this prefix plus the number and "%"; for example, 42 shows the prefix
	 * followed by "42%".
	 */
	private String percentFormat;
	/**
	 * A new thread is made on each attempt; the handler interrupts and clears it after a cancel.
	 */
	private Thread downloadThread;
	private CancelListener cancelListener;
	public interface CancelListener {
		void onCancel();
	}

	public DownloadDialog(Context context) {

		this.context = context;
		percentFormat = context.getString(R.string.downloadpercent);
	}

	/**
	 * The no-argument Handler constructor binds to the looper of the thread that constructs this
	 * DownloadDialog. That thread must have one and must be the view's thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int percent = msg.getData().getInt("percent");
				progressBar.setProgress(percent);
				pathText.setText(percentFormat + percent + "%");
				// The cancel flag is seen here only when a progress message arrives; the cancel
				// button has already dismissed the dialog itself.
				if (ApkDownloader.isCancelled()) {
					dismissDialog();
					try {
						downloadThread.interrupt();
						downloadThread = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 2:
				dismissDialog();
				Toast.makeText(context, R.string.downsuccess, Toast.LENGTH_LONG).show();
				break;
			// A failure leaves the dialog open, so the user can retry with the reload button or
			// cancel.
			case 3:
				reloadButton.setVisibility(View.VISIBLE);
                titleText.setText(R.string.downfailure);
                titleText.setTextColor(Color.RED);
                titleText.setVisibility(View.VISIBLE);
				Toast.makeText(context, R.string.downfailure, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	public DownloadDialog showDownload(final String apkURL, final boolean quitIfcancel,final DownloadCallback downloadCallback) {
		// With no mounted storage, only a toast appears; no views are bound and no download
		// starts.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(context, R.string.nosd, Toast.LENGTH_LONG).show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// Made non-cancelable on both the builder and the dialog, so back presses and outside
			// taps cannot close it. Only the cancel button or the handler can.
			builder.setCancelable(false);
			View download = LayoutInflater.from(context).inflate(R.layout.dialog_download, null);
			builder.setView(download);
			progressBar = (ProgressBar) download.findViewById(R.id.pro_download);
			titleText = (TextView) download.findViewById(R.id.tv_downlowndtitle);
			pathText = (TextView) download.findViewById(R.id.tv_download);
			cancelButton = (Button) download.findViewById(R.id.btn_download_cancel);
            reloadButton = (Button) download.findViewById(R.id.btn_download_reload);
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					dismissDialog();
					ApkDownloader.cancelDownload();
					if (cancelListener != null) {
						cancelListener.onCancel();
					}
					// When quitIfcancel is set, as for a forced update, cancelling ends the whole
					// process.
					if (quitIfcancel) {
						killProcess();
					}
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			reloadButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Retry reuses the same URL and callback on a new thread. Failure is only
                    // posted after download has returned, so the earlier thread is finished.
                    startDownload(apkURL, quitIfcancel, downloadCallback);
					NBSEventTraceEngine.onClickEventExit();
                }
            });
			// builder.show already displays the dialog. The second show is wrapped because showing
			// can throw once the context's window is gone.
			dialog = builder.show();
            dialog.setCancelable(false);
			try {
                dialog.show();
            } catch (Throwable te) {
				te.printStackTrace();
			}
			startDownload(apkURL, quitIfcancel, downloadCallback);
		}
		return this;
	}

	private void startDownload(final String apkURL, final boolean quitIfcancel,final DownloadCallback downloadCallback) {

		// Clears the failure title and reload button left by a previous attempt.
		reloadButton.setVisibility(View.GONE);
        titleText.setText(R.string.downloadpath);
        titleText.setTextColor(Color.parseColor("#2c2c2c"));
        titleText.setVisibility(View.GONE);
		downloadThread = new Thread(new Runnable() {

			@Override
			public void run() {

				// Blocks this worker. Because download is synchronized, a second worker would wait
				// for the first to finish.
				boolean downloadSuccess = ApkDownloader.download(context, apkURL, new ProgressListener() {

					@Override
					public void onProgress(int percent) {

						Message msg = new Message();
						msg.what = 1;
						msg.getData().putInt("percent", percent);
						handler.sendMessage(msg);
					}
				}, downloadCallback);
				// After a cancel, neither message 2 nor message 3 is sent, so no toast appears.
				if (!ApkDownloader.isCancelled()) {
					if (downloadSuccess) {
						handler.sendEmptyMessage(2);
					} else {
                        Message msg = handler.obtainMessage();
                        Bundle data = msg.getData();
                        data.putBoolean("quitIfcancel",quitIfcancel);
                        msg.what = 3;
						handler.sendMessage(msg);
					}
				}
			}
		});
		downloadThread.start();
	}

	private void killProcess() {

		// Kills this app's own process; System.exit runs only if the kill has not already ended
		// it.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	private void dismissDialog() {

		// Does nothing if the dialog was never shown or is already dismissed. Errors from dismiss
		// are only logged.
		if (null != dialog && dialog.isShowing()) {
			try {
                dialog.dismiss();
            } catch (Throwable te) {
				te.printStackTrace();
			}
		}
	}
}

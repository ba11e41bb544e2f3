/*
 * Keeps at most one app-wide indeterminate progress dialog in a static field. Each show call
 * cancels the previous dialog before opening a new one, and dismiss cancels the current one. The
 * field is cleared by the dialog's own dismiss listener rather than by dismiss(), so isShowing
 * also asks the dialog itself. showHorizontalProgress is separate and hands its dialog to the
 * caller.
 */
package com.valvato.wzhouhui.logic.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valvato.wzhouhui.logic.util.DebugLog;

public class ProgressHelper {
	private static ProgressDialog progressDialog;

	/**
	 * 显示进度对话框
	 * 
	 * @param title
	 *            the title
	 * @param message
	 *            the message
	 * @param cancelAble
	 *            the cancel able
	 */
	public static void show(Context context, String title, String message, boolean cancelAble) {
		// Any failure while showing is printed and swallowed, so the caller gets no sign that no
		// dialog appeared.
		try {
			dismiss();
			progressDialog = ProgressDialog.show(context, title, message, true, cancelAble);
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// 只清除自己的引用，旧对话框的回调可能在新对话框显示之后才到
					if (progressDialog == dialog) {
						progressDialog = null;
					}
				}
			});
			DebugLog.logValue("MyProgress show");
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 只显示进度对话框带文字
	 * 
	 * @param message
	 *            信息文字
	 */
	public static void showMessage(Context context, String message, boolean cancelAble) {
		show(context, "", message, cancelAble);
	}

	/**
	 * 只显示进度对话框带文字
	 * 
	 * @param messageResId
	 *            信息文字的资源 id
	 */
	public static void showMessageResId(Context context, int messageResId, boolean cancelAble) {
		String messageShow = context.getString(messageResId);
		showMessage(context, messageShow, cancelAble);
	}

	/**
	 * 判断是不是正在显示
	 */
	public static boolean isShowing() {
		return progressDialog != null && progressDialog.isShowing();
	}

	/**
	 * 清除进度.
	 */
	public static void dismiss() {
		try {
			if (progressDialog != null) {
				// cancel also fires the dialog's cancel listener before dismissing it. If cancel
				// throws, a plain dismiss is tried as a fallback.
				progressDialog.cancel();
				DebugLog.logValue("MyProgress dismiss");
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
			try {
				if (progressDialog != null) {
					progressDialog.dismiss();
					DebugLog.logValue("MyProgress dismiss");
				}
			} catch (Throwable ex1) {
				ex1.printStackTrace();
			}
		}
	}

	/**
	 * 显示横向进度条.
	 * 
	 * @param max
	 *            the max
	 * @param msg
	 *            the msg
	 * @return the progress dialog
	 */
	public static ProgressDialog showHorizontalProgress(Context context, int max, String msg) {
		// This dialog is not stored in the static field, so dismiss() and isShowing() ignore it
		// and the caller must close it. The back key cancels it, but touches outside it do not.
		ProgressDialog pdlg = new ProgressDialog(context);
		pdlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pdlg.setCancelable(true);
		pdlg.setCanceledOnTouchOutside(false);
		pdlg.setMax(max);
		pdlg.setMessage(msg);
		pdlg.show();
		return pdlg;
	}
}

/*
 * Installs itself as the process-wide default handler for uncaught exceptions. On a crash it
 * appends the stack trace to a timestamped text file in the app storage folder, then kills the
 * process.
 */
package com.valvato.wzhouhui.logic.util;

import android.os.Process;

import com.valvato.wzhouhui.logic.config.AppConfig;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;

	/**
	 * Lazily creates one shared instance, using double-checked locking on the class.
	 */
	public static CrashHandler getInstance() {
		if (instance == null) {
			synchronized (CrashHandler.class) {
				if (instance == null) {
					instance = new CrashHandler();
				}
			}
		}
		return instance;
	}

	/**
	 * This replaces any previously set default handler, so that handler is never called.
	 */
	public void install() {
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();
		DebugLog.logValue("wzhDebugWriter");
		PrintStream writer = null;
		try {
			// The file name carries a timestamp to the second, so two crashes within the same
			// second append to one file.
			File file = new File(
				AppConfig.storageDir,
				"wzhDebug"
					+ new SimpleDateFormat("_yyyy-MM-dd_HH-mm-ss", Locale.getDefault())
					.format(new Date()) + ".txt");
			file.createNewFile();
			writer = new PrintStream(new BufferedOutputStream(new FileOutputStream(file, true)));
			ex.printStackTrace(writer);
			writer.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if ( writer != null ) {
				writer.close();
			}
		}
		
		// The process is ended here, so the app does not keep running after an uncaught exception.
		Process.killProcess(Process.myPid());
		System.exit(0);
	}
}

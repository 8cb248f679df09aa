package com.garmevel.crash;

import android.content.Context;
import android.os.Build;

import com.garmevel.util.AppUtils;
import com.garmevel.util.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Crash handler that logs uncaught exceptions and saves them to a file.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static String crashLogDir = "/sdcard/dandelion/logs/";
	private static String crashFilePrefix = "dandelion_crash_";
	private static String crashFileExtension = "err";

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public CrashHandler(Context context) {
		this.context = context;
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public final void uncaughtException(Thread t, Throwable e) {
		try {
			final StackTraceElement[] stack = e.getStackTrace();
			String trace = "";
			trace += "Version: " + AppUtils.getVersionName(context) + "\n";
			trace += "Release: " + Build.VERSION.RELEASE + "\n";
			trace += "SDK: " + Build.VERSION.SDK + "\n";
			trace += "Model: " + Build.MODEL + "\n";
			trace += "Message: \n" + e.getMessage() + "\n";
			trace += "Throwable: \n";
			for (StackTraceElement sl : stack) {
				trace += "    " + sl.toString() + "\n";
			}

			if (e.getCause() != null) {
				final StackTraceElement[] traceC = e.getCause().getStackTrace();
				trace += "Caused by: \n";
				for (StackTraceElement sl : traceC) {
					trace += "    " + sl.toString() + "\n";
				}
			}
			Logger.error(trace);

			final SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			String time = format.format(new Date());

			String crashFile = crashLogDir + crashFilePrefix + time + "." + crashFileExtension;
			File crashFileObject = new File(crashFile);
			File crashDir = new File(crashFileObject.getParent());
			if (!crashDir.exists()) {
				crashDir.mkdirs();
			}

			// now save the file
			BufferedWriter crashOut = null;
			try {
				crashFileObject.createNewFile();
				crashOut = new BufferedWriter(new FileWriter(crashFileObject));
				crashOut.write(trace);
			} catch (Exception ee) {
				// ignored
			} finally {
				try {
					if (crashOut != null) crashOut.close();
				} catch (IOException ee) {
					// ignored
				}
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(t, e);
		}
	}
}

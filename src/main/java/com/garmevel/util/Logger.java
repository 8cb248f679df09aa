package com.garmevel.util;

import android.util.Log;

/**
 * A logger for logging debugging messages to the log output
 */
public final class Logger {

	/**
	 * The name for this logger
	 */
	private static String TAG = "garmevel";

	/**
	 * Gates every level, errors included. When false nothing is logged, but callers still build
	 * their message strings.
	 */
	public static boolean DEBUG_ENABLED = false;

	/**
	 * Write a debug message to the log
	 * 
	 * @param msg the message to log
	 */
	public static void debug(String msg) {
		if (DEBUG_ENABLED) {
			Log.d(TAG, msg);
		}
	}

	/**
	 * Write an info message to the log
	 * 
	 * @param msg the message to log
	 */
	public static void info(String msg) {
		if (DEBUG_ENABLED) {
			Log.i(TAG, msg);
		}
	}

	/**
	 * Write a warning to the log
	 * 
	 * @param msg the message to log
	 */
	public static void warn(String msg) {
		if (DEBUG_ENABLED) {
			Log.w(TAG, msg);
		}
	}

	/**
	 * Write an error to the log
	 * 
	 * @param msg the message to log
	 */
	public static void error(String msg) {
		if (DEBUG_ENABLED) {
			Log.e(TAG, msg);
		}
	}
}

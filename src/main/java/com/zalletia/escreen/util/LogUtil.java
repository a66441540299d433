package com.zalletia.escreen.util;

import android.util.Log;

/**
 * The app's small logger: every message under one tag.
 */
public final class LogUtil {

	private static final String TAG = "belnenex";

	private LogUtil() {
	}

	public static void log(String msg) {
		Log.i(TAG, msg);
	}

	public static void info(String msg) {
		Log.i(TAG, msg);
	}

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void verbose(String msg) {
		Log.v(TAG, msg);
	}
}

package com.belnenex.update.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The update code's log: each call logs its parts joined by spaces.
 */
public final class Logger {

	private static final String TAG = "BelnenexUpdate";

	private Logger() {
	}

	private static String join(Object... parts) {
		StringBuilder sb = new StringBuilder();
		for (Object part : parts) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(part);
		}
		return sb.toString();
	}

	public static void log(Object... parts) {
		Log.d(TAG, join(parts));
	}

	public static void logError(Object... parts) {
		Log.e(TAG, join(parts));
	}

	public static void logException(String where, Throwable e) {
		Log.e(TAG, where, e);
	}

	/** The current time in the given SimpleDateFormat pattern. */
	public static String formatTime(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

}

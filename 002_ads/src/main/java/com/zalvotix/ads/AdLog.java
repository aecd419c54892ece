/*
 * Wraps android.util.Log behind one tag, a global on/off switch and a minimum level. Each method
 * asks canLog before writing. The two static fields are mutable and shared, and AdManager sets
 * them from its public setters and from zalvotix.xml.
 */
package com.zalvotix.ads;

import android.util.Log;

abstract class AdLog {
	
	/**
	 * The tag carries the SDK version, e.g. "zalvoTixSDK-34".
	 */
	private static final String TAG = "zalvoTixSDK-" + AdManager.getVersion();
    /**
     * Defaults to INFO until it is changed through AdManager or by a level entry in zalvotix.xml.
     */
    protected static LogLevel LOG_LEVEL = LogLevel.INFO;
    protected static boolean ENABLED = true;

	static void v(final String message) {
		if (canLog(LogLevel.VERBOSE))
			Log.v(TAG, message);
	}

	static void v(final String message, final Throwable th) {
		if (canLog(LogLevel.VERBOSE))
			Log.v(TAG, message, th);
	}

	static void i(final String message) {
		if (canLog(LogLevel.INFO))
			Log.i(TAG, message);
	}

	static void i(final String message, final Throwable th) {
		if (canLog(LogLevel.INFO))
			Log.i(TAG, message, th);
	}

	static void d(final String message) {
		if (canLog(LogLevel.DEBUG))
			Log.d(TAG, message);
	}

	static void d(final String message, final Throwable th) {
		if (canLog(LogLevel.DEBUG))
			Log.d(TAG, message, th);
	}

	static void w(final String message) {
        if (canLog(LogLevel.WARNING))
			Log.w(TAG, message);
	}

	static void w(final String message, final Throwable th) {
        if (canLog(LogLevel.WARNING))
			Log.w(TAG, message, th);
	}

	static void e(final String message) {
        if (canLog(LogLevel.ERROR))
			Log.e(TAG, message);
	}

	static void e(final String message, final Throwable th) {
        if (canLog(LogLevel.ERROR))
			Log.e(TAG, message, th);
	}

	/**
	 * Splits text into chunks of 1000 characters between separator lines; for example, 2500
	 * characters are written as 1000, 1000 and 500. text must be non-null whenever logging passes
	 * the check.
	 */
	static void logLongText(String text) {
		if (ENABLED && canLog(LogLevel.VERBOSE)) {
			Log.v(TAG, "=========");
			while (text.length() > 0) {
				if (text.length() > 1000) {
					final String firstSymbols = text.substring(0, 1000);
					text = text.substring(1000, text.length());
					Log.v(TAG, firstSymbols);
				} else {
					Log.v(TAG, text);
					text = "";
				}
			}
			Log.v(TAG, "=========");
		}
	}

    private static boolean canLog(final LogLevel target) {
        // A message passes if its level is the configured one or above it, so VERBOSE lets
        // everything through.
        return ENABLED && LOG_LEVEL.ordinal() <= target.ordinal();
    }
}

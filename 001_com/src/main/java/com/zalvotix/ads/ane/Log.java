package com.zalvotix.ads.ane;

/**
 * All output uses one fixed tag so the library's messages can be filtered together.
 */
public class Log {

    private static final String TAG = "zalvoTix-ANE Library";

    public static void e(final String message) {
        android.util.Log.e(TAG, message);
    }

    public static void e(final String message, Throwable e) {
        android.util.Log.e(TAG, message, e);
    }

    public static void i(final String message) {
        android.util.Log.i(TAG, message);
    }

    public static void i(final String message, Throwable e) {
        android.util.Log.i(TAG, message, e);
    }
}

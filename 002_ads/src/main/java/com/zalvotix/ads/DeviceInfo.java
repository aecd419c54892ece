/*
 * Fetches the DisplayMetrics once in the constructor and serves screen values from it. Build
 * fields and the default Locale are read fresh on each call.
 */
package com.zalvotix.ads;

import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * The device's screen, make and system, read from AdManager's context when made.
 */
class DeviceInfo {
    private final DisplayMetrics metrics;

    DeviceInfo() {
        // AdManager must already have a context when this is constructed.
        metrics = AdManager.getInstance().getContext().getResources().getDisplayMetrics();
    }

    /** In pixels. */
    int getScreenWidth() {
        return metrics.widthPixels;
    }

    /** In pixels. */
    int getScreenHeight() {
        return metrics.heightPixels;
    }

    /**
     * Pixels per dp: at 2.0, 1 dp is 2 px.
     */
    float getDensity() {
        return metrics.density;
    }

    String getDeviceBrand() {
        return Build.BRAND;
    }

    String getDeviceModel() {
        return Build.MODEL;
    }

    /** For example "en_US". */
    String getLocale() {
        return Locale.getDefault().toString();
    }

    String getOSVersion() {
        return Build.VERSION.RELEASE;
    }
}

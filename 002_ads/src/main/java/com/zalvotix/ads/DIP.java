/*
 * Converts by multiplying or dividing by the display density, read again on each call, and rounds
 * to the nearest int. With density 2, toPX(30) gives 60 and toDP(45) gives 23, since 22.5 rounds
 * up.
 */
package com.zalvotix.ads;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp and px conversions with the display density of AdManager's context, or of the system before
 * it is initialized.
 */
abstract class DIP {

    private static float density() {
        Context context = AdManager.getInstance().getApplicationContext();
        return (context != null ? context.getResources() : Resources.getSystem()).getDisplayMetrics().density;
    }

    static int toPX(int dp) {
        return Math.round(dp * density());
    }

    static int toDP(int px) {
        return Math.round(px / density());
    }
}

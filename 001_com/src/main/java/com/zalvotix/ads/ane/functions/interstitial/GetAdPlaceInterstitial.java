/*
 * Looks up the interstitial registered under the integer id in the first argument and returns its
 * ad place as a string.
 */
package com.zalvotix.ads.ane.functions.interstitial;

import com.adobe.fre.FREObject;
import com.zalvotix.ads.Interstitial;
import com.zalvotix.ads.ane.AneFunction;
import com.zalvotix.ads.ane.NativeContext;
import com.zalvotix.ads.ane.ObjectHolder;
import com.zalvotix.ads.ane.Utils;

public class GetAdPlaceInterstitial extends AneFunction {
    protected FREObject performCall(NativeContext context, FREObject[] args)
            throws Exception {
        String adPlace = ObjectHolder.getInstance()
                .get(args[0].getAsInt(), Interstitial.class)
                .getAdPlace();

        // When no ad place is set, the function returns null rather than a string object.
        return adPlace != null ? Utils.asString(adPlace) : null;
    }

    protected FREObject getFailObject() {
        return null;
    }
}

/*
 * Returns the name of the AdType of the interstitial registered under the id in the first
 * argument.
 */
package com.zalvotix.ads.ane.functions.interstitial;

import com.adobe.fre.FREObject;
import com.zalvotix.ads.AdType;
import com.zalvotix.ads.Interstitial;
import com.zalvotix.ads.ane.AneFunction;
import com.zalvotix.ads.ane.NativeContext;
import com.zalvotix.ads.ane.ObjectHolder;
import com.zalvotix.ads.ane.Utils;

public class GetAdTypeInterstitial extends AneFunction {
    protected FREObject performCall(NativeContext context, FREObject[] args)
            throws Exception {
        AdType adType = ObjectHolder.getInstance()
                .get(args[0].getAsInt(), Interstitial.class)
                .getAdType();

        // The constant name has the form CreateInterstitial passes to AdType.valueOf, so it can be
        // fed back in; null is returned when no type is set.
        return adType != null ? Utils.asString(adType.name()) : null;
    }

    protected FREObject getFailObject() {
        return null;
    }
}

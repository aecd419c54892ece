/*
 * Returns the AdType name of the AdView found by id, or null when no type is set. The name has the
 * same form that SetAdTypeAdView passes to AdType.valueOf.
 */
package com.zalvotix.ads.ane.functions.adview;

import com.adobe.fre.FREObject;
import com.zalvotix.ads.AdType;
import com.zalvotix.ads.AdView;
import com.zalvotix.ads.ane.AneFunction;
import com.zalvotix.ads.ane.NativeContext;
import com.zalvotix.ads.ane.ObjectHolder;
import com.zalvotix.ads.ane.Utils;

public class GetAdTypeAdView extends AneFunction {

    @Override
    protected FREObject performCall(NativeContext context, FREObject[] args) throws Exception {

        AdView adView = ObjectHolder.getInstance().get(args[0].getAsInt(), AdView.class);
        AdType adType = adView.getAdType();

        return adType != null ? Utils.asString(adType.name()) : null;
    }
}

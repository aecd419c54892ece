/*
 * Sets the ad type of the AdView found by id and returns true. The second argument must match an
 * AdType constant name exactly, or AdType.valueOf throws.
 */
package com.zalvotix.ads.ane.functions.adview;

import com.adobe.fre.FREObject;
import com.zalvotix.ads.AdType;
import com.zalvotix.ads.AdView;
import com.zalvotix.ads.ane.AneFunction;
import com.zalvotix.ads.ane.NativeContext;
import com.zalvotix.ads.ane.ObjectHolder;
import com.zalvotix.ads.ane.Utils;

public class SetAdTypeAdView extends AneFunction {

    @Override
    protected FREObject performCall(NativeContext context, FREObject[] args) throws Exception {

        AdView adView = ObjectHolder.getInstance().get(args[0].getAsInt(), AdView.class);
        adView.setAdType(AdType.valueOf(args[1].getAsString()));
        return Utils.asBoolean(true);
    }
}

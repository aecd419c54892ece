/*
 * Sets the ad place on the AdView registered under the first argument's id, using the string in
 * the second argument, and returns true. GetAdPlaceAdView reads the value back.
 */
package com.zalvotix.ads.ane.functions.adview;

import com.adobe.fre.FREObject;
import com.zalvotix.ads.AdView;
import com.zalvotix.ads.ane.AneFunction;
import com.zalvotix.ads.ane.NativeContext;
import com.zalvotix.ads.ane.ObjectHolder;
import com.zalvotix.ads.ane.Utils;

public class SetAdPlaceAdView extends AneFunction {

    @Override
    protected FREObject performCall(NativeContext context, FREObject[] args) throws Exception {

        AdView adView = ObjectHolder.getInstance().get(args[0].getAsInt(), AdView.class);
        adView.setAdPlace(args[1].getAsString());
        return Utils.asBoolean(true);
    }
}

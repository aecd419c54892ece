/*
 * Looks up the AdView registered under the id in the first argument and returns its ad place as a
 * string. The id is the one returned by CreateAdView.
 */
package com.zalvotix.ads.ane.functions.adview;

import com.adobe.fre.FREObject;
import com.zalvotix.ads.AdView;
import com.zalvotix.ads.ane.AneFunction;
import com.zalvotix.ads.ane.NativeContext;
import com.zalvotix.ads.ane.ObjectHolder;
import com.zalvotix.ads.ane.Utils;

public class GetAdPlaceAdView extends AneFunction {

    @Override
    protected FREObject performCall(NativeContext context, FREObject[] args) throws Exception {

        AdView adView = ObjectHolder.getInstance().get(args[0].getAsInt(), AdView.class);
        return  Utils.asString(adView.getAdPlace());
    }
}

/*
 * Starts loading an interstitial with a request; both are taken from the ObjectHolder by the ids
 * in the first and second arguments.
 */
package com.zalvotix.ads.ane.functions.interstitial;

import com.adobe.fre.FREObject;
import com.zalvotix.ads.AdManager;
import com.zalvotix.ads.Interstitial;
import com.zalvotix.ads.Request;
import com.zalvotix.ads.ane.AneFunction;
import com.zalvotix.ads.ane.NativeContext;
import com.zalvotix.ads.ane.ObjectHolder;
import com.zalvotix.ads.ane.Utils;

public class LoadRequestInterstitial extends AneFunction {
    protected FREObject performCall(NativeContext context, FREObject[] args)
            throws Exception {
        Interstitial interstitial = ObjectHolder.getInstance().get(
                args[0].getAsInt(), Interstitial.class);
        Request request = ObjectHolder.getInstance().get(args[1].getAsInt(),
                Request.class);

        // The context's app id is written into the request only when neither the AdManager nor the
        // request has one; the change stays on that request object, so GetAppIdRequest reports it
        // afterwards.
        if (AdManager.getInstance().getAppId() == null
                && request.getAppId() == null) {
            request.setAppId(context.getAppId());
        }

        interstitial.loadRequest(request);

        return Utils.asBoolean(true);
    }
}

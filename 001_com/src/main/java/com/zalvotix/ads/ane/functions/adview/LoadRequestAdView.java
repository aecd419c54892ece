/*
 * Loads an ad into a registered AdView using a Request object. Both are looked up in ObjectHolder
 * by the ids in the first two arguments.
 */
package com.zalvotix.ads.ane.functions.adview;

import com.adobe.fre.FREObject;
import com.zalvotix.ads.AdManager;
import com.zalvotix.ads.AdView;
import com.zalvotix.ads.Request;
import com.zalvotix.ads.ane.AneFunction;
import com.zalvotix.ads.ane.NativeContext;
import com.zalvotix.ads.ane.ObjectHolder;
import com.zalvotix.ads.ane.Utils;

public class LoadRequestAdView extends AneFunction {

    @Override
    protected FREObject performCall(NativeContext context, FREObject[] args) throws Exception {

        AdView adView = ObjectHolder.getInstance().get(args[0].getAsInt(), AdView.class);
        Request request = ObjectHolder.getInstance().get(args[1].getAsInt(), Request.class);

        // When neither AdManager nor the request carries an app id, the id saved on the context by
        // Initialize is copied into the request. An empty but non-null id counts as present here
        // and is left as is.
        if (AdManager.getInstance().getAppId() == null && request.getAppId() == null) {
            request.setAppId(context.getAppId());
        }

        adView.loadRequest(request);

        return Utils.asBoolean(true);
    }
}

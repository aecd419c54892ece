/*
 * Sets the app id of the request registered under the id in the first argument to the string in
 * the second, and returns true.
 */
package com.zalvotix.ads.ane.functions.request;

import com.adobe.fre.FREObject;
import com.zalvotix.ads.Request;
import com.zalvotix.ads.ane.AneFunction;
import com.zalvotix.ads.ane.NativeContext;
import com.zalvotix.ads.ane.ObjectHolder;
import com.zalvotix.ads.ane.Utils;

public class SetAppId extends AneFunction {
    @Override
    protected FREObject performCall(NativeContext context, FREObject[] args)
            throws Exception {
        Request request = ObjectHolder.getInstance().get(args[0].getAsInt(),
                Request.class);
        // Once this id is set, LoadRequestInterstitial no longer copies the context's app id into
        // this request.
        request.setAppId(args[1].getAsString());

        return Utils.asBoolean(true);
    }
}

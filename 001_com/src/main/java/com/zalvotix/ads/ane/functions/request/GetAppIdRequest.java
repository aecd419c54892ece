/*
 * Returns the app id of the request registered under the id in the first argument.
 */
package com.zalvotix.ads.ane.functions.request;

import com.adobe.fre.FREObject;
import com.zalvotix.ads.Request;
import com.zalvotix.ads.ane.AneFunction;
import com.zalvotix.ads.ane.NativeContext;
import com.zalvotix.ads.ane.ObjectHolder;
import com.zalvotix.ads.ane.Utils;

public class GetAppIdRequest extends AneFunction {
	protected FREObject performCall(NativeContext context, FREObject[] args)
			throws Exception {

		Request request = ObjectHolder.getInstance().get(args[0].getAsInt(),
				Request.class);

        // The value may be an id set by SetAppId or one copied from the context by
        // LoadRequestInterstitial.
        return Utils.asString(request.getAppId());
	}

    @Override
    protected FREObject getFailObject() {
        return null;
    }
}

/*
 * Creates an empty Request, stores it in the ObjectHolder, and returns its id, which the request
 * functions and LoadRequestInterstitial take as an argument.
 */
package com.zalvotix.ads.ane.functions.request;

import com.adobe.fre.FREObject;
import com.zalvotix.ads.Request;
import com.zalvotix.ads.ane.AneFunction;
import com.zalvotix.ads.ane.NativeContext;
import com.zalvotix.ads.ane.ObjectHolder;
import com.zalvotix.ads.ane.Utils;

public class CreateRequest extends AneFunction {
	protected FREObject performCall(NativeContext context, FREObject[] args)
            throws Exception {
        Request request = new Request();
        return Utils.asInteger(ObjectHolder.getInstance().insert(request));
    }

    @Override
    protected FREObject getFailObject() {
        // A failed creation reports -1 in place of an id.
        return Utils.asInteger(-1);
    }
}

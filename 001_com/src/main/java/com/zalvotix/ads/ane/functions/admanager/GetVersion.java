/*
 * Returns the version string from the static AdManager.getVersion, wrapped as an FREObject.
 * getFailObject supplies null as the fallback result.
 */
package com.zalvotix.ads.ane.functions.admanager;

import com.adobe.fre.FREObject;
import com.zalvotix.ads.AdManager;
import com.zalvotix.ads.ane.AneFunction;
import com.zalvotix.ads.ane.NativeContext;
import com.zalvotix.ads.ane.Utils;

public class GetVersion extends AneFunction {

    @Override
    protected FREObject performCall(NativeContext freContext, FREObject[] args) throws Exception {

        return Utils.asString(AdManager.getVersion());
    }

    @Override
    protected FREObject getFailObject() {
        return null;
    }
}

/*
 * Reports the AdManager singleton's current log level as its enum constant name. SetLogLevel and
 * Initialize pass this same string form to LogLevel.valueOf.
 */
package com.zalvotix.ads.ane.functions.admanager;

import com.adobe.fre.FREObject;
import com.zalvotix.ads.AdManager;
import com.zalvotix.ads.ane.AneFunction;
import com.zalvotix.ads.ane.NativeContext;
import com.zalvotix.ads.ane.Utils;

public class GetLogLevel extends AneFunction {

    @Override
    protected FREObject performCall(NativeContext freContext, FREObject[] args) throws Exception {

        return Utils.asString(AdManager.getInstance().getLogLevel().name());
    }

    @Override
    protected FREObject getFailObject() {
        return null;
    }
}

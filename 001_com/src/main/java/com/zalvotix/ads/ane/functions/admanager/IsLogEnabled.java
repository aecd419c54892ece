/*
 * Returns the AdManager singleton's log-enabled flag as a Boolean. This is the value set by
 * SetLogEnabled or by the second argument of Initialize.
 */
package com.zalvotix.ads.ane.functions.admanager;

import com.adobe.fre.FREObject;
import com.zalvotix.ads.AdManager;
import com.zalvotix.ads.ane.AneFunction;
import com.zalvotix.ads.ane.NativeContext;
import com.zalvotix.ads.ane.Utils;

public class IsLogEnabled extends AneFunction {

    @Override
    protected FREObject performCall(NativeContext context, FREObject[] args) throws Exception {

        return Utils.asBoolean(AdManager.getInstance().isLogEnabled());
    }
}

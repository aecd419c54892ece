/*
 * Reports whether the AdManager singleton has been initialized, as an ActionScript Boolean. Among
 * these functions, only Initialize calls AdManager.initialize.
 */
package com.zalvotix.ads.ane.functions.admanager;

import com.adobe.fre.FREObject;
import com.zalvotix.ads.AdManager;
import com.zalvotix.ads.ane.AneFunction;
import com.zalvotix.ads.ane.NativeContext;
import com.zalvotix.ads.ane.Utils;

public class IsInitialized extends AneFunction {

    @Override
    protected FREObject performCall(NativeContext context, FREObject[] args) throws Exception {

        return Utils.asBoolean(AdManager.getInstance().isInitialized());
    }
}

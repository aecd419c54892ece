/*
 * Turns AdManager logging on or off from the single Boolean argument and returns true. The value
 * can be read back with IsLogEnabled.
 */
package com.zalvotix.ads.ane.functions.admanager;

import com.adobe.fre.FREObject;
import com.zalvotix.ads.AdManager;
import com.zalvotix.ads.ane.AneFunction;
import com.zalvotix.ads.ane.NativeContext;
import com.zalvotix.ads.ane.Utils;

public class SetLogEnabled extends AneFunction {

    @Override
    protected FREObject performCall(NativeContext context, FREObject[] args) throws Exception {

        AdManager.getInstance().setLogEnabled(args[0].getAsBool());

        return Utils.asBoolean(true);
    }
}

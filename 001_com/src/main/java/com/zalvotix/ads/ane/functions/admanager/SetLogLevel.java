/*
 * Sets the AdManager log level from a string argument and returns true. The string must exactly
 * match a LogLevel constant name, because Enum.valueOf is case-sensitive and throws for an unknown
 * name.
 */
package com.zalvotix.ads.ane.functions.admanager;

import com.adobe.fre.FREObject;
import com.zalvotix.ads.AdManager;
import com.zalvotix.ads.LogLevel;
import com.zalvotix.ads.ane.AneFunction;
import com.zalvotix.ads.ane.NativeContext;
import com.zalvotix.ads.ane.Utils;

public class SetLogLevel extends AneFunction {

    @Override
    protected FREObject performCall(NativeContext context, FREObject[] args) throws Exception {

        AdManager.getInstance().setLogLevel(LogLevel.valueOf(args[0].getAsString()));

        return Utils.asBoolean(true);
    }
}

/*
 * Initializes the AdManager singleton with the context's activity, then stores the app id on the
 * context and applies the logging settings. The arguments are the app id string, the log-enabled
 * flag and the log level name, in that order.
 */
package com.zalvotix.ads.ane.functions.admanager;

import com.adobe.fre.FREObject;
import com.zalvotix.ads.AdManager;
import com.zalvotix.ads.LogLevel;
import com.zalvotix.ads.ane.AneFunction;
import com.zalvotix.ads.ane.NativeContext;
import com.zalvotix.ads.ane.Utils;

public class Initialize extends AneFunction {

    @Override
    protected FREObject performCall(NativeContext context, FREObject[] args) throws Exception {

        AdManager.getInstance().initialize(context.getActivity());

        context.setAppId(args[0].getAsString());

        AdManager.getInstance().setLogEnabled(args[1].getAsBool());

        // LogLevel.valueOf throws for a name that matches no constant, and by then the earlier
        // settings have already been applied.
        AdManager.getInstance().setLogLevel(LogLevel.valueOf(args[2].getAsString()));

        return Utils.asBoolean(true);
    }
}

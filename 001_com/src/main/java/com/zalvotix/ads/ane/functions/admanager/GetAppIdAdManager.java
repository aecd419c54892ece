/*
 * Returns the app id to ActionScript. It prefers the id held by the AdManager singleton and falls
 * back to the id that Initialize stored on the context. It returns null when both are empty.
 */
package com.zalvotix.ads.ane.functions.admanager;

import android.text.TextUtils;

import com.adobe.fre.FREObject;
import com.zalvotix.ads.AdManager;
import com.zalvotix.ads.ane.AneFunction;
import com.zalvotix.ads.ane.NativeContext;
import com.zalvotix.ads.ane.Utils;

public class GetAppIdAdManager extends AneFunction {

    @Override
    protected FREObject performCall(NativeContext context, FREObject[] args) throws Exception {

        // TextUtils.isEmpty treats null and "" alike, so an empty manager id falls through to the
        // context id.
        if (!TextUtils.isEmpty(AdManager.getInstance().getAppId())) {
            return Utils.asString(AdManager.getInstance().getAppId());
        }

        if (!TextUtils.isEmpty(context.getAppId())) {
            return Utils.asString(context.getAppId());
        }

        return null;
    }

    @Override
    protected FREObject getFailObject() {
        return null;
    }
}

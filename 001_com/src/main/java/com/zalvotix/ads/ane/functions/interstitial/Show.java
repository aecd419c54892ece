/*
 * Shows the interstitial registered under the id in the first argument.
 */
package com.zalvotix.ads.ane.functions.interstitial;

import com.adobe.fre.FREObject;
import com.zalvotix.ads.Interstitial;
import com.zalvotix.ads.ane.AneFunction;
import com.zalvotix.ads.ane.NativeContext;
import com.zalvotix.ads.ane.ObjectHolder;
import com.zalvotix.ads.ane.Utils;

public class Show extends AneFunction {
    protected FREObject performCall(NativeContext context, FREObject[] args)
            throws Exception {
        Interstitial interstitial = ObjectHolder.getInstance().get(
                args[0].getAsInt(), Interstitial.class);
		// The context supplies the activity the interstitial is shown from; true is returned once
		// showFromActivity returns without throwing.
		interstitial.showFromActivity(context.getActivity());

        return Utils.asBoolean(true);
    }
}

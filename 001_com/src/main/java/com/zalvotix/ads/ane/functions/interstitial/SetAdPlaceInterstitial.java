/*
 * Sets the ad place of the interstitial registered under the id in the first argument to the
 * string in the second, then returns true; GetAdPlaceInterstitial reads it back.
 */
package com.zalvotix.ads.ane.functions.interstitial;

import com.adobe.fre.FREObject;
import com.zalvotix.ads.Interstitial;
import com.zalvotix.ads.ane.AneFunction;
import com.zalvotix.ads.ane.NativeContext;
import com.zalvotix.ads.ane.ObjectHolder;
import com.zalvotix.ads.ane.Utils;

public class SetAdPlaceInterstitial extends AneFunction {
	protected FREObject performCall(NativeContext context, FREObject[] args)
			throws Exception {
		ObjectHolder
				.getInstance()
				.get(args[0].getAsInt(), Interstitial.class)
				.setAdPlace(args[1].getAsString());

        return Utils.asBoolean(true);
	}
}

/*
 * Builds an Interstitial of the ad type named by the first argument, registers it in the shared
 * ObjectHolder, and returns the integer id that the other interstitial functions use to find it. A
 * listener attached here turns each interstitial callback into a context event tagged with that
 * id, so the caller can tell which interstitial fired.
 */
package com.zalvotix.ads.ane.functions.interstitial;

import com.adobe.fre.FREObject;
import com.zalvotix.ads.AdType;
import com.zalvotix.ads.Interstitial;
import com.zalvotix.ads.InterstitialListener;
import com.zalvotix.ads.ane.AneFunction;
import com.zalvotix.ads.ane.NativeContext;
import com.zalvotix.ads.ane.ObjectHolder;
import com.zalvotix.ads.ane.Utils;

import java.net.URL;
import java.util.HashMap;

public class CreateInterstitial extends AneFunction {
	protected FREObject performCall(final NativeContext context, FREObject[] args)
            throws Exception {
        // The string must match an AdType constant name exactly; otherwise valueOf throws before
        // anything is registered.
        AdType adType = AdType.valueOf(args[0].getAsString());
        Interstitial interstitial = new Interstitial(adType);
        // The listener below captures this id, so the id must be obtained before the listener is
        // attached.
        final int id = ObjectHolder.getInstance().insert(interstitial);
        interstitial.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialWillReturnToApplication(Interstitial i) {
                context.dispatch(id, "willReturnToApplication");
            }

            @Override
            public void onInterstitialWillLeaveApplicationWithUrl(
                    Interstitial i, URL url) {
                HashMap<String, Object> args = new HashMap<String, Object>();
                // A null URL or error becomes an empty string, so the dispatched map always
                // carries its key.
                args.put("url", url != null ? url.toString() : "");
                context.dispatch(id, "willLeaveWithUrl", args);
            }

            @Override
            public void onInterstitialSkipAd(Interstitial i) {
                context.dispatch(id, "skipAd");
            }

            @Override
            public void onInterstitialShowAd(Interstitial i) {
                context.dispatch(id, "showAd");
            }

            @Override
            public void onInterstitialReceiveAd(Interstitial i) {
                context.dispatch(id, "receiveAd");
            }

            @Override
            public void onInterstitialFailWithError(Interstitial interstitial,
                                                    com.zalvotix.ads.Error error) {
                HashMap<String, Object> args = new HashMap<String, Object>();
                args.put("error", error != null ? error.toString() : "");
                context.dispatch(id, "failWithError", args);
            }

            @Override
            public void onInterstitialDidFinishAd(Interstitial i) {
                context.dispatch(id, "finishAd");
            }
        });

        return Utils.asInteger(id);
    }

    @Override
    protected FREObject getFailObject() {
        // A failed creation reports -1 in place of an id.
        return Utils.asInteger(-1);
    }
}

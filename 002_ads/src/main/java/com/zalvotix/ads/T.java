package com.zalvotix.ads;

// Public entry points for setting the ad unit id
public final class T {

	/**
	 * Sets the id on the given object; nothing else happens here.
	 */
	public static void a(final Interstitial interstitial, final String adunitId) {
		interstitial.setAdUnitId(adunitId);
	}

	public static void b(final AdView adView, final String adunitId) {
		adView.setAdUnitId(adunitId);
	}
}

package com.zalvotix.ads;

import java.net.URL;

/**
 * The listener interface for receiving interstitial events. The class that is
 * interested in processing a interstitial event implements this interface, and
 * the object created with that class is registered with a component using the
 * component's interstitial method. When the interstitial event occurs, that
 * object's appropriate method is invoked.
 * 
 */
public interface InterstitialListener {

	/**
	 * On ad received.
	 * 
	 * @param interstitial
	 *            the interstitial
	 */
	void onInterstitialReceiveAd(Interstitial interstitial);

	/**
	 * On error.
	 * 
	 * @param interstitial
	 *            the interstitial
	 * @param error
	 *            the error
	 */
	void onInterstitialFailWithError(Interstitial interstitial, Error error);

	/**
	 * On ad presented.
	 * 
	 * @param interstitial
	 *            the interstitial
	 */
	void onInterstitialShowAd(Interstitial interstitial);

	/**
	 * On dismiss presentation.
	 * 
	 * @param interstitial
	 *            the interstitial
	 */
	void onInterstitialDidFinishAd(Interstitial interstitial);

	/**
	 * On skip.
	 * 
	 * @param interstitial
	 *            the interstitial
	 */
	void onInterstitialSkipAd(Interstitial interstitial);

	/**
	 * On will return to application.
	 * 
	 * @param interstitial
	 *            the interstitial
	 */
	void onInterstitialWillReturnToApplication(Interstitial interstitial);

	/**
	 * On interstitial will leave application with url.
	 * 
	 * @param interstitial
	 *            the interstitial
	 * @param url
	 *            the url
	 */
	void onInterstitialWillLeaveApplicationWithUrl(Interstitial interstitial, URL url);

}

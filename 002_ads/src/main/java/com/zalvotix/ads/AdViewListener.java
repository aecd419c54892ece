package com.zalvotix.ads;

import java.net.URL;

/**
 * Delegate for receiving notifications from AdView
 */
public interface AdViewListener {
    /**
     * Called when banner was successfully loaded
     * @param adView the adview that received the banner
     */
    public void onAdViewReceiveAd (AdView adView);

    /**
     * Called when banner loading was unsuccessful for some reason
     * @param adView the adview that received the banner
     * @param error describes an error occured while loading banner
     */
    public void onAdViewFailWithError (AdView adView, Error error);

    /**
     * Called when the adview will leave the application as a result of a user tapping on the Ad.
     * @param adView the adview that received the banner
     * @param url url that will be opened after
     */
    public void onAdViewWillLeaveApplicationWithUrl (AdView adView, URL url);

    /**
     * Called when the adview will return the application after displaying a action banner.
     * @param adView the adview that received the banner
     */
    public void onAdViewWillReturnToApplication(AdView adView);

    /**
     * Called when the banner is shown.
     * @param adView the adview that received the banner
     */
    public void onAdViewShowAd(AdView adView);

    /**
     * Called when the banner is removed.
     * @param adView the adview that received the banner
     */
    public void onAdViewDidFinishAd(AdView adView);

    /**
     * Called when user presses skip button on video banner.
     * @param adView the adview that received the banner
     */
    public void onAdViewSkipAd (AdView adView);
}

/*
 * Every touch passes through onTouchEvent. While the view is tied to an AdView and its parent is a
 * WebViewBannerImplementation that intercepts, every event is consumed, and only ACTION_UP counts
 * as a click. That click goes first to the banner and to the AdView only if the banner declines
 * it; in every other case the WebView handles the touch as usual.
 */
package com.zalvotix.ads;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * The banners' WebView. While its banner intercepts touches, a tap goes to the banner's onClick(),
 * or else to the AdView's, instead of the page.
 */
class InterceptClickWebView extends WebView {
    private AdView adView;

    InterceptClickWebView(Context context) {
        super(context);
        // JavaScript is turned on for every instance when it is made.
        getSettings().setJavaScriptEnabled(true);
    }

    /** null detaches the view from its AdView: the page then gets every touch. */
    void setAdView(AdView adView) {
        this.adView = adView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adView != null && getParent() instanceof WebViewBannerImplementation) {
            WebViewBannerImplementation banner = (WebViewBannerImplementation) getParent();
            if (banner.willInterceptTouch()) {
                if (event.getAction() == MotionEvent.ACTION_UP && !banner.onClick()) {
                    adView.onClick();
                }
                // Down and move events are consumed too, so the page sees no part of the gesture,
                // scrolling included.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}

/*
 * Shows an ad banner inside a WebView, either a private one created here or one borrowed from a
 * shared instance chosen by the ad view's sharedWebViewId. The ad's script calls back through the
 * WebViewAdvClientApi bridge, and the page's navigations go through WebViewBannerWebViewClient;
 * both post their work onto the main-thread handler and reach the banner through weak references.
 * "Old version" requests must call setConfig within about ten seconds, or OldBannerTimeoutRunnable
 * reports NO_FILL. Pause, resume and destroy blank, reload or release the WebView, but only when
 * this banner owns it; a shared WebView is left in place.
 */
package com.zalvotix.ads;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

class WebViewBannerImplementation extends BannerViewImplementation {
    
    /**
     * Bound to the main looper; JavascriptInterface methods run off the UI thread, so every bridge
     * callback that touches views or the controller is posted here first.
     */
    private Handler mainLoopHandler;
    /**
     * Non-null only when the ad view names a shared web view; onResume, onPause and onDestroy test
     * it to decide whether this banner owns the WebView and may blank, reload or destroy it.
     */
    private ReferencesCounter<SharedWebView> sharedWebView;
    /**
     * Filled by the script's setConfig call or from the shared view's stored config; while
     * non-null, clicks go through bannerWithBannerConfigClicked instead of the plain click URL.
     */
    private BannerConfig bannerConfig;
    private InterceptClickWebView webView;
    /**
     * Makes the first onPageFinished the only one that can show the content; setConfig also sets
     * it for old-version banners, so a later page finish won't show them a second time.
     */
    private boolean finishedFirstTime = false;
    /**
     * Created only for a private WebView; in shared mode it stays null, so onPageFinished never
     * shows content and displayAdContent shows it directly instead.
     */
    private WebViewAdvClientApi webViewAdvClientApi;
    private OldBannerTimeoutRunnable timeoutRunnable;
    private final static String UNDEFINED = "undefined"; // JS может передать строку "undefined" в качестве аргумента
    
    /**
     * Bridge object exposed to the ad's JavaScript; it holds the banner weakly so that a WebView
     * that lives on, such as a shared one, does not keep a finished banner in memory.
     */
    private static class WebViewAdvClientApi extends SharedWebView.AdvClientApiListener {
        private WeakReference<WebViewBannerImplementation> bannerRef;
        /**
         * Written by waitUntilLoaded on the JavaScript thread and read on the main thread, hence
         * volatile.
         */
        private volatile boolean waitUntilLoaded;
        
        public WebViewAdvClientApi(WebViewBannerImplementation banner) {
            bannerRef = new WeakReference<WebViewBannerImplementation>(banner);
        }

        /**
         * Sends the close statistics with the script's close code, then asks the controller to
         * close the banner with auto set to false.
         */
        @Override
        @JavascriptInterface
        public void showEnd(final int closeCode) {
            AdLog.i("AdvClientAPI - showEnd");
            AdLog.i("Banner closed by JS with code " + closeCode);
            if (bannerRef.get() != null) {
                bannerRef.get().mainLoopHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bannerRef.get() != null) {
                            WebViewBannerImplementation banner = bannerRef.get();
                            banner.trackCloseOldBanner(closeCode);
                            if (banner.getAdController() != null) {
                                banner.getAdController().closeBanner(false);
                            }
                        }
                    }
                });
            }
        }
        
        /**
         * Accepts only strings that start with "{"; other non-empty strings are logged and
         * ignored, and parse errors are caught and logged.
         */
        @Override
        @JavascriptInterface
        public void setConfig(final String config) {
            AdLog.i("AdvClientAPI - setConfig");
            if (bannerRef.get() != null) {
                bannerRef.get().mainLoopHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AdLog.v("setConfig: " + config);
                            if (!TextUtils.isEmpty(config)) {
                                if (config.startsWith("{")) {
                                    if (bannerRef.get() != null) {
                                        WebViewBannerImplementation banner = bannerRef.get();
                                        // A config arriving means the script answered, so the
                                        // ten-second no-fill timer is cancelled before the config
                                        // is stored.
                                        banner.removeTimeoutCallback();
                                        banner.bannerConfig = new BannerConfig(new JSONObject(config));
                                        if (banner.getRequest().isOldVersion()) {
                                            banner.finishedFirstTime = true; 
                                            banner.getAdController().showContentAfterGoodMeasure();
                                        }
                                    }
                                } else {
                                    AdLog.w("setConfig called with string instead of JSON '" + config + "'");
                                }
                            }
                        } catch (Exception e) {
                            AdLog.e("Failed to parse banner parameters", e);
                        }
                    }
                });
            }
        }
        
        /**
         * Shows the content only if the script asked earlier, through waitUntilLoaded, to delay
         * the show; the flag is cleared either way, so a second call does nothing.
         */
        @Override
        @JavascriptInterface
        public void bannerLoaded() {
            AdLog.i("AdvClientAPI - bannerLoaded");
            if (bannerRef.get() != null) {
                bannerRef.get().mainLoopHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (waitUntilLoaded) {
                            if (bannerRef.get() != null) {
                                // Tells the ad script it is now visible before the controller
                                // shows the content.
                                bannerRef.get().webView.loadUrl("javascript:AdvClientAPI.setViewable(true);");
                                bannerRef.get().getAdController().showContentAfterGoodMeasure();
                            }
                        }
                        waitUntilLoaded = false;
                    }
                });
            }
        }
        
        @Override
        @JavascriptInterface
        public void waitUntilLoaded() {
            AdLog.i("AdvClientAPI - waitUntilLoaded");
            waitUntilLoaded = true;
        }
        
        /**
         * Records the click on the request and reads its click URL before closing the banner; then
         * it opens that URL with the template parameters applied, or logs an error if there is
         * none.
         */
        @Override
        @JavascriptInterface
        public void click(final String templateParams) {
            AdLog.i("AdvClientAPI - click");
            AdLog.i("click " + templateParams);
            if (bannerRef.get() != null) {
                bannerRef.get().mainLoopHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bannerRef.get() != null) {
                            WebViewBannerImplementation banner = bannerRef.get();
                            banner.getRequest().click();
                            String clickUrl = banner.getRequest().getClickUrl();
                            banner.closeBanner(false);
                            if (!TextUtils.isEmpty(clickUrl)) {
                                banner.getAdController().openActivityUrl(AdvClientApi.formatUrlWithTemplateParameters(clickUrl, banner.getRequest().getImpressionTimestamp(), templateParams));
                            } else {
                                AdLog.e("Banner click url is empty");
                            }
                        }
                    }
                });
            }
        }
        
        /**
         * Calls finishBanner on the controller, not closeBanner, and sends no close statistics.
         */
        @Override
        @JavascriptInterface
        public void close(final String templateParams) {
            AdLog.i("AdvClientAPI - close");
            AdLog.i("close " + templateParams);
            if (bannerRef.get() != null) {
                bannerRef.get().mainLoopHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bannerRef.get() != null) {
                            bannerRef.get().getAdController().finishBanner();
                        }
                    }
                });
            }
        }
        
        @Override
        @JavascriptInterface
        public void open(final String url, final String templateParams) {
            AdLog.i("AdvClientAPI - open");
            AdLog.i("open url " + url + " params " + templateParams);
            // Checked on the calling thread: an empty value or the literal "undefined" that
            // JavaScript passes for a missing argument is rejected before anything is posted.
            if (TextUtils.isEmpty(url) || UNDEFINED.equals(url)) {
                AdLog.e("No url for open action");
            } else {
                if (bannerRef.get() != null) {
                    bannerRef.get().mainLoopHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bannerRef.get() != null) {
                                WebViewBannerImplementation banner = bannerRef.get();
                                banner.closeBanner(false);
                                banner.getAdController().openActivityUrl(AdvClientApi.formatUrlWithTemplateParameters(url, bannerRef.get().getRequest().getImpressionTimestamp(), templateParams));
                            }
                        }
                    });
                }
            }
        }
        
        /**
         * The event is either a full URL, tracked directly, or the name of an event whose URL list
         * is looked up among the request's tracking events.
         */
        @Override
        @JavascriptInterface
        public void track(final String event, final String templateParams) {
            AdLog.i("AdvClientAPI - track");
            AdLog.i("track event " + event + " params " + templateParams);
            if (TextUtils.isEmpty(event) || UNDEFINED.equals(event)) {
                AdLog.e("No event / url in track action");
            } else {
                if (bannerRef.get() != null) {
                    bannerRef.get().mainLoopHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bannerRef.get() != null) {
                                WebViewBannerImplementation banner = bannerRef.get();
                                if (URLUtil.isValidUrl(event)) {
                                    TrackingManager.getInstance().track(AdvClientApi.formatUrlWithTemplateParameters(event, bannerRef.get().getRequest().getImpressionTimestamp(), templateParams));
                                } else {
                                    HashMap<String, ArrayList<String>> trackingEvents = banner.getRequest().getTrackingEvents();
                                    // Example: for event "start" mapped to two URLs, both are
                                    // tracked with the template parameters applied and the loop
                                    // returns; the error below is logged only when no key matches
                                    // or the matching list is null.
                                    for (String trackingEvent: trackingEvents.keySet()) {
                                        if (event.equals(trackingEvent) && trackingEvents.get(trackingEvent) != null) {
                                            for (String trackingUrl: trackingEvents.get(trackingEvent)) {
                                                TrackingManager.getInstance().track(AdvClientApi.formatUrlWithTemplateParameters(trackingUrl, banner.getRequest().getImpressionTimestamp(), templateParams));
                                            }
                                            return;
                                        }
                                    }
                                    AdLog.e("No tracking urls found for event '" + event + "'");
                                }
                            }
                        }
                    });
                }
            }
        }

    }
    
    
    /**
     * Handles page lifecycle and navigation for the banner's WebView, turning special URLs into
     * controller actions.
     */
    private static class WebViewBannerWebViewClient extends WebViewClient {
        private WeakReference<WebViewBannerImplementation> bannerRef;
        
        public WebViewBannerWebViewClient(WebViewBannerImplementation banner) {
            bannerRef = new WeakReference<WebViewBannerImplementation>(banner);
        }

        /**
         * Only new-version banners are shown here; old-version ones wait for setConfig, and those
         * that called waitUntilLoaded wait for bannerLoaded.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            if (bannerRef.get() != null) {
                WebViewBannerImplementation banner = bannerRef.get();
                if (!banner.finishedFirstTime) {
                    banner.finishedFirstTime = true;
                    if (!banner.getRequest().isOldVersion() && (banner.webViewAdvClientApi != null && !banner.webViewAdvClientApi.waitUntilLoaded)) {
                        // баннеры, вызвавшие waitUntilLoaded, показываются из bannerLoaded
                        banner.getAdController().showContentAfterGoodMeasure();
                    }
                }
            }
        }
        
        /**
         * Cancels the timeout before reporting failure, so the timer won't later report NO_FILL
         * for the same request.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            AdLog.w(description);
            if (bannerRef.get() != null) {
                bannerRef.get().removeTimeoutCallback();
                bannerRef.get().getAdController().failedToShowContent(bannerRef.get().getRequest());
            }
        }
        
        /**
         * Three kinds of URL are handled here and return true: ones containing "click.cgi", the
         * open action and the hideBanner action. Any other URL, and any URL once the banner has
         * been collected, goes to the default handling.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AdLog.v("Loading url " + url);
            if (bannerRef.get() != null) {
                WebViewBannerImplementation banner = bannerRef.get();
                if (url.contains("click.cgi")) {
                    // With a banner config the click follows the config's rules; without one the
                    // clicked URL is opened and the banner is finished.
                    if (bannerRef.get().bannerConfig != null) {
                        bannerRef.get().bannerWithBannerConfigClicked();
                    } else {
                        banner.getAdController().openActivityUrl(url);
                        banner.getAdController().finishBanner();
                    }
                    return true;
                } else {
                    if (url.contains("js-call://action/open/")) {
                        Uri uri = Uri.parse(url);
                        String goToUrl = uri.getQueryParameter("url");
                        if (!TextUtils.isEmpty(goToUrl)) {
                            if (!URLUtil.isNetworkUrl(goToUrl)) {
                                goToUrl = "http://" + goToUrl;
                            }
                            banner.getAdController().openActivityUrl(goToUrl);
                        } else {
                            banner.getAdController().setErrorState(Error.SERVER_ERROR);
                            AdLog.w("Failed to open click url " + url);
                        }
                        return true;
                    } else {
                        if (url.contains("js-call://action/hideBanner")) {
                            banner.closeBanner(false);
                            return true;
                        }
                    }
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    };
    
    /**
     * No-fill timer for old-version banners: each run counts one tick and, unless stopped, posts
     * itself again one second later. The tenth run comes about ten seconds after the first post
     * and sets NO_FILL without posting again.
     */
    private static class OldBannerTimeoutRunnable implements Runnable {
        private int ticker;
        /**
         * Set by removeTimeoutCallback, so a run that is already going does not post itself again
         * after being cancelled.
         */
        private boolean stop;
        private WeakReference<WebViewBannerImplementation> bannerRef;
        
        public OldBannerTimeoutRunnable(WebViewBannerImplementation banner) {
            AdLog.i("OldBannerTimeoutRunnable()");
            bannerRef = new WeakReference<WebViewBannerImplementation>(banner);
        }

        @Override
        public void run() {
            ticker++;
            if (ticker == 10) {
                if (bannerRef.get() != null) {
                    // за 10 секунд JS баннера так и не ответил
                    bannerRef.get().getAdController().setErrorState(Error.NO_FILL);
                }
            } else {
                if (!stop) {
                    if (bannerRef.get() != null) {
                        bannerRef.get().mainLoopHandler.postDelayed(this, 1000);
                    }
                }
            }
        }
        
    }
    
    
    /**
     * The shared branch registers a new bridge with the shared instance, takes its WebView and
     * restores any config left there. The private branch creates a WebView and exposes the bridge
     * as "AdvClientAPIProxy", the name the injected proxy script is given.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressLint("SetJavaScriptEnabled")
    public WebViewBannerImplementation(Context context, AdView adView) {
        super(context, adView);
        this.mainLoopHandler = new Handler(Looper.getMainLooper());
        if (adView.sharedWebViewId != null) {
            sharedWebView = new ReferencesCounter<SharedWebView>(SharedWebView.getInstance(adView.sharedWebViewId));
            sharedWebView.get().addAdvClientApiListener(new WebViewAdvClientApi(this));
            webView = sharedWebView.get().getWebView(getContext());
            String oldBannerConfig = sharedWebView.get().getOldBannerConfig();
            if (!TextUtils.isEmpty(oldBannerConfig)) {
                try {
                    bannerConfig = new BannerConfig(new JSONObject(oldBannerConfig));
                } catch (Exception e) {
                    AdLog.e("Failed to load banner config from shared web view", e);
                }
            }
        } else {
            webView = new InterceptClickWebView(getContext());
            webViewAdvClientApi = new WebViewAdvClientApi(this);
            webView.addJavascriptInterface(webViewAdvClientApi, "AdvClientAPIProxy");
        }
        
        webView.setAdView(adView);
        webView.setWebViewClient(new WebViewBannerWebViewClient(this));
        
        // Pins the WebView to all four edges so it fills this container.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        
        // A view can have only one parent, and a shared WebView may still sit in an earlier
        // banner, so it is detached first; without this addView would throw.
        if (webView.getParent() != null) {
            ((ViewGroup) (webView.getParent())).removeView(webView); // webView может быть ещё прикреплён к прежнему родителю
        }
        addView(webView, params);
    }

    @Override
    protected void displayAdContent(Request request, AdController controller) {
        super.displayAdContent(request, controller);
        // For banners that are not fullscreen, ACTION_MOVE events are reported as consumed and
        // never reach the WebView, so the ad cannot be scrolled or dragged; taps still pass
        // through.
        if (getAdController().getAdType() != AdType.BANNER_FULLSCREEN) {
            webView.setOnTouchListener(new OnTouchListener() {
                
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return event.getAction() == MotionEvent.ACTION_MOVE;
                }
            });
        }
        
        if (getAdView().sharedWebViewId == null) {
            // Loads the ad markup with the proxy script injected and the ad URL as base URL, so
            // relative links resolve against it.
            String html = AdvClientApi.injectJavascriptProxy(request.getAdContent());
            webView.loadDataWithBaseURL(request.getAdUrl(), html, "text/html", "UTF-8", null);
            if (request.isOldVersion()) {
                // Old-version ad scripts call the bridge under the name "AdvClientAPI", so for
                // them it is exposed under that name as well.
                webView.addJavascriptInterface(webViewAdvClientApi, "AdvClientAPI");
            }
            // Calls iv_initStat only if the page defines it, so pages without it raise no script
            // error.
            webView.loadUrl("javascript:(function(){if (window.iv_initStat){iv_initStat();}}());");
            if (request.isOldVersion()) {
                removeTimeoutCallback();
                timeoutRunnable = new OldBannerTimeoutRunnable(this);
                mainLoopHandler.postDelayed(timeoutRunnable, 1000);
            }
        } else {
            webView.loadUrl("javascript:(function(){if (window.iv_initStat){iv_initStat();}}());");
            getAdController().showContent();
            getRequest().impression();
            contentIsShowing();
        }
    }

    /**
     * Returns true when the click was handled through the banner config and false when the caller
     * must handle it.
     */
    @Override
    boolean onClick() {
        if (bannerConfig != null) {
            bannerWithBannerConfigClicked();
            return true;
        }
        return false;
    }
    
    /**
     * True if a banner config exists, the request does not ask to intercept touches, or the
     * request has a click URL.
     */
    public boolean willInterceptTouch() {
        return (bannerConfig != null) || (!getRequest().isInterceptTouches()) || !TextUtils.isEmpty(getRequest().getClickUrl());
    }

    /**
     * Stops loading and clears the cache, including disk files; the timer is cancelled first so it
     * cannot report on content that has been cleared.
     */
    @Override
    protected void clearAdContent() {
        removeTimeoutCallback();
        if (webView != null) {
            webView.stopLoading();
            webView.clearCache(true);
        }
    }
    
    @Override
    @SuppressLint("NewApi")
    protected void onResume() {
        super.onResume();
        // Reattaches the ad view that onPause detached.
        webView.setAdView(getAdView());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
            webView.onResume();
        }
        // onPause blanked a private WebView, so after a real pause the ad is loaded again and, for
        // old versions, the ten-second timer starts over.
        if (getAdView().isPaused()) {
            if (sharedWebView == null) {
                String html = AdvClientApi.injectJavascriptProxy(getRequest().getAdContent());
                webView.loadDataWithBaseURL(getRequest().getAdUrl(), html, "text/html", "UTF-8", null);
                webView.loadUrl("javascript:(function(){if (window.iv_initStat){iv_initStat();}}());");
            }
            if (getRequest().isOldVersion()) {
                removeTimeoutCallback();
                timeoutRunnable = new OldBannerTimeoutRunnable(this);
                mainLoopHandler.postDelayed(timeoutRunnable, 1000);
            }
        }
    }

    /**
     * Cancels the timer, detaches the ad view and, for a private WebView only, replaces the page
     * with an empty document so the ad stops running while paused.
     */
    @Override
    @SuppressLint("NewApi")
    protected void onPause() {
        super.onPause();
        removeTimeoutCallback();
        webView.setAdView(null);
        if (sharedWebView == null) {
            webView.loadData("<html><head></head><body></body></html>", "text/html", "UTF-8");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
            webView.onPause();
        }
    }
    
    /**
     * Clears the clients so late callbacks can't reach this banner; only a private WebView is
     * destroyed, because a shared one still belongs to its shared instance.
     */
    @Override
    void onDestroy() {
        super.onDestroy();
        removeTimeoutCallback();
        webView.setAdView(null);
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        if (sharedWebView == null) {
            webView.destroy();
        }
        sharedWebView = null;
    }
    
    /**
     * Every close goes through here so the timer is cancelled before the controller closes the
     * banner.
     */
    @Override
    void closeBanner(boolean auto) {
        removeTimeoutCallback();
        getAdController().closeBanner(auto);
    }
    
    /**
     * Requires bannerConfig to be non-null. Menu configs do nothing; otherwise the default link is
     * opened, and when a stat URL exists the close is tracked with code 0 and the banner is
     * closed.
     */
    private void bannerWithBannerConfigClicked() {
        if (!bannerConfig.isMenu()) {
            getAdController().openActivityUrl(bannerConfig.getDefaultLink());
            if (!TextUtils.isEmpty(bannerConfig.getStatUrl())) {
                trackCloseOldBanner(0);
                if (getAdController() != null) {
                    getAdController().closeBanner(false);
                }
            }
        }
    }
    
    /**
     * Fills {time} with now minus the config's start timestamp and {end_code} with the code; for
     * example, a difference of 4500 and code 2 give "4500" and "2". Nothing is tracked when there
     * is no config or no stat URL.
     */
    private void trackCloseOldBanner(int closeCode) {
        String trackingUrl = bannerConfig != null ? bannerConfig.getStatUrl() : null;
        if (trackingUrl != null) {
            trackingUrl = trackingUrl.replace("{time}", Long.toString(new Date().getTime() - bannerConfig.getStartTimestamp()));
            trackingUrl = trackingUrl.replace("{end_code}", Integer.toString(closeCode));
            TrackingManager.getInstance().track(trackingUrl);
        }
    }
    
    /**
     * Calling this with no timer pending only clears the field; otherwise it marks the runnable
     * stopped and removes its pending post.
     */
    private void removeTimeoutCallback() {
        if (timeoutRunnable != null) {
            timeoutRunnable.stop = true;
            mainLoopHandler.removeCallbacks(timeoutRunnable);
        }
        timeoutRunnable = null;
    }
}

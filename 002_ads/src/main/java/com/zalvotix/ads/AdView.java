/*
 * Hosts one ad banner at a time inside a RelativeLayout, driven by an inner controller subclass,
 * and passes its events to an optional AdViewListener. loadRequest hands the request to the
 * controller, which calls back here: onShowAd builds a web-view or video banner child,
 * onClearCurrentBanner and onSkip remove it, and afterGoodMeasure runs once measuring yields a
 * non-zero size, marking the content as showing and recording an impression. onMeasure sizes the
 * view from the ad type's dp size, request overrides and the request's upscale and downscale
 * limits. The host must forward activity onResume, onPause and onDestroy; the paused flag catches
 * missed calls and only logs them. The controller's bytes, the leave URL and the paused flag
 * survive recreation through SavedState.
 */
package com.zalvotix.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URL;

public class AdView extends RelativeLayout {

    /**
     * Fixed id given to every banner child that onShowAd creates.
     */
    private static final int BANNER_ID = 100;

    /**
     * True from construction until the first onResume, so that first resume, which has no pause
     * before it, skips the missing-onPause warning.
     */
    private boolean created;
    /**
     * Set by onPause and checkIfPaused and cleared by onResume; onMeasure and checkIfPaused read
     * it only to log a skipped lifecycle call.
     */
    private boolean paused;

    /**
     * Drives loading and state. onRestoreInstanceState replaces it with a rebuilt instance, so
     * other code should read this field each time instead of keeping its own reference.
     */
    AdViewAdController adController = new AdViewAdController(this);

    Request request;
    AdType adType;
    /**
     * Set when a click leaves the app; onResume treats non-null as coming back, fires the return
     * callback once and clears it.
     */
    URL leaveURL;

    /**
     * Null in edit mode; otherwise pinned to the bottom-left corner and brought in front of each
     * new banner.
     */
    private WatermarkView watermark;
    private AdViewListener listener;
    private BannerViewImplementation currentBanner;
    Integer sharedWebViewId;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The layout editor runs no SDK, so only a grey placeholder labelled with the class name
        // is shown; adType is set so performOnMeasure has an ad size to preview.
        if (isInEditMode()) {
            adType = AdType.BANNER_STANDART;

            setBackgroundColor(Color.parseColor("#CCCCCC"));
            TextView textView = new TextView(getContext());
            textView.setText(getClass().getSimpleName());
            textView.setGravity(Gravity.CENTER);

            addView(textView, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        } else {
            // The watermark is added before any banner, and onShowAd later raises it above each
            // banner it adds.
            watermark = new WatermarkView(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            addView(watermark, params);
        }

        // Marks that the next onResume follows construction rather than a pause.
        created = true;
    }

    /**
     * Sets the AdViewListener for this instance.
     *
     * @param listener the AdViewListener to be notified with
     *                 banner events
     */
    public void setAdViewListener(AdViewListener listener) {
        this.listener = listener;
    }

    /**
     * Initiates a loading process of a new ad unit using a completely configured
     * ad request.
     *
     * @throws IllegalStateException if SDK wasn't initialized before
     * @param request the request to load
     */
    public void loadRequest(Request request) {
        // Checks run in this order: SDK initialised, ad type set on the controller (not the adType
        // field), request non-null. Any failure throws before the request is stored or handed on.
        if (!AdManager.getInstance().isInitialized()) {
            throw new IllegalStateException("You must initialize SDK before loading ads");
        }

        if (adController.getAdType() == null) {
            throw new RuntimeException("adType is not set for " + getClass().getSimpleName());
        }

        if (request == null) {
            throw new RuntimeException("request cannot be null");
        }

        // Kept here as well because measuring, clicks and impressions read the request straight
        // from this field.
        this.request = request;
        adController.loadRequest(request);
    }

    /**
     * Checks for onPause method call
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Detaching without a prior onPause logs the warning and marks the view paused.
        checkIfPaused();
    }

    /**
     * Resumes the current banner. Should be called after onResume() in activity.
     */
    public void onResume() {
        // The first resume after construction has no matching pause, so the check is skipped that
        // one time only.
        if (created) {
            created = false;
        } else {
            checkIfPaused();
        }

        if (isCurrentBannerAttached()) {
            currentBanner.onResume();
        }

        // A non-null leaveURL means a click took the user out of the app; clearing it afterwards
        // makes the callback fire once per leave.
        if (listener != null && leaveURL != null) {
            listener.onAdViewWillReturnToApplication(this);
            leaveURL = null;
        }

        paused = false;
    }

    /**
     * Pauses the current banner. Should be called after onPause() in activity.
     */
    public void onPause() {
        // Set before the banner is paused, so a measure pass that runs while a banner is present
        // can tell that onResume has not followed.
        paused = true;

        if (isCurrentBannerAttached()) {
            currentBanner.onPause();
        }
    }

    /**
     * Frees memory used by the current banner in this instance. Called after onDestroy
     * in activity.
     */
    public void onDestroy() {
        // Drawable callbacks are cleared and every child is removed recursively before the banner
        // is destroyed. removeView then runs only if the banner survived removeAllViews, and the
        // field is nulled so later resume and pause calls skip it.
        if (currentBanner != null) {
            unbindDrawables(this);

            currentBanner.onDestroy();
            if (indexOfChild(currentBanner) != -1) {
                removeView(currentBanner);
            }
            currentBanner = null;
        }
    }

    /**
     * Sets the type of the ad view. BANNER_FULLSCREEN and VIDEO_FULLSCREEN are not supported for ad view,
     * use the Interstitial instead
     * @param adType the type of banner ad to set
     */
    public void setAdType(AdType adType) {
        if (adType == null) {
            throw new NullPointerException("adType cannot be null");
        }

        // Fullscreen types are refused; for example setAdType(VIDEO_FULLSCREEN) throws
        // UnsupportedOperationException whose message points to Interstitial.
        if (adType == AdType.BANNER_FULLSCREEN || adType == AdType.VIDEO_FULLSCREEN) {
            throw new UnsupportedOperationException(this.getClass().getSimpleName() + " doesn't support " +
                    AdType.class.getSimpleName() + "." + adType.toString() +
                    ". Use " + Interstitial.class.getSimpleName() + " instead.");
        }

        // Stored in two places: this field picks the banner implementation and ad size, while the
        // controller's copy is what loadRequest checks and getAdType returns.
        this.adType = adType;
        adController.setAdType(adType);
    }

    void setAdUnitId(String adUnitId) {
        adController.setAdUnitId(adUnitId);
    }

    /**
     * @return the type for the ad view
     */
    public AdType getAdType() {
        return adController.getAdType();
    }

    /**
     * Sets the place for the ad.
     * @param adPlace the place of the banner.
     */
    public void setAdPlace(String adPlace)    {
        adController.setAdPlace(adPlace);
    }

    /**
     * Returns the place of the ad.
     * @return the place of the banner.
     */
    public String getAdPlace() {
        return adController.getAdPlace();
    }

    /**
     * Asks for a new layout pass so performOnMeasure re-evaluates the size for the controller's
     * new state, and reports the ad as shown when that state is already SHOWING.
     */
    void onUpdateUI() {
        requestLayout();
        if (adController.getState() == AdController.State.SHOWING && listener != null) {
            listener.onAdViewShowAd(this);
        }
    }

    /**
     * Drops any previous banner child, then creates a new one and adds it under the watermark.
     */
    void onShowAd() {
        if (isCurrentBannerAttached()) {
            removeView(currentBanner);
        }

        // A banner media type gets the web-view implementation; every other media type gets the
        // video implementation.
        if (adType.getMediaType() == MediaType.BANNER_AD) {
            currentBanner = new WebViewBannerImplementation(getContext(), this);
        } else {
            currentBanner = new VideoViewBannerImplementation(getContext(), this);
        }

        // The minimum size comes only from the ad type, converted from dp to pixels; request
        // overrides apply later in performOnMeasure.
        setMinimumWidth(DIP.toPX(adType.getWidth()));
        setMinimumHeight(DIP.toPX(adType.getHeight()));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        currentBanner.setId(BANNER_ID);

        addView(currentBanner, params);
        // Content display starts only after the child has been added to this layout.
        currentBanner.displayAdContent(request, adController);

        // Keeps the watermark drawn above the banner that was just added.
        bringChildToFront(watermark);
    }


    void onLeaveWithUrl(URL url) {
        // Kept until onResume so the return callback can fire when the user comes back.
        leaveURL = url;
        if (listener != null) {
            listener.onAdViewWillLeaveApplicationWithUrl(this, leaveURL);
        }
    }

    /**
     * The banner's content is cleared before it is removed, and the field keeps pointing at the
     * removed view.
     */
    void onClearCurrentBanner() {
        if (isCurrentBannerAttached()) {
            currentBanner.clearAdContent();
            removeView(currentBanner);
        }

        // The finish callback fires only when clearing happens in the FINISHED state; clearing in
        // other states does not notify the listener.
        if (adController.getState() == AdController.State.FINISHED && listener != null) {
            listener.onAdViewDidFinishAd(this);
        }
    }

    void onAdReceived() {
        if (listener != null) {
            listener.onAdViewReceiveAd(this);
        }
    }

    void onError(Error error) {
        if (listener != null) {
            listener.onAdViewFailWithError(this, error);
        }
    }

    /**
     * Opens the request's click URL, finishes the banner through the controller, then records the
     * click on the request.
     */
    void onClick() {
        adController.openActivityUrl(request.getClickUrl());
        adController.finishBanner();
        request.click();
    }

    /**
     * The listener hears about the skip before the banner is cleared and removed.
     */
    void onSkip() {
        if (listener != null) {
            listener.onAdViewSkipAd(this);
        }

        if (isCurrentBannerAttached()) {
            currentBanner.clearAdContent();
            removeView(currentBanner);
        }
    }

    /**
     * Stretch height and width of adspace up to some value if ad requests growing
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // A banner still present while paused at measure time means onResume was skipped; it is
        // logged once and the flag reset so it is not logged on every pass.
        if (paused && currentBanner != null) {
            AdLog.e("You haven't called AdView onResume() method for AdView with id " + getId());
            paused = false;
        }

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // The computed sizes replace the parent's sizes, while the parent's measure modes are
        // kept.
        int[] measuredSize = performOnMeasure(widthSize, heightSize);
        widthSize = measuredSize[0];
        heightSize = measuredSize[1];

        AdLog.d(this.getClass().getSimpleName() + " measured size = " + widthSize + " " + heightSize);

        // Call super with new value for measured dimension
        super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, widthMode), MeasureSpec.makeMeasureSpec(heightSize, heightMode));
        // Set own dimension after calling measure on children
        setMeasuredDimension(widthSize, heightSize);

        // A controller waiting for a usable size goes on only when both dimensions are non-zero; a
        // 0×0 result, whether hidden or an error, keeps it waiting.
        if (adController.getState() == AdController.State.WAIT_FOR_GOOD_MEASURE &&
                widthSize != 0 && heightSize != 0) {
            adController.afterGoodMeasure();
        }
    }

    /**
     * Returns {width, height} in pixels. It starts from the ad type's dp size, overridden by a
     * non-zero request width or height, then applies the fixed layout size, wrap_content, the
     * upscale cap and the downscale floor, and finally writes the result into the banner's layout
     * params.
     */
    int[] performOnMeasure(int width, int height) {
        int measuredWidth;
        int measuredHeight;

        // The && binds tighter than ||, so this reads: either the state is neither SHOWING nor
        // WAIT_FOR_GOOD_MEASURE, or no banner is attached, and in both cases not in edit mode.
        // Such views measure 0×0.
        if ((adController.getState() != AdController.State.SHOWING &&
                adController.getState() != AdController.State.WAIT_FOR_GOOD_MEASURE ||
                !isCurrentBannerAttached()) && !isInEditMode()) {
            measuredWidth = 0;
            measuredHeight = 0;
        } else {
            AdLog.i("==========Measure of view with id " + getId() + " ==========");

            int minWidth = DIP.toPX(adType.getWidth());
            int minHeight = DIP.toPX(adType.getHeight());

            // A null request, as in edit mode, leaves the ad type's size as the minimum.
            if (request != null) {
                if (request.getWidth() != 0) {
                    minWidth = DIP.toPX(request.getWidth());
                }
                if (request.getHeight() != 0) {
                    minHeight = DIP.toPX(request.getHeight());
                }
            }

            measuredWidth = width;
            measuredHeight = height;

            // adView set max size by code
            ViewGroup.LayoutParams viewLayoutParams = getLayoutParams();
            // A positive layout size is a fixed pixel size and replaces the parent's size;
            // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative and keep the parent's size.
            if (viewLayoutParams.width > 0) {
                measuredWidth = viewLayoutParams.width;
            }
            if (viewLayoutParams.height > 0) {
                measuredHeight = viewLayoutParams.height;
            }

            AdLog.i("measuredWidth = " + measuredWidth + " measuredHeight = " + measuredHeight);
            AdLog.i("width = " + minWidth + " height = " + minHeight);

            // Scales are taken before the wrap_content substitution, so they compare the available
            // or fixed size with the ad size; for example 640 px available for a 320 px ad gives
            // 2.0.
            float scaleWidth = (float)measuredWidth / minWidth;
            float scaleHeight = (float)measuredHeight / minHeight;

            // view set by wrap_content - use the ad size
            if (viewLayoutParams.width == LayoutParams.WRAP_CONTENT) {
                measuredWidth = minWidth;
            }
            if (viewLayoutParams.height == LayoutParams.WRAP_CONTENT) {
                measuredHeight = minHeight;
            }

            // Too wide: fixed-width requests and video may grow only to maxUpscale times the ad
            // size. For example minWidth 320, maxUpscale 1.5 and 640 available give scale 2.0 >
            // 1.5, so the width becomes round(320 × 1.5) = 480. Other banners keep the full width.
            if (measuredWidth > minWidth) {
                // In edit mode a fixed width is kept as set, and only match_parent keeps the
                // larger available width.
                if (isInEditMode()) { // limit width for preview in Android Studio
                    if (viewLayoutParams.width != LayoutParams.MATCH_PARENT) {
                        measuredWidth = viewLayoutParams.width > 0 ? viewLayoutParams.width : minWidth;
                    }
                } else {
                    AdLog.i("AdView width " + measuredWidth + " is bigger than minimum width " + minWidth);
                    if (request.getWidth() > 0 || adType.getMediaType() == MediaType.VIDEO_AD) {
                        AdLog.i("Request is not strechable on width it is scaled to " + scaleWidth + ", request max upscale is " + request.getMaxUpscale());
                        if (scaleWidth > request.getMaxUpscale()) {
                            measuredWidth = Math.round(minWidth * request.getMaxUpscale());
                            AdLog.i("AdView width > maxUpscale, limiting size to " + measuredWidth);
                        }
                    } else {
                        AdLog.i("Request is strechable on width - using view width " + measuredWidth);
                    }
                }
            }

            // Same upscale rule for height, using the request height and scaleHeight.
            if (measuredHeight > minHeight) {
                if (isInEditMode()) { // limit height for preview in Android Studio
                    if (viewLayoutParams.height != LayoutParams.MATCH_PARENT) {
                        measuredHeight = viewLayoutParams.height > 0 ? viewLayoutParams.height : minHeight;
                    }
                } else {
                    AdLog.i("AdView height " + measuredHeight + " is bigger than minimum height " + minHeight);
                    if (request.getHeight() > 0 || adType.getMediaType() == MediaType.VIDEO_AD) {
                        AdLog.i("Request is not strechable on height it is scaled to " + scaleHeight + ", request max upscale is " + request.getMaxUpscale());
                        if (scaleHeight > request.getMaxUpscale()) {
                            measuredHeight = Math.round(minHeight * request.getMaxUpscale());
                            AdLog.i("AdView height > maxUpscale, limiting size to " + measuredHeight);
                        }
                    } else {
                        AdLog.i("Request is strechable on height - using view height " + measuredHeight);
                    }
                }
            }

            // Too narrow: below minDownscale, a fixed width from 0 up to minWidth - 1 sets
            // INVALID_AD_SIZE, fails the impression and returns 0×0, while match_parent or
            // wrap_content widths are raised to minWidth. For example, with minWidth 320 and
            // minDownscale 0.75, a fixed 200 gives 0.625 and fails, and a fixed 280 gives 0.875
            // and is kept.
            if (measuredWidth < minWidth) {
                AdLog.i("AdView width " + measuredWidth + " is lower than minimum width " + minWidth);

                if (request != null && scaleWidth < request.getMinDownscale()) {
                    if (viewLayoutParams.width > -1 && viewLayoutParams.width < minWidth) {
                        AdLog.e("AdView specified width " + measuredWidth + " is lower than mimimum allowed " + Math.round(request.getMinDownscale() * minWidth));
                        adController.setErrorState(Error.INVALID_AD_SIZE);
                        request.impressionFailed();
                        return new int[] {0, 0};
                    }

                    measuredWidth = minWidth;
                    AdLog.i("AdView width is limited to " + minWidth);
                }
            }

            // Same downscale rule for height, using the layout height and scaleHeight.
            if (measuredHeight < minHeight) {
                AdLog.i("AdView height " + measuredHeight + " is lower than minimum height " + minHeight);

                if (request != null && scaleHeight < request.getMinDownscale()) {
                    if (viewLayoutParams.height > -1 && viewLayoutParams.height < minHeight) {
                        AdLog.e("AdView height " + measuredHeight + " is lower than mimimum allowed " + Math.round(request.getMinDownscale() * minHeight));
                        adController.setErrorState(Error.INVALID_AD_SIZE);
                        request.impressionFailed();
                        return new int[] {0, 0};
                    }

                    measuredHeight = minHeight;
                    AdLog.i("AdView height is limited to " + minHeight);
                }
            }

            // The banner child gets exactly the computed size, so its content fills the area
            // chosen here.
            if (currentBanner != null) {
                LayoutParams bannerLayoutParams = (LayoutParams) currentBanner.getLayoutParams();
                bannerLayoutParams.width = measuredWidth;
                bannerLayoutParams.height = measuredHeight;
                currentBanner.setLayoutParams(bannerLayoutParams);
            }

            AdLog.i("==========End of Measure==========");
        }

        return new int[]{measuredWidth, measuredHeight};
    }

    /**
     * The field can outlive removal, because onClearCurrentBanner and onSkip remove the view
     * without nulling it, so being a child is what counts as attached.
     */
    private boolean isCurrentBannerAttached() {
        return currentBanner != null && indexOfChild(currentBanner) != -1;
    }

    /**
     * Save Instance State Here
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        // Save InstanceState
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        ss.leaveURL = leaveURL;
        // Always saved as paused, so a restored view is treated as paused until onResume runs.
        ss.paused = true;
        // The controller is serialised to bytes here and rebuilt as a new instance on restore.
        ss.setAdController(adController);

        return ss;
    }

    /**
     * Restore Instance State Here
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Restore State from the SavedState
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // Replaces the controller made at construction; it is null when no controller bytes were
        // saved.
        adController = ss.getAdController();
        leaveURL = ss.leaveURL;
        paused = ss.paused;

        if (adController != null) {
            // The Parcel constructor leaves the controller without a view, so it is bound here
            // before updateState can call back into this view.
            adController.adView = this;

            // adType and request are read back from the controller so sizing, clicks and
            // impressions use the restored values.
            adType = adController.getAdType();
            request = adController.getRequest();
            adController.updateState();
        }
    }

    /**
     * Works depth-first: every view's background drawable loses its callback, then each group's
     * children are removed. A group whose removeAllViews throws UnsupportedOperationException, as
     * AdapterView does, keeps its children.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            AdLog.i("Unbinded drawable for view " + view.getClass().getSimpleName());
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            try {
                ((ViewGroup) view).removeAllViews();
            } catch (UnsupportedOperationException e) {
                // NOP
            }
        }
    }

    /**
     * Called where an onPause should already have happened; if it has not, the flag is set and a
     * warning logged, so each missing pause is reported once.
     */
    private void checkIfPaused() {
        if (!paused) {
            paused = true;
            AdLog.e("You haven't called AdView onPause() method for AdView with id " + getId());
        }
    }

    boolean isPaused() {
        return paused;
    }

    /**
     * Sends each controller callback to its AdView, except onRequestLoaded, which goes straight to
     * loadAdContent without involving the view.
     */
    static class AdViewAdController extends AdController {
        private AdView adView;

        AdViewAdController(Parcel source) {
            super(source);
        }

        public AdViewAdController(AdView adView) {
            this.adView = adView;
        }

        @Override
        protected void onUpdateUI() {
            adView.onUpdateUI();
        }

        @Override
        protected void onShowAd() {
            adView.onShowAd();
        }

        @Override
        protected void onLeaveWithUrl(URL url) {
            adView.onLeaveWithUrl(url);
        }

        @Override
        protected void onClearCurrentBanner() {
            adView.onClearCurrentBanner();
        }

        @Override
        protected void onAdReceived() {
            adView.onAdReceived();
        }

        @Override
        protected void onRequestLoaded() {
            loadAdContent();
        }

        @Override
        protected void onError(Error error) {
            adView.onError(error);
        }

        @Override
        protected void onSkip() {
            adView.onSkip();
        }

        @Override
        void afterGoodMeasure() {
            super.afterGoodMeasure();

            if (adView.isCurrentBannerAttached()) {
                adView.currentBanner.contentIsShowing();
                adView.request.impression();
            }

            if (adView.adController.getState() == State.SHOWING && adView.listener != null) {
                adView.listener.onAdViewShowAd(adView);
            }
        }
    }

    /**
     * The parcel holds, in this order: the super state, leaveURL as a value, a presence byte (1
     * means a length and the controller bytes follow), then the paused byte. The reader and writer
     * must keep this order.
     */
    private static class SavedState extends BaseSavedState {
        boolean paused;
        URL leaveURL;
        byte[] adControllerData;

        public SavedState(Parcelable source) {
            super(source);
        }

        public SavedState(Parcel source) {
            super(source);

            leaveURL = (URL) source.readValue(URL.class.getClassLoader());
            // Only a 1 flag means a length and a byte array follow; 0 leaves adControllerData
            // null.
            if (source.readByte() == 1) {
                // The length is read first so the array is sized for readByteArray to fill.
                adControllerData = new byte[source.readInt()];
                source.readByteArray(adControllerData);
            }
            paused = source.readByte() == 1;
        }

        public void setAdController(AdViewAdController adController) {
            if (adController == null) {
                adControllerData = null;
            } else {
                adControllerData = ParcelableUtil.marshall(adController);
            }
        }

        public AdViewAdController getAdController() {
            if (adControllerData == null) {
                return null;
            }

            return new AdViewAdController(ParcelableUtil.unmarshall(adControllerData));
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeValue(leaveURL);
            if (adControllerData != null) {
                out.writeByte((byte) 1);
                out.writeInt(adControllerData.length);
                out.writeByteArray(adControllerData);
            } else {
                out.writeByte((byte) 0);
            }
            out.writeByte((byte) (paused ? 1 : 0));
        }

        /**
         * Parcelable requires this to rebuild SavedState through the Parcel constructor when state
         * is restored.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}

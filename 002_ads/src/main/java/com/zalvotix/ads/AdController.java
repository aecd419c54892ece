/*
 * Tracks the lifecycle of a single ad as a state machine and connects its Request to a set of
 * empty hooks that subclasses override. loadRequest sets REQUEST_LOADING, links the request back
 * to this controller and starts the load, and the request then reports back through requestLoaded.
 * loadAdContent sets CONTENT_LOADING and either lets the request download banner content or, for
 * other media types, calls contentLoaded at once, which fires onAdReceived and then onShowAd.
 * Every state change except afterGoodMeasure goes through setState, the one place that fires
 * onUpdateUI and onClearCurrentBanner. Parcelable support keeps the state, request, type, unit id
 * and place, but not leaveURL.
 */
package com.zalvotix.ads;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.net.URL;
import java.util.List;

class AdController implements Parcelable {

    /**
     * Constants for banner's current state
     */
    enum State {
	IDLE, // just created
	REQUEST_LOADING, // loading the ad request
	CONTENT_LOADING, // loading ad content
	SHOWING, // showing ad content
	FINISHED, // finished to show advertisement
	ERROR, // occurred error on previous step
	/**
	 * Entered through showContentAfterGoodMeasure and left through afterGoodMeasure, which sets
	 * SHOWING directly, so that change fires no hooks.
	 */
	WAIT_FOR_GOOD_MEASURE;
    }

    /**
     * State of advertisement banner
     */
    private State state = State.IDLE;
    private Request request;

    private AdType adType;
    private String adUnitId;
    private String adPlace;

    /**
     * Last valid URL opened through openActivityUrl; it is not parcelled, so a restored controller
     * starts with null.
     */
    private URL leaveURL;

    protected void onShowAd() {
    }

    protected void onAdReceived() {
    }

    protected void onLeaveWithUrl(URL url) {
    }

    protected void onSkip() {
    }

    protected void onUpdateUI() {
    }

    protected void onRequestLoaded() {
    }

    protected void onClearCurrentBanner() {
    };

    protected void onError(final Error error) {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them, so changing one order without
     * the other breaks restoring; state is assigned directly, so no hooks fire.
     */
    AdController(Parcel in) {
	super();
	AdLog.i("AdController parcel constructor()");
	state = (State) in.readValue(State.class.getClassLoader());
	request = (Request) in.readValue(Request.class.getClassLoader());

	adType = (AdType) in.readValue(AdType.class.getClassLoader());
	adUnitId = in.readString();
	adPlace = in.readString();

	if (request != null) {
	    request.setAdController(this);
	}
    }

    AdController() {
	AdLog.i("AdController constructor()");
    }

    /**
     * adType, adUnitId and adPlace must be set beforehand, because they are passed to the load as
     * they stand, null included.
     */
    void loadRequest(final Request request) {
	this.request = request;
	setState(State.REQUEST_LOADING);
	request.setAdController(this);
	request.load(adType, adUnitId, adPlace);
    }

    void requestLoaded(final Request request, final Error error) {
	if (error == null) {
	    AdLog.i("Received ad " + request.getAdUrl());
	    onRequestLoaded();
	} else {
	    setErrorState(error);
	    AdLog.w("Received " + error.toString() + " on request");
	}
    }

    void contentLoaded(final Request request, final Error error) {
	if (error == null) {
	    AdLog.i("Received ad content");

	    onAdReceived();
	    onShowAd();
	} else {
	    setErrorState(error);
	    AdLog.w("Received " + error.toString() + " when loading content");
	}
    }

    /**
     * Does nothing, and leaves the state unchanged, when there is neither an ad URL nor a VAST
     * document, or when adType is null; request must be non-null because it is dereferenced first.
     */
    void loadAdContent() {
	if (TextUtils.isEmpty(request.getAdUrl()) && (request.getVastDocument() == null)) {
	    return;
	}
	if (adType == null) {
	    return;
	}
	setState(State.CONTENT_LOADING);
	if (adType.getMediaType() == MediaType.BANNER_AD) {
	    request.loadAdContent();
	} else {
	    contentLoaded(request, null);
	}
    }

    void finishBanner() {
	setState(State.FINISHED);
    }

    /**
     * Either branch ends in FINISHED, which fires onUpdateUI and then onClearCurrentBanner;
     * request must already be set.
     */
    void closeBanner(final boolean auto) {
	if (auto) {
	    request.autoclose();
	} else {
	    request.close();
	}
	finishBanner();
    }

    void openActivityUrl(final String url) {
	if (TextUtils.isEmpty(url)) {
	    AdLog.w("empty url was passed to openActivityUrl");
	    return;
	}

	try {
	    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    PackageManager packageManager = AdManager.getInstance().getApplicationContext().getPackageManager();
	    List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
	    if ((activities != null) && (activities.size() > 0)) {
		AdManager.getInstance().getApplicationContext().startActivity(intent);
	    } else {
		AdLog.v("No activity to handle " + url + " intent");
		if (url.startsWith("geo:")) {
		    final String fallbackUrl = "http://maps.google.com/?ll="
			    + url.substring(url.indexOf("geo:") + "geo:".length());
		    AdLog.v("Trying fallback url " + fallbackUrl);
		    openActivityUrl(fallbackUrl);
		    return;
		}
	    }

	    // leaveURL is only assigned for a valid URL; otherwise it is cleared, so no earlier URL is
	    // reported. The URL is reported even when no activity was started.
	    leaveURL = null;
	    try {
		if (URLUtil.isValidUrl(url)) {
		    leaveURL = new URL(url);
		}
	    } catch (final Exception e) {
		AdLog.w("Failed to create URL from " + url, e);
	    }

	    if (leaveURL != null) {
		onLeaveWithUrl(leaveURL);
	    }
	} catch (Exception e) {
	    AdLog.e("No actiivty found to handle intent ", e);
	}
    }

    /**
     * Set state to SHOWING
     */
    void showContent() {
	setState(State.SHOWING);
    }

    void showContentAfterGoodMeasure() {
	setState(State.WAIT_FOR_GOOD_MEASURE);
    }

    /**
     * Set state to SHOWING without notifying listeners
     */
    void afterGoodMeasure() {
	this.state = State.SHOWING;
	AdLog.d("Current state is " + state.toString());
    }

    /**
     * Send impressionFailed() to request and update BannerState to ERROR if
     * content could not be shown
     */
    void failedToShowContent(final Request request) {
	// A null request is allowed; the state always ends as ERROR with SERVER_ERROR.
	if (request != null) {
	    request.impressionFailed();
	}
	setErrorState(Error.SERVER_ERROR);
    }

    /**
     * Update state to ERROR and notify ZalvotixAd
     */
    void setErrorState(final Error error) {
	setState(State.ERROR);
	onError(error);
	AdLog.w("Error - " + error);
    }

    /**
     * Check current state of banner
     */
    State getState() {
	return state;
    }

    // getters/setters

    void setAdType(final AdType adType) {
	this.adType = adType;
    }

    void setAdUnitId(final String adUnitId) {
	this.adUnitId = adUnitId;
    }

    void setAdPlace(final String adPlace) {
	this.adPlace = adPlace;
    }

    AdType getAdType() {
	return adType;
    }

    String getAdUnitId() {
	return adUnitId;
    }

    String getAdPlace() {
	return adPlace;
    }

    /**
     * Re-runs the action of the current state: REQUEST_LOADING starts the stored request loading
     * again, CONTENT_LOADING retries the content step, SHOWING only re-fires onShowAd, and ERROR
     * goes back through setState so its hooks fire again.
     */
    void updateState() {
	switch (state) {
	case REQUEST_LOADING:
	    loadRequest(request);
	    break;
	case CONTENT_LOADING:
	    loadAdContent();
	    break;
	case SHOWING:
	    onShowAd();
	    break;
	case ERROR:
	    setState(State.ERROR);
	    break;
	default:
	    break;
	}
    }

    void setRequest(final Request request) {
	this.request = request;
	request.setAdController(this);
    }

    /**
     * SHOWING and WAIT_FOR_GOOD_MEASURE fire only onUpdateUI, ERROR and FINISHED fire onUpdateUI
     * then onClearCurrentBanner, and IDLE and both loading states fire neither hook.
     */
    private void setState(final State state) {
	this.state = state;
	AdLog.d("Current state is " + state.toString());
	if ((state == State.SHOWING) || (state == State.FINISHED) || (state == State.ERROR)
		|| (state == State.WAIT_FOR_GOOD_MEASURE)) {
	    onUpdateUI();
	}
	if ((state == State.ERROR) || (state == State.FINISHED)) {
	    onClearCurrentBanner();
	}
    }

    Request getRequest() {
	return request;
    }

    @Override
    public int describeContents() {
	return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
	// The order here must match the Parcel constructor; writeValue stores each enum and the
	// request together with its type.
	out.writeValue(state);
	out.writeValue(request);

	out.writeValue(adType);
	out.writeString(adUnitId);
	out.writeString(adPlace);
    }

    public static final Parcelable.Creator<AdController> CREATOR = new Parcelable.Creator<AdController>() {
	public AdController createFromParcel(Parcel in) {
	    return new AdController(in);
	}

	public AdController[] newArray(int size) {
	    return new AdController[size];
	}
    };

}

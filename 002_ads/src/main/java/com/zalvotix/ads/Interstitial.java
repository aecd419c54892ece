/*
 * Carries one fullscreen ad, banner or video, from loading to showing. loadRequest hands a Request
 * to the anonymous AdController below. Its onRequestLoaded then loads the banner content, caches
 * the VAST video on a background task, or marks the ad ready at once. Readiness always goes
 * through interstitialReady, which can be reached from the web view client's first page finish,
 * from JavaScript calls on the client API listener, or after video caching; it also cancels any
 * pending timeout. showFromActivity registers the instance in the static INTERSTITIALS map under
 * its id and starts InterstitialActivity with extras describing the ad. An instance can also be
 * rebuilt from a Parcel, which reattaches it to the shared web view by that view's id.
 */
package com.zalvotix.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URL;

/**
 * A class that implements Interstitial ad type.
 * 
 */
public class Interstitial implements Parcelable {

	/** The Constant INTERSTITIALS. */
	static SparseArray<Interstitial> INTERSTITIALS = new SparseArray<Interstitial>();

	/** The interstitial identifier* */
	private static Integer INTERSTITIAL_ID = 0;

	/** The request. */
	private Request request;

	/** The ad type. */
	private AdType adType;

	/** The ready flag. */
	private boolean ready;

	/** The shown flag. */
	private boolean shown;

	/** The video file. */
	private File videoFile;

	/** The shared web view. */
	private ReferencesCounter<SharedWebView> sharedWebView;

	/** The timeout runnable. */
	private OldBannerInterstitialTimeoutRunnable timeoutRunnable;

	/**
	 * Set by the activity's ad view when the ad opens a URL. InterstitialActivity.onResume treats
	 * a non-null value as the user coming back: it fires the return callback, clears this field
	 * and finishes.
	 */
	URL leaveUrl;

	/**
	 * Key in INTERSTITIALS and the value of the INTENT_PARAM_INTERSTITIAL_ID extra. The first
	 * instance built gets 0, the next 1, and so on. An instance rebuilt from a Parcel keeps the
	 * default 0, since the id is not written to the parcel.
	 */
	private int id;

	/**
	 * Main-looper handler. It runs the old-banner timeout ticks and the posted JavaScript
	 * callbacks, so state changes happen on the main thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Kept so setConfig can unregister exactly this listener from the shared web view.
	 */
	private InterstitialAdvClientApiListener interstitialAdvClientApiListener;

	/** The interstitial web view client. */
	private InterstitialWebViewClient interstitialWebViewClient;

	/**
	 * Instantiates a new interstitial.
	 * 
	 * @param adType
	 *            the ad type
	 */
	public Interstitial(AdType adType) {
		// The id is taken before the ad type is validated, so a rejected constructor call still
		// uses up a counter value.
		id = INTERSTITIAL_ID;
		INTERSTITIAL_ID++;
		if (adType == null) {
			throw new NullPointerException("adType cannot be null");
		} else if (adType != AdType.BANNER_FULLSCREEN && adType != AdType.VIDEO_FULLSCREEN) {
			// Only the two fullscreen types are accepted; other ad types are meant for AdView.
			throw new UnsupportedOperationException(Interstitial.class.getSimpleName() + " doesn't support "
					+ AdType.class.getSimpleName() + "." + adType.toString()
					+ ". Use " + AdView.class.getSimpleName() + " instead.");
		}

		this.adType = adType;
		ready = false;
		shown = false;

		// Only banner interstitials get a web view. Video interstitials keep sharedWebView null,
		// which later means no web view id is passed to the activity and the activity loads the
		// request itself.
		if (adType == AdType.BANNER_FULLSCREEN) {
			sharedWebView = new ReferencesCounter<SharedWebView>(
					SharedWebView.newInstance(AdManager.getInstance().getContext()));
			interstitialAdvClientApiListener = new InterstitialAdvClientApiListener(this);
			// The JavaScript listener and the web view client are attached before any content
			// loads, so the first page finish and early bannerLoaded or setConfig calls reach this
			// instance.
			sharedWebView.get().addAdvClientApiListener(interstitialAdvClientApiListener);
			WebView webView = sharedWebView.get().getWebView(AdManager.getInstance().getContext());
			interstitialWebViewClient = new InterstitialWebViewClient(this);
			webView.setWebViewClient(interstitialWebViewClient);
		}
	}

	/**
	 * Instantiates a new interstitial.
	 * 
	 * @param in
	 *            the in
	 */
	@SuppressLint("JavascriptInterface")
	private Interstitial(Parcel in) {
		// Fields are read in exactly the order writeToParcel writes them: ad type, listener,
		// request, ready, video path, web view id, shown. Any change here must be mirrored there.
		adType = (AdType) in.readValue(AdType.class.getClassLoader());
		listener = (InterstitialListener) in.readValue(InterstitialListener.class.getClassLoader());
		request = (Request) in.readValue(Request.class.getClassLoader());
		ready = in.readByte() != 0;
		String videoFilePath = in.readString();
		// An empty path is the marker writeToParcel uses for no video file.
		if (!TextUtils.isEmpty(videoFilePath)) {
			videoFile = new File(videoFilePath);
		}
		int webViewId = in.readInt();
		// -1 means there was no shared web view. Otherwise the existing SharedWebView is looked up
		// by id and wired to a fresh listener and client, as the public constructor does.
		if (webViewId != -1) {
			sharedWebView = new ReferencesCounter<SharedWebView>(SharedWebView.getInstance(webViewId));
			interstitialAdvClientApiListener = new InterstitialAdvClientApiListener(this);
			sharedWebView.get().addAdvClientApiListener(interstitialAdvClientApiListener);
			WebView webView = sharedWebView.get().getWebView(AdManager.getInstance().getContext());
			interstitialWebViewClient = new InterstitialWebViewClient(this);
			webView.setWebViewClient(interstitialWebViewClient);
		}
		shown = in.readByte() != 0;
	}

	/**
	 * Sets the interstitial listener.
	 * 
	 * @param listener
	 *            the new interstitial listener
	 */
	public void setInterstitialListener(InterstitialListener listener) {
		this.listener = listener;
	}

	/**
	 * Load request.
	 * 
	 * @param request
	 *            the request
	 */
	public void loadRequest(Request request) {
		// Missing setup throws, while an already ready interstitial only logs a warning and keeps
		// its current request.
		if (!AdManager.getInstance().isInitialized()) {
			throw new IllegalStateException("You must initialize SDK before loading ads");
		} else if (adType == null) {
			throw new IllegalStateException("adType is not set for " + getClass().getSimpleName());
		} else if (request == null) {
			throw new NullPointerException("request cannot be null");
		} else if (ready) {
			AdLog.w("Interstitial is already loaded");
			return;
		}
		this.request = request;

		// Cancels any old-banner timeout left from an earlier load, so it cannot set NO_FILL while
		// the new request loads.
		removeTimeoutCallback();

		// The request and the controller are linked both ways before loading. The controller
		// callbacks at the bottom of the class then decide when the ad is ready.
		request.setAdController(adController);
		adController.setAdType(adType);
		adController.loadRequest(request);
	}

	/**
	 * Show the interstitial from the given activity.
	 * 
	 * @param activity
	 *            the activity
	 */
	@SuppressLint("NewApi")
	public void showFromActivity(Activity activity) {
		// Missing setup throws, while loading, not ready or already shown states only log and
		// return. As a result an interstitial is shown at most once.
		if (request == null) {
			throw new IllegalStateException(Request.class.getSimpleName() + " is not set for "
					+ Interstitial.class.getSimpleName());
		} else if (adType == null) {
			throw new IllegalStateException(AdType.class.getSimpleName() + " is not set for "
					+ Interstitial.class.getSimpleName());
		} else if (activity == null) {
			throw new NullPointerException("activity cannot be null");
		} else if (request.isRequestLoading()) {
			AdLog.w("Request is still loading in " + getClass().getSimpleName());
			return;
		} else if (!ready) {
			AdLog.w("Interstitial is not ready");
			return;
		} else if (shown) {
			AdLog.w("Interstitial was already shown");
			return;
		}

		// Detaching the client means page finishes and load errors that happen while the activity
		// shows the ad no longer call back into this instance. onShowAd and onError attach it
		// again.
		if (interstitialWebViewClient != null) {
			interstitialWebViewClient.interstitial = null;
		}
		// Registered before the activity starts, because InterstitialActivity.onCreate looks the
		// instance up by this id.
		INTERSTITIALS.put(id, this);

		Intent intent = new Intent(activity, InterstitialActivity.class);
		intent.putExtra(InterstitialActivity.INTENT_PARAM_AD_TYPE, adType);
		intent.putExtra(InterstitialActivity.INTENT_PARAM_REQUEST, request);
		intent.putExtra(InterstitialActivity.INTENT_PARAM_INTERSTITIAL_ID, id);
		// Only banner interstitials pass a web view id. The activity then shows the already loaded
		// shared web view instead of loading the request again.
		if (sharedWebView != null) {
			intent.putExtra(InterstitialActivity.INTENT_PARAM_WEB_VIEW_ID, sharedWebView.get().getId());
		}
		if (videoFile != null) {
			intent.putExtra(InterstitialActivity.INTENT_PARAM_VIDEO_FILE, videoFile.getAbsolutePath());
		}
		// The flag is set before startActivity, so a second call is rejected even if the activity
		// has not appeared yet.
		shown = true;
		activity.startActivity(intent);
	}

	/**
	 * Sets the ad unit id for which the request should be created.
	 * 
	 * @param adUnitId
	 *            the new ad unit id
	 */
	void setAdUnitId(String adUnitId) {
		adController.setAdUnitId(adUnitId);
	}

	/**
	 * Sets the ad place.
	 * 
	 * @param adPlace
	 *            the new ad place
	 */
	public void setAdPlace(String adPlace) {
		adController.setAdPlace(adPlace);
	}

	/**
	 * Returns ad type set for the interstitial.
	 * 
	 * @return ad type
	 */
	public AdType getAdType() {
		return adType;
	}

	/**
	 * Returns ad place set for this interstitial by
	 * {@link #setAdPlace(String)} method.
	 * 
	 * @return ad place
	 */
	public String getAdPlace() {
		return adController.getAdPlace();
	}

	/**
	 * Checks if interstitial is loading.
	 * 
	 * @return true, if is loading
	 */
	public boolean isLoading() {
		// Counts both fetching the request and loading its content as loading.
		return adController.getState() == AdController.State.REQUEST_LOADING
				|| adController.getState() == AdController.State.CONTENT_LOADING;
	}

	/**
	 * Checks if interstitial is ready for show.
	 * 
	 * @return true, if is ready
	 */
	public boolean isReady() {
		return ready;
	}

	/**
	 * Returns Interstitial Ad callbacks listener.
	 * 
	 * @return the listener
	 */
	public InterstitialListener getListener() {
		return listener;
	}

	/**
	 * Destroys the interstitial and its data.
	 */
	void destroy() {
		// Called from InterstitialActivity.finish. It cancels the timeout, drops the registry
		// entry so the static map no longer holds this instance, and clears the listener so no
		// more callbacks are delivered.
		removeTimeoutCallback();
		INTERSTITIALS.remove(id);
		listener = null;
	}

	/**
	 * Preload video.
	 */
	private void preloadVideo() {
		// Caches the request's VAST video off the main thread. onPostExecute runs on the main
		// thread, stores whatever file cacheVideo returned and marks the ad ready either way.
		new AsyncTask<Void, Void, File>() {
			protected File doInBackground(Void... params) {
				return VideoCache.getInstance().cacheVideo(request.getVastDocument());
			}

			protected void onPostExecute(File result) {
				super.onPostExecute(result);
				videoFile = result;
				interstitialReady();
			}
		}.execute();
	}

	/**
	 * Interstitial ready.
	 */
	private void interstitialReady() {
		// Each call sets ready, cancels the timeout and notifies onInterstitialReceiveAd again if
		// a listener is set.
		ready = true;
		removeTimeoutCallback();
		if (listener != null) {
			listener.onInterstitialReceiveAd(this);
		}
	}

	/**
	 * Removes the timeout callback.
	 */
	private void removeTimeoutCallback() {
		// When no timeout is pending, this only clears the field.
		if (timeoutRunnable != null) {
			handler.removeCallbacks(timeoutRunnable);
		}
		timeoutRunnable = null;
	}

	/** The Interstitial Ad callbacks listener. */
	private InterstitialListener listener;

	/** The Constant CREATOR. */
	public static final Parcelable.Creator<Interstitial> CREATOR = new Parcelable.Creator<Interstitial>() {

		@Override
		public Interstitial createFromParcel(Parcel in) {
			return new Interstitial(in);
		}

		@Override
		public Interstitial[] newArray(int size) {
			return new Interstitial[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel constructor reads fields in this same order. No video file is written as an
		// empty string and no web view as -1, the markers that constructor checks for. The id and
		// leaveUrl are not written.
		dest.writeValue(adType);
		dest.writeValue(listener);
		dest.writeValue(request);
		dest.writeByte((byte) (ready ? 1 : 0));
		dest.writeString(videoFile != null ? videoFile.getAbsolutePath() : new String());
		dest.writeInt(sharedWebView != null ? sharedWebView.get().getId() : -1);
		dest.writeByte((byte) (shown ? 1 : 0));
	}

	/**
	 * Turns the first page finish of a load into readiness and a load error into a controller
	 * failure. Its interstitial field is null while the activity shows the ad, so both callbacks
	 * do nothing then.
	 */
	private static class InterstitialWebViewClient extends WebViewClient {

		private Interstitial interstitial;
		/**
		 * onShowAd resets this for each new load.
		 */
		private boolean loadedFirstTime = false;

		public InterstitialWebViewClient(Interstitial interstitial) {
			this.interstitial = interstitial;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (interstitial != null && !loadedFirstTime) { // Only the first
															// onPageFinished
															// call of a load is handled
				loadedFirstTime = true;
				// New-version pages are ready on page finish unless they called waitUntilLoaded,
				// which defers readiness to bannerLoaded. Old-version pages are left to setConfig
				// or the timeout.
				if (!interstitial.request.isOldVersion()
						&& !interstitial.interstitialAdvClientApiListener.waitUntilLoaded) {
					interstitial.interstitialReady();
				}
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			if (interstitial != null) {
				// Reports failed content for the current request and stops the timeout, so no
				// later NO_FILL follows the failure.
				interstitial.adController.failedToShowContent(interstitial.request);
				interstitial.removeTimeoutCallback();
			}
		}

	}

	/**
	 * Receives JavaScript calls from the ad page. These calls are not on the main thread, so their
	 * effects are posted to the main looper. The weak reference does not keep the interstitial
	 * alive while the shared web view still holds this listener.
	 */
	private static class InterstitialAdvClientApiListener extends SharedWebView.AdvClientApiListener {

		private WeakReference<Interstitial> interstitialRef;
		/**
		 * volatile because the JavaScript thread sets it and the main thread reads it, both in
		 * onPageFinished and in the task bannerLoaded posts.
		 */
		private volatile boolean waitUntilLoaded;

		public InterstitialAdvClientApiListener(Interstitial interstitial) {
			interstitialRef = new WeakReference<Interstitial>(interstitial);
		}

		@JavascriptInterface
		public void bannerLoaded() {
			super.bannerLoaded();
			if (interstitialRef.get() != null) {
				interstitialRef.get().handler.post(new Runnable() {

					@Override
					public void run() {
						// Only pages that asked to wait become ready here; other pages were
						// already made ready on page finish.
						if (waitUntilLoaded && interstitialRef.get() != null) {
							interstitialRef.get().interstitialReady();
						}
					}

				});
			}
		}

		@JavascriptInterface
		public void waitUntilLoaded() {
			super.waitUntilLoaded();
			waitUntilLoaded = true;
		}

		@JavascriptInterface
		@Override
		public void setConfig(final String config) {
			super.setConfig(config);
			// On the main thread, an empty config is ignored. Otherwise the config is stored on
			// the shared web view, this listener is unregistered so later setConfig calls are not
			// handled, and the interstitial is marked ready.
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				@SuppressLint("NewApi")
				public void run() {
					if (!TextUtils.isEmpty(config) && interstitialRef.get() != null) {
						Interstitial interstitial = interstitialRef.get();
						if (interstitial.sharedWebView != null) {
							AdLog.v("Received config " + config);
							interstitial.sharedWebView.get().setOldBannerConfig(config);
						}
						interstitial.sharedWebView.get().removeAdvClientApiListener(
								InterstitialAdvClientApiListener.this);
						interstitialRef.get().interstitialReady();
					}
				}
			});
		}

	};

	@Override
	protected void finalize() throws Throwable {
		// When the instance is collected, the web view client is detached and any pending timeout
		// is cancelled.
		if (interstitialWebViewClient != null) {
			interstitialWebViewClient.interstitial = null;
		}
		removeTimeoutCallback();
	}

	/**
	 * Ticks once a second for old-version banners. onShowAd posts it after 1000 ms, and each run
	 * adds one and posts itself again for another 1000 ms. The tenth run, about 10 seconds after
	 * the load, sets NO_FILL and stops. removeTimeoutCallback removes the pending tick, and if the
	 * interstitial has been collected the chain simply ends.
	 */
	private static class OldBannerInterstitialTimeoutRunnable implements Runnable {

		private int ticker;
		private WeakReference<Interstitial> interstitialRef;

		public OldBannerInterstitialTimeoutRunnable(Interstitial interstitial) {
			interstitialRef = new WeakReference<Interstitial>(interstitial);
		}

		@Override
		public void run() {
			ticker++;
			if (interstitialRef.get() != null) {
				if (ticker == 10) {
					interstitialRef.get().adController.setErrorState(Error.NO_FILL);
				} else {
					interstitialRef.get().handler.postDelayed(this, 1000);
				}
			}
		}
	}

	/**
	 * These callbacks drive loading: onRequestLoaded chooses the content path, onShowAd loads
	 * banner HTML into the shared web view, and onError reattaches the client and reports to the
	 * listener.
	 */
	private AdController adController = new AdController() {

		@Override
		protected void onUpdateUI() {
		}

		@Override
		protected void onShowAd() {
			// The client is attached before loading so this load's first onPageFinished is handled. For
			// old ads the old JavaScript interface is added before the page loads and the timeout
			// starts after it.
			if (sharedWebView != null) {
				// The JavaScript proxy is injected into the ad HTML, and the ad URL is used as the
				// base URL, so relative links in the content resolve against it.
				String html = AdvClientApi.injectJavascriptProxy(getRequest().getAdContent());
				if (interstitialWebViewClient != null) {
					interstitialWebViewClient.interstitial = Interstitial.this;
					interstitialWebViewClient.loadedFirstTime = false;
				}
				if (getRequest().isOldVersion()) {
					sharedWebView.get().addOldJavascriptInterface();
				}
				sharedWebView.get().getWebView(AdManager.getInstance().getContext())
						.loadDataWithBaseURL(getRequest().getAdUrl(), html, "text/html", "UTF-8", null);
				if (getRequest().isOldVersion()) {
					timeoutRunnable = new OldBannerInterstitialTimeoutRunnable(Interstitial.this);
					Interstitial.this.handler.postDelayed(timeoutRunnable, 1000);
				}
			}
		}

		@Override
		protected void onRequestLoaded() {
			// Banners load their content, videos with a VAST document are cached first, and
			// anything else, such as a video without a VAST document, is ready at once.
			if (Interstitial.this.adType.getMediaType() == MediaType.BANNER_AD) {
				loadAdContent();
			} else if (Interstitial.this.adType.getMediaType() == MediaType.VIDEO_AD
					&& Interstitial.this.request.getVastDocument() != null) {
				preloadVideo();
			} else {
				interstitialReady();
			}
		}

		@Override
		protected void onLeaveWithUrl(URL url) {
			// Do nothing
		}

		@Override
		protected void onError(Error error) {
			if (interstitialWebViewClient != null) {
				// Reattaches the client in case showFromActivity detached it, so a later load's
				// page finish and errors reach this instance again.
				interstitialWebViewClient.interstitial = Interstitial.this;
			}
			if (Interstitial.this.listener != null) {
				Interstitial.this.listener.onInterstitialFailWithError(Interstitial.this, error);
			}
		}

		@Override
		protected void onClearCurrentBanner() {
			// Do nothing
		}
	};
}

/*
 * Shows one interstitial fullscreen and passes ad view events on to the Interstitial's listener.
 * onCreate reads the request, ad type, video path, web view id and interstitial id from the intent
 * and looks the Interstitial up in Interstitial.INTERSTITIALS. It then builds a black layout with
 * a fullscreen InterstitialAdView and a centred progress bar. With a web view id the activity
 * shows the shared web view directly; without one the ad view loads the request itself. finish
 * calls Interstitial.destroy, and a leave URL recorded on the Interstitial makes onResume close
 * the activity when the user returns.
 */
package com.zalvotix.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * The Activity to show {@link Interstitial} views.
 * 
 */
public class InterstitialActivity extends Activity {

	/**
	 * Saved and restored with the instance state, so after recreation the back-button delay still
	 * counts from the first creation.
	 */
	private static final String BUNDLE_START_TIME = "BUNDLE_START_TIME";
	static final String INTENT_PARAM_REQUEST = "INTENT_PARAM_REQUEST";
	static final String INTENT_PARAM_AD_TYPE = "INTENT_PARAM_AD_TYPE";
	static final String INTENT_PARAM_VIDEO_FILE = "INTENT_PARAM_VIDEO_FILE";
	static final String INTENT_PARAM_WEB_VIEW_ID = "INTENT_PARAM_WEB_VIEW_ID";
	static final String INTENT_PARAM_INTERSTITIAL_ID = "INTENT_PARAM_INTERSTITIAL_ID";
	private static final int AD_VIEW_ID = 12345;

	private InterstitialAdView interstitialAdView;
	private Request request;
	private AdType adType;
	private File videoFile;

	/** The interstitial. */
	private Interstitial interstitial;

	/** The shared web view id. */
	private Integer webViewId;

	/** The progress bar. */
	private ProgressBar progressBar;

	/** The start time. */
	private long startTime;

	/**
	 * A class that is used to pass {@link Request} call backs to / from
	 * {@link InterstitialActivity}.
	 * 
	 */
	private static class InterstitialAdView extends AdView {

		/** The interstitial. */
		private Interstitial interstitial;

		/**
		 * Instantiates a new interstitial ad view.
		 * 
		 * @param context
		 *            the context
		 * @param attrs
		 *            the attrs
		 */
		public InterstitialAdView(Context context, AttributeSet attrs) {
			super(context, attrs);
			// Reads the activity's interstitial field when the view is constructed, so onCreate
			// must resolve the interstitial before creating this view. finish later clears this
			// copy separately.
			interstitial = ((InterstitialActivity) getContext()).interstitial;
		}

		@Override
		void onClearCurrentBanner() {
			super.onClearCurrentBanner();
			// The listener is only told the ad finished when the state is FINISHED. The activity
			// stays open if a leave URL was recorded, and onResume closes it on return.
			if (adController.getState() == AdController.State.FINISHED) {
				if (interstitial != null && interstitial.getListener() != null) {
					interstitial.getListener().onInterstitialDidFinishAd(
							((InterstitialActivity) getContext()).interstitial);
				}
				if (leaveURL == null) {
					((InterstitialActivity) getContext()).finish();
				}
			}
		}

		@Override
		void onLeaveWithUrl(URL url) {
			// leaveUrl is recorded with or without a listener, and onResume relies on it to detect
			// the return.
			if (interstitial != null) {
				interstitial.leaveUrl = url;
				if (interstitial.getListener() != null) {
					interstitial.getListener().onInterstitialWillLeaveApplicationWithUrl(interstitial, url);
				}
			}
			super.onLeaveWithUrl(url);
		}

		/**
		 * Hides the progress bar and notifies the listener once the ad is
		 * showing.
		 */
		@Override
		void onUpdateUI() {
			super.onUpdateUI();
			// onInterstitialShowAd fires on each UI update while the state is SHOWING.
			if (adController.getState() == AdController.State.SHOWING) {
				((InterstitialActivity) getContext()).progressBar.setVisibility(View.GONE);
				if (interstitial != null && interstitial.getListener() != null) {
					interstitial.getListener().onInterstitialShowAd(interstitial);
				}
			}
		}

		@Override
		public void setAdType(AdType adType) {
			// Same restriction as the Interstitial constructor: only the two fullscreen types are
			// allowed.
			if (adType != AdType.BANNER_FULLSCREEN && adType != AdType.VIDEO_FULLSCREEN) {
				throw new UnsupportedOperationException(adType + " is not supported by "
						+ getClass().getSimpleName());
			}
			this.adType = adType;
			adController.setAdType(adType);
		}

		@Override
		public void loadRequest(Request request) {
			this.request = request;
			adController.setRequest(request);
			// No fetch happens here. A request with a non-empty ad URL is reported straight to the
			// controller as loaded content.
			if (!TextUtils.isEmpty(request.getAdUrl())) {
				adController.contentLoaded(request, null);
			}
		}

		@Override
		int[] performOnMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Returns the incoming specs unchanged, so the view takes whatever size its parent
			// gives it, here MATCH_PARENT in both directions.
			return new int[] { widthMeasureSpec, heightMeasureSpec };
		}

		/**
		 * Calls interstitial callback method on skip.
		 */
		@Override
		void onSkip() {
			// The ad view is paused and destroyed before the listener is told and the activity
			// finishes.
			onPause();
			onDestroy();
			if (interstitial != null && interstitial.getListener() != null) {
				interstitial.getListener().onInterstitialSkipAd(interstitial);
			}
			super.onSkip();
			((InterstitialActivity) getContext()).finish();
		}

		@Override
		void onError(Error error) {
			super.onError(error);
			if (interstitial != null && interstitial.getListener() != null) {
				interstitial.getListener().onInterstitialFailWithError(interstitial, error);
			}
			// Only a non-null error closes the activity.
			if (error != null) {
				((InterstitialActivity) getContext()).finish();
			}
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Hardware acceleration is requested only from API 11, where the flag exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		// onRestoreInstanceState overwrites this when the activity is recreated.
		startTime = new Date().getTime();

		if (getIntent() != null) {
			if (getIntent().hasExtra(INTENT_PARAM_REQUEST)) {
				request = getIntent().getParcelableExtra(INTENT_PARAM_REQUEST);
			}
			if (getIntent().hasExtra(INTENT_PARAM_AD_TYPE)) {
				adType = (AdType) getIntent().getSerializableExtra(INTENT_PARAM_AD_TYPE);
			}
			if (getIntent().hasExtra(INTENT_PARAM_VIDEO_FILE)) {
				videoFile = new File(getIntent().getStringExtra(INTENT_PARAM_VIDEO_FILE));
			}
			if (getIntent().hasExtra(INTENT_PARAM_WEB_VIEW_ID)) {
				webViewId = getIntent().getIntExtra(INTENT_PARAM_WEB_VIEW_ID, -1);
			}
			if (getIntent().hasExtra(INTENT_PARAM_INTERSTITIAL_ID)) {
				// If the id has no entry in the map, this is null, and every callback checks for
				// that.
				interstitial = Interstitial.INTERSTITIALS.get(getIntent().getIntExtra(
						INTENT_PARAM_INTERSTITIAL_ID, 0));
			}
		}
		// The request and the ad type are required; every other extra is optional.
		if (request == null || adType == null) {
			throw new RuntimeException(
					"Failed to start IntersentialActivity INTENT_PARAM_REQUEST or INTENT_PARAM_AD_TYPE was not passed to activity");
		}

		// requestFeature must be called before setContentView below, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		RelativeLayout rlLayout = new RelativeLayout(this);
		rlLayout.setBackgroundColor(Color.BLACK);

		// Created only after the interstitial has been resolved, because the view's constructor
		// reads it.
		interstitialAdView = new InterstitialAdView(this, null);
		interstitialAdView.setId(AD_VIEW_ID);
		interstitialAdView.setAdType(adType);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rlLayout.addView(interstitialAdView, params);

		setContentView(rlLayout);

		progressBar = new ProgressBar(this);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Added after the ad view, so it draws on top until onUpdateUI hides it in the SHOWING
		// state.
		rlLayout.addView(progressBar, params);
		if (request != null && videoFile != null) {
			request.setVideoFile(videoFile);
		}
		// A web view id means the banner content is already in the shared web view. The id and the
		// request are given to the ad view, which then shows the ad instead of loading it.
		if (webViewId != null) {
			interstitialAdView.sharedWebViewId = webViewId;
			interstitialAdView.request = request;
			interstitialAdView.adController.setRequest(request);
			interstitialAdView.onShowAd();
		} else {
			interstitialAdView.loadRequest(request);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putLong(BUNDLE_START_TIME, startTime);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			startTime = savedInstanceState.getLong(BUNDLE_START_TIME);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// A recorded leave URL means the user is coming back from the opened link. The listener is
		// told, the URL is cleared so the return is not reported twice, and the activity closes.
		if (interstitial != null && interstitial.leaveUrl != null) {
			if (interstitial.getListener() != null) {
				interstitial.getListener().onInterstitialWillReturnToApplication(interstitial);
			}
			interstitial.leaveUrl = null;
			finish();
		}
		interstitialAdView.onResume();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		interstitialAdView.onPause();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		interstitialAdView.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		super.finish();
		// destroy drops the registry entry and the listener. Both references are then cleared, so
		// later ad view callbacks find no interstitial.
		if (interstitial != null) {
			interstitial.destroy();
		}
		interstitial = null;
		interstitialAdView.interstitial = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Skipping is only allowed once the ad is showing or after the first 10 seconds
		if (interstitialAdView.adController.getState() == AdController.State.SHOWING
				|| TimeUnit.SECONDS.convert(new Date().getTime() - startTime, TimeUnit.MILLISECONDS) >= 10) {
			// Elapsed milliseconds are truncated to whole seconds, so 9,999 ms becomes 9 and is
			// still too early unless the ad is showing. Even when skipping is allowed, back does
			// nothing while a leave URL is pending.
			if (interstitialAdView.leaveURL == null) {
				interstitialAdView.onSkip();
			}
		}
	}

}

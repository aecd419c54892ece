/*
 * Plays a video ad from the request's cached file, or else from its URL, with a sound toggle at
 * the top left and a skip countdown at the bottom right. onPrepared records the impression, shows
 * the sound button and starts the countdown, which ends by making the close button skip the ad. A
 * tap on the prepared video opens the click-through and fires tracking; completion closes the
 * banner and an error reports failure. The position and muted flag are shared across these paths
 * and survive state saving via SavedState.
 */
package com.zalvotix.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

class VideoViewBannerImplementation extends BannerViewImplementation implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public VideoViewBannerImplementation(Context context, AdView adView) {
		super(context, adView);

		skipTextView = new TextView(getContext());
		skipTextView.setTextColor(Color.BLACK);
		skipTextView.setTextSize(12f);
		skipTextView.setPadding(DIP.toPX(7), DIP.toPX(2), DIP.toPX(7), DIP.toPX(2));
		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#66ffffff"));
		skipTextView.setBackgroundDrawable(colorDrawable);
		skipTextView.setVisibility(View.GONE);
		
		LayoutParams skipTextLayoutParams = new LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
		skipTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); 
		skipTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); 
		skipTextLayoutParams.bottomMargin = DIP.toDP(getAdView().getAdType() == AdType.VIDEO_SLIM ? 2 : 10);
		skipTextLayoutParams.rightMargin = DIP.toDP(getAdView().getAdType() == AdType.VIDEO_SLIM ? 2 : 10);
		
		videoView18 = new InterceptVideoView(context);
		LayoutParams videoLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); 
		videoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		videoView18.setOnPreparedListener(this);
		videoView18.setOnCompletionListener(this);
		videoView18.setOnErrorListener(this);
		
		addView(videoView18, videoLayoutParams);
		addView(skipTextView, skipTextLayoutParams);
		
		videoView18.setClickable(true);
		videoView18.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						click();
					}
				}
				);
		
		soundButton = new ButtonPlus(getContext());
		soundButton.setText(Strings.SOUND.toString());
		boolean small = adView.getAdType() == AdType.BANNER_STANDART || adView.getAdType() == AdType.VIDEO_SLIM;
		// Small layouts shrink the icon by 1.2, so a 40-pixel icon becomes round(33.3) = 33.
		int adjustmentWidth = small ? Math.round(Drawables.SOUND_ON_BUTTON.getWidth() / 1.2f) : Drawables.SOUND_ON_BUTTON.getWidth();
		int adjustmentHeight = small ? Math.round(Drawables.SOUND_ON_BUTTON.getHeight() / 1.2f) : Drawables.SOUND_ON_BUTTON.getHeight();
		
		LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{Drawables.SOUND_ON_BUTTON.getDrawable()});
		// Id 0 lets updateMuted swap the icon with setDrawableByLayerId without rebuilding the
		// background.
		layerDrawable.setId(0, 0);
		// The right and bottom insets equal the 48 dp button size minus the icon size, pinning the
		// icon to the top-left corner; with a 96-pixel button and a 33-pixel icon each inset is
		// 63.
		layerDrawable.setLayerInset(0, 0, 0, DIP.toPX(48) - adjustmentWidth, DIP.toPX(48) - adjustmentHeight);
		
		LayoutParams soundButtonLayoutParams = new LayoutParams(DIP.toPX(48), DIP.toPX(48));
		soundButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		soundButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		soundButtonLayoutParams.leftMargin = DIP.toDP(small ? 0 : 10);
		soundButtonLayoutParams.topMargin = DIP.toDP(small ? 0 : 10);
		
		addView(soundButton, soundButtonLayoutParams);
		soundButton.setBackgroundDrawable(layerDrawable);
		soundButton.setVisibility(View.GONE);
		soundButton.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						soundButtonClicked();
					}
				}
				);
		
	}

	private void soundButtonClicked() {
		// Taps before the first onPrepared are ignored, since only then is mediaPlayer set.
		if (mediaPlayer != null) {
			muted = !muted;
			updateMuted();
		}
	}
	
	private void updateMuted() {
		LayerDrawable layerDrawable = (LayerDrawable) soundButton.getBackground();
		layerDrawable.setDrawableByLayerId(0, (muted ? Drawables.SOUND_OFF_BUTTON : Drawables.SOUND_ON_BUTTON).getDrawable());
		if (mediaPlayer != null) {
			// Volume is all or nothing on both channels; the icon changes even when no player
			// exists yet.
			float volume = muted ? 0f : 1f;
			mediaPlayer.setVolume(volume, volume);
		}
	}
	
	@Override
	protected void displayAdContent(Request request, AdController adController) {
		super.displayAdContent(request, adController);
		prepared = false;
		adController.showContent();
		if (request.getVideoFile() != null) {
			AdLog.v(getClass() + " started playing from cached file " + request.getVideoFile().getAbsolutePath());
			videoView18.setVideoPath(request.getVideoFile().getAbsolutePath());
		} else {
			AdLog.v(getClass() + " started playing from URL " + request.getAdUrl());
			videoView18.setVideoURI(Uri.parse(request.getAdUrl()));
		}
		// The mutedStart extension forces mute only on a fresh start, so a position restored after
		// a state change keeps the user's own choice.
		if (currentPosition == 0 && getRequest().getVastDocument() != null && getRequest().getVastDocument().getInline().getCreative().getExtensionValue(MUTED_START)) {
			muted = true;
		}		
		// Seeking before start resumes playback, for example at 12000 ms after a restore, instead
		// of from the beginning.
		videoView18.seekTo(currentPosition);
		videoView18.start();
		AdLog.i("Current position " + currentPosition);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Must run before pause, because the position is only read while the player reports
		// playing.
		updateCurrentPosition();
		videoView18.pause();
		removeCallbacks(skipRunnable);
	}

	private void updateCurrentPosition() {
		// With a player, a paused or failing player leaves the last stored position untouched;
		// without one, the view's own position is used.
		if (mediaPlayer != null) {
			try {
				if (mediaPlayer.isPlaying()) {
					currentPosition = mediaPlayer.getCurrentPosition();
				}
			} catch (Exception ignore) {}
		} else {
			currentPosition = videoView18.getCurrentPosition();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		videoView18.resume();
		videoView18.seekTo(currentPosition);
		videoView18.start();
	}
	
	@Override
	void clearAdContent() {
		super.clearAdContent();
		currentPosition = 0;
		muted = false;
		mediaPlayer = null;
		videoView18.stopPlayback();		
		prepared = false;
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		getAdController().failedToShowContent(getRequest());
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion and close the banner as finished.
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		getAdController().closeBanner(true);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mediaPlayer = mp;
		prepared = true;
		// Drops any pending tick so that a second preparation does not run two countdowns.
		removeCallbacks(skipRunnable);
		getRequest().impression();
		skipTextView.setOnClickListener(null);
		if (getRequest().getVastDocument() != null) {
			// The remaining wait is the VAST skip offset minus what was already played: an offset
			// of 5000 ms resumed at 2000 ms leaves 3000. Without a VAST document the previous
			// value is kept.
			skipOffset = getRequest().getVastDocument().getInline().getCreative().getLinear().getSkipOffset() - currentPosition;			
		}
		if (skipOffset > 0) {
			AdLog.i("Skip button will appear in " + TimeUnit.SECONDS.convert(skipOffset, TimeUnit.MILLISECONDS) + " seconds");
			postDelayed(skipRunnable, 1000);
		}		
		// The sound button is offered only for VAST ads without the mutedStart extension, after
		// the current muted flag is applied to the player.
		if (getRequest().getVastDocument() != null && !getRequest().getVastDocument().getInline().getCreative().hasExtension(MUTED_START)) {
			updateMuted();
			soundButton.setVisibility(View.VISIBLE);
		}
		contentIsShowing();
	}

	private void skip() {
		// Playback is cleared before the skip event is tracked and the controller is told.
		clearAdContent();
		getRequest().getVastDocument().getInline().getCreative().getLinear().trackEvent("skip");
		getAdController().onSkip();
	}

	private void click() {
		videoView18.stopPlayback();
		prepared = false;
		VASTVideoClicks clicks = getRequest().getVastDocument() != null
				? getRequest().getVastDocument().getInline().getCreative().getLinear().getClicks() : null;
		if (clicks != null) {
			getAdController().openActivityUrl(clicks.getClickThrough());
			clicks.track();
		} else {
			AdLog.w("No VideoClicks in VAST");
		}
		// The ad view is told of the click even when the VAST has no VideoClicks.
		getAdView().onClick();
	}

	/**
	 * True from onPrepared until playback is stopped or cleared; it gates taps in
	 * InterceptVideoView.
	 */
	private boolean prepared;
	private long skipOffset;
	private TextView skipTextView;
	private VideoView18 videoView18;
	private ButtonPlus soundButton;

	private static final String MUTED_START = "mutedStart";
	
	/**
	 * Playback position in milliseconds, used to resume after a pause, a restore or a redisplay.
	 */
	private int currentPosition = 0;
	private MediaPlayer mediaPlayer;
	private boolean muted;

	private Runnable skipRunnable = new Runnable() {
		@Override
		public void run() {
			// Each tick subtracts a second and then shows whole seconds, truncated: 3000 ms shows
			// 2, then 1, and at 0 the close button appears; 2500 ms shows 1, then 500 truncates to
			// 0 and the close button appears.
			skipOffset -= 1000;
			if (skipTextView != null) {
				if(TimeUnit.SECONDS.convert(skipOffset, TimeUnit.MILLISECONDS) > 0) {
					skipTextView.setVisibility(View.VISIBLE); 
					skipTextView.setText(Strings.CAN_SKIP_AFTER + " " + TimeUnit.SECONDS.convert(skipOffset, TimeUnit.MILLISECONDS));
					postDelayed(this, 1000);
				} else {
					skipTextView.setVisibility(View.GONE);
					showManualCloseButton();
					// The close button now skips the ad, replacing whatever listener it had
					// before.
					manualCloseButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							skip();
							skipTextView.setVisibility(View.GONE);

						}
					});
				}
			}
		}
	};

	@Override
	void closeBanner(boolean auto) {
		// Stopping playback and the countdown first keeps a late countdown tick from firing after
		// the close.
		videoView18.stopPlayback();
		removeCallbacks(skipRunnable);
		getAdController().closeBanner(auto);
	}

	private class InterceptVideoView extends VideoView18 {
		public InterceptVideoView(Context context) {
			super(context);
		}
		public boolean onTouchEvent(MotionEvent ev) {
			// Only a press on a prepared video counts as a click; other events return false
			// without reaching the base view's touch handling.
			if (ev.getAction() == MotionEvent.ACTION_DOWN && prepared) {
				click();
				return true;
			}
			return false;
		}
	}
	
	static class SavedState extends BaseSavedState {

		int currentPosition;
		boolean muted;

		public SavedState(Parcelable source) {
			super(source);
		}

		public SavedState(Parcel in) {
			super(in);
			// Fields are read in the order writeToParcel writes them: the position first, then
			// muted as a byte.
			currentPosition = in.readInt();
			muted = in.readByte() == 1;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(currentPosition);
			out.writeByte(muted ? (byte) 1 : (byte) 0);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState savedState = new SavedState(superState);
		updateCurrentPosition();
		savedState.currentPosition = currentPosition;
		savedState.muted = muted;
		AdLog.i("onSaveInstanceState CurrentPosition = " + currentPosition);
		AdLog.i("onSaveInstanceState Muted = " + muted);
		return savedState;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// State saved by another class goes to the superclass unchanged.
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		currentPosition = savedState.currentPosition;
		videoView18.seekTo(currentPosition);
		// The restored flag reaches the player and the icon when updateMuted next runs, such as
		// from onPrepared.
		muted = savedState.muted;
		AdLog.i("onRestoreInstanceState CurrentPosition " + currentPosition);
		AdLog.i("onRestoreInstanceState muted = " + muted);
	}


}

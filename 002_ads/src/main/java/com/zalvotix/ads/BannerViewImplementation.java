/*
 * Base for the views that show one ad inside an AdView. displayAdContent must run before
 * contentIsShowing, because contentIsShowing reads the stored request's close times. It then posts
 * two timers on this view's message queue: one closes the banner as an automatic close, the other
 * reveals the close button. clearAdContent, onPause and onDestroy cancel both timers. Every close,
 * timed or tapped, goes to the controller's closeBanner with a flag saying which kind it was.
 */
package com.zalvotix.ads;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A banner shown inside an AdView. displayAdContent hands it the request and controller;
 * contentIsShowing starts the request's auto close and manual close button, in seconds.
 */
abstract class BannerViewImplementation extends RelativeLayout {

    private final AdView adView;
    private Request request;
    private AdController adController;
    protected ButtonPlus manualCloseButton;

    /**
     * Both runnables are fields so that removeCallbacks can match the very instances that were
     * posted; a fresh Runnable for each post could not be cancelled.
     */
    private final Runnable autoCloseRunnable = new Runnable() {
        @Override
        public void run() {
            closeBanner(true);
        }
    };

    private final Runnable manualCloseRunnable = new Runnable() {
        @Override
        public void run() {
            showManualCloseButton();
        }
    };

    BannerViewImplementation(Context context, AdView adView) {
        super(context);
        this.adView = adView;
    }

    protected void displayAdContent(Request request, AdController adController) {
        this.request = request;
        this.adController = adController;
    }

    void clearAdContent() {
        stopCloseTimers();
    }

    /**
     * Nothing is restarted here: timers cancelled by onPause come back only when contentIsShowing
     * is called again.
     */
    protected void onResume() {
    }

    protected void onPause() {
        stopCloseTimers();
    }

    void onDestroy() {
        stopCloseTimers();
    }

    /**
     * Needs displayAdContent first, since the controller stays null until then.
     */
    void closeBanner(boolean auto) {
        adController.closeBanner(auto);
    }

    /**
     * @return true when the banner handled the click itself
     */
    boolean onClick() {
        return false;
    }

    /**
     * An auto close time of 0 closes nothing; a manual close time of -1 shows no button.
     */
    void contentIsShowing() {
        // Cancelling first means a repeat call restarts both countdowns instead of stacking a
        // second pair.
        stopCloseTimers();
        if (request.getAutoCloseTime() > 0) {
            // The long 1000L keeps the product from overflowing int for very large times; an auto
            // close of 10 posts after 10000 ms.
            postDelayed(autoCloseRunnable, request.getAutoCloseTime() * 1000L);
        }
        // A manual close of 0 posts with no delay, so the button appears on the next pass of the
        // queue.
        if (request.getManualCloseTime() >= 0) {
            postDelayed(manualCloseRunnable, request.getManualCloseTime() * 1000L);
        }
    }

    /**
     * Shows the close button in the top right corner; a tap closes the banner.
     */
    void showManualCloseButton() {
        // The button is built and added only once; later calls just make it visible again and
        // raise it.
        if (manualCloseButton == null) {
            manualCloseButton = new ButtonPlus(getContext());
            manualCloseButton.setText(Strings.CLOSE.toString());
            manualCloseButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeBanner(false);
                }
            });
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, DIP.toPX(30));
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            addView(manualCloseButton, params);
        }
        manualCloseButton.setVisibility(View.VISIBLE);
        // Raised so it stays above content views that were added after it.
        manualCloseButton.bringToFront();
    }

    AdView getAdView() {
        return adView;
    }

    Request getRequest() {
        return request;
    }

    AdController getAdController() {
        return adController;
    }

    private void stopCloseTimers() {
        removeCallbacks(autoCloseRunnable);
        removeCallbacks(manualCloseRunnable);
    }
}

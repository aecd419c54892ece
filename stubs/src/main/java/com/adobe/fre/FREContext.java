// Stand-in for the AIR runtime's Java API (com.adobe.fre), which only the AIR runtime ships.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

/**
 * A context of an extension. The host (the runtime; here an example or a test) hands it the app's
 * Activity and receives every status event it dispatches.
 */
public abstract class FREContext {

    /** Receives the events that the context dispatches to the app. */
    public interface StatusEventListener {
        void onStatusEvent(String code, String level);
    }

    private Activity activity;
    private StatusEventListener statusEventListener;

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return activity;
    }

    /**
     * Calls the listener at once on the calling thread; the AIR runtime delivers the event to
     * ActionScript asynchronously.
     */
    public void dispatchStatusEventAsync(String code, String level) {
        if (statusEventListener != null) {
            statusEventListener.onStatusEvent(code, level);
        }
    }

    /** Called by the host when it creates the context. */
    public void attachHost(Activity activity, StatusEventListener statusEventListener) {
        this.activity = activity;
        this.statusEventListener = statusEventListener;
    }
}

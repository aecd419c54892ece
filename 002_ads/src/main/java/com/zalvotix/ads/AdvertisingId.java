/*
 * Looks up the Google Play Services advertising id together with its limit-ad-tracking flag. Once
 * the service reports itself unavailable, a static flag makes every later call return null without
 * querying again.
 */
package com.zalvotix.ads;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.IOException;

class AdvertisingId {

    /**
     * Set by an IOException or missing Play Services and never cleared, so no further lookups
     * happen in this process.
     */
    private static boolean advIdNotAvailable = false;
    /**
     * Holds the limit-ad-tracking setting reported by the lookup.
     */
    public final boolean disabled;
    public final String id;

    public static boolean isAdvIdNotAvailable() {
        return advIdNotAvailable;
    }

    public static AdvertisingId getAdvertisingId() {
        // Play Services versions below 4100000 skip the lookup and return null.
        if (AdManager.getInstance().getGooglePlayServicesVersion() < 4100000) {
            return null;
        }

        if (advIdNotAvailable) {
            return null;
        }

        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(AdManager.getInstance().getApplicationContext());
            return new AdvertisingId(adInfo.isLimitAdTrackingEnabled(),
                    adInfo.getId());
        } catch (IOException e) {
            AdLog.w("Advertising id is not available - IOException");
            advIdNotAvailable = true;
            return null;
        } catch (GooglePlayServicesNotAvailableException e) {
            AdLog.w("Advertising id is not available - GooglePlayServicesNotAvailableException");
            advIdNotAvailable = true;
            return null;
        } catch (IllegalStateException e) {
            // The client throws IllegalStateException when called on the main thread; that case is
            // rethrown unchecked rather than returning null.
            throw new RuntimeException(e);
        } catch (Exception e) {
            // Other failures return null without setting the flag, so the next call tries again.
            AdLog.w("Failed to retrieve advertising id", e);
            return null;
        }
    }

    private AdvertisingId(boolean disabled, String id) {
        this.disabled = disabled;
        this.id = id;
    }
}

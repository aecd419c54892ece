// Stand-in for Google Play services, which a device provides and this machine has not.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
    /**
     * Takes a message, where Play services' constructor takes an int error code.
     */
    public GooglePlayServicesNotAvailableException(String message) {
        super(message);
    }
}

/*
 * marshall writes a Parcelable into a pooled Parcel with no flags and copies out its bytes. It
 * recycles the Parcel in finally, even if writing throws. unmarshall rebuilds a new Parcel from
 * those bytes, which the caller must recycle.
 */
package com.zalvotix.ads;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Turns a Parcelable into bytes and back into a Parcel, for state kept as a byte array.
 */
abstract class ParcelableUtil {

    static byte[] marshall(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        try {
            parcelable.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    /**
     * The returned Parcel is read from its start; the caller owns it.
     */
    static Parcel unmarshall(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // After unmarshall the position sits at the end of the data; without this reset the first
        // read would find nothing.
        parcel.setDataPosition(0);
        return parcel;
    }
}

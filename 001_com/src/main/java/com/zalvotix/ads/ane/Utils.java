package com.zalvotix.ads.ane;

import com.adobe.fre.FREObject;

public class Utils {

    /**
     * The checked exceptions from FREObject are rethrown unchecked, so callers need no throws
     * clause. Inside AneFunction they become the fail object.
     */
    public static FREObject asBoolean(final boolean value) {
        try {
            return FREObject.newObject(value);
        } catch (Exception e) {
            throw new RuntimeException("Failed to create boolean", e);
        }
    }

    public static FREObject asString(final String value) {
        try {
            return FREObject.newObject(value);
        } catch (Exception e) {
            throw new RuntimeException("Failed to create string", e);
        }
    }

    public static FREObject asInteger(final int value) {
        try {
            return FREObject.newObject(value);
        } catch (Exception e) {
            throw new RuntimeException("Failed to create integer", e);
        }
    }
}

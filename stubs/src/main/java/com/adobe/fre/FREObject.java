// Stand-in for the AIR runtime's Java API (com.adobe.fre), which only the AIR runtime ships.
package com.adobe.fre;

/** A value passed between the app's ActionScript side and the native side. */
public class FREObject {
    private final Object value;

    private FREObject(Object value) {
        this.value = value;
    }

    public static FREObject newObject(int value) {
        return new FREObject(value);
    }

    public static FREObject newObject(boolean value) {
        return new FREObject(value);
    }

    public static FREObject newObject(String value) {
        return new FREObject(value);
    }

    /**
     * A non-numeric value throws ClassCastException here; the AIR API throws
     * FRETypeMismatchException.
     */
    public int getAsInt() {
        return ((Number) value).intValue();
    }

    public boolean getAsBool() {
        return (Boolean) value;
    }

    public String getAsString() {
        return (String) value;
    }
}

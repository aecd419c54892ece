package com.zalvotix.ads.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class NativeBridge implements FREExtension {

    public static NativeContext nativeContext;

    @Override
    public FREContext createContext(final String contextType) {
        Log.i("createContext() " + contextType);
        // Each call replaces the static reference, so dispose only reaches the most recent
        // context.
        nativeContext = new NativeContext();
        return nativeContext;
    }

    @Override
    public void dispose() {
        Log.i("dispose()");
        // Throws NullPointerException if dispose runs before any context was created.
        nativeContext.dispose();
        nativeContext = null;
    }

    @Override
    public void initialize() {
        Log.i("initialize()");
    }
}

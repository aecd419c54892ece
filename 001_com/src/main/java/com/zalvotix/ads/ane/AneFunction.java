package com.zalvotix.ads.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public abstract class AneFunction implements FREFunction {

    /**
     * Any exception, including a bad context cast, is logged and answered with the fail object
     * instead of reaching the runtime.
     */
    @Override
    public FREObject call(final FREContext context, final FREObject[] args) {
        try {
            return performCall((NativeContext) context, args);
        } catch (Exception e) {
            Log.e("Failed to perform call " + getClass().getSimpleName(), e);
        }
        return getFailObject();
    }

    /**
     * Subclasses may override this; the default failure value is false.
     */
    protected FREObject getFailObject() {
        return Utils.asBoolean(false);
    }

    protected abstract FREObject performCall(NativeContext context, FREObject[] args) throws Exception;
}

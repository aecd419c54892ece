/*
 * Detaches the AdView with the given id from the ANE layout, then drops it from ObjectHolder.
 */
package com.zalvotix.ads.ane.functions.adview;

import com.adobe.fre.FREObject;
import com.zalvotix.ads.AdView;
import com.zalvotix.ads.ane.AneFunction;
import com.zalvotix.ads.ane.NativeContext;
import com.zalvotix.ads.ane.ObjectHolder;
import com.zalvotix.ads.ane.Utils;

public class RemoveBanner extends AneFunction {

    @Override
    protected FREObject performCall(NativeContext context, FREObject[] args) throws Exception {

        AdView adView = ObjectHolder.getInstance().get(args[0].getAsInt(), AdView.class);
        // The view must be fetched before the holder entry is removed. After the remove call, the
        // id no longer resolves to this view.
        context.getANELayout().removeView(adView);
        ObjectHolder.getInstance().remove(args[0].getAsInt());
        return Utils.asBoolean(true);
    }
}

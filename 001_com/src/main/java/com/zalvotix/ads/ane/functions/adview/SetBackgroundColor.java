/*
 * Sets the background color of the AdView with id args[0], built from separate color components.
 */
package com.zalvotix.ads.ane.functions.adview;

import android.graphics.Color;

import com.adobe.fre.FREObject;
import com.zalvotix.ads.AdView;
import com.zalvotix.ads.ane.AneFunction;
import com.zalvotix.ads.ane.NativeContext;
import com.zalvotix.ads.ane.ObjectHolder;
import com.zalvotix.ads.ane.Utils;

public class SetBackgroundColor extends AneFunction {

    @Override
    protected FREObject performCall(NativeContext context, FREObject[] args) throws Exception {

        // Color.argb takes alpha first, so args[4] is alpha and args[1] to args[3] are red, green
        // and blue, each from 0 to 255. For example, arguments 1 to 4 of 255, 0, 0, 128 give
        // half-transparent red, 0x80FF0000.
        int color = Color.argb(args[4].getAsInt(), args[1].getAsInt(), args[2].getAsInt(),
                args[3].getAsInt());

        AdView adView = ObjectHolder.getInstance().get(args[0].getAsInt(), AdView.class);
        adView.setBackgroundColor(color);

        return Utils.asBoolean(true);
    }
}

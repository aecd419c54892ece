/*
 * Moves and resizes an existing AdView by rewriting the RelativeLayout params that CreateAdView
 * gave it. The arguments are id, x, y, width and height, and each position and size value is
 * converted with context.toPX.
 */
package com.zalvotix.ads.ane.functions.adview;

import android.widget.RelativeLayout;

import com.adobe.fre.FREObject;
import com.zalvotix.ads.AdView;
import com.zalvotix.ads.ane.AneFunction;
import com.zalvotix.ads.ane.NativeContext;
import com.zalvotix.ads.ane.ObjectHolder;
import com.zalvotix.ads.ane.Utils;

public class SetFrame extends AneFunction {

    @Override
    protected FREObject performCall(NativeContext context, FREObject[] args) throws Exception {

        AdView adView = ObjectHolder.getInstance().get(args[0].getAsInt(), AdView.class);

        // The cast holds because CreateAdView added the view with RelativeLayout.LayoutParams. The
        // top-left alignment rules set there are kept, so the margins still act as x and y.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)adView.getLayoutParams();

        params.leftMargin = context.toPX(args[1].getAsInt());
        params.topMargin = context.toPX(args[2].getAsInt());
        params.width = context.toPX(args[3].getAsInt());
        params.height = context.toPX(args[4].getAsInt());

        adView.setLayoutParams(params);
        adView.requestLayout();

        return Utils.asBoolean(true);
    }
}

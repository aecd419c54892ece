/*
 * Creates an AdView, places it in the context's ANE layout at the given position and size, and
 * registers it in ObjectHolder. It returns the integer id from that registration, which the other
 * adview functions use to look the view up. Each listener callback forwards an ad event to
 * ActionScript through context.dispatch, tagged with that id so the event can be matched to the
 * right view.
 */
package com.zalvotix.ads.ane.functions.adview;

import android.widget.RelativeLayout;

import com.adobe.fre.FREObject;
import com.zalvotix.ads.AdView;
import com.zalvotix.ads.AdViewListener;
import com.zalvotix.ads.ane.AneFunction;
import com.zalvotix.ads.ane.NativeContext;
import com.zalvotix.ads.ane.ObjectHolder;
import com.zalvotix.ads.ane.Utils;

import java.net.URL;
import java.util.HashMap;

public class CreateAdView extends AneFunction {

    @Override
    protected FREObject performCall(final NativeContext context, FREObject[] args) throws Exception {

        final AdView adView = new AdView(context.getActivity());

        // The arguments are x, y, width and height in the units that context.toPX converts to
        // pixels.
        int x = args[0].getAsInt();
        int y = args[1].getAsInt();
        int width = args[2].getAsInt();
        int height = args[3].getAsInt();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(context.toPX(width),
                context.toPX(height));

        // Aligning to the parent's top-left corner makes leftMargin and topMargin act as absolute
        // x and y offsets inside the RelativeLayout. SetFrame later rewrites these same margins.
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        params.leftMargin = context.toPX(x);
        params.topMargin = context.toPX(y);

        context.getANELayout().addView(adView, params);

        // The id is final so the anonymous listener below can capture it, and every event dispatch
        // carries it.
        final int id = ObjectHolder.getInstance().insert(adView);

        adView.setAdViewListener(new AdViewListener() {

            @Override
            public void onAdViewWillReturnToApplication(AdView adView) {

                context.dispatch(id, "willReturnToApplication");
            }

            @Override
            public void onAdViewWillLeaveApplicationWithUrl(AdView adView, URL url) {

                HashMap<String, Object> args = new HashMap<String, Object>();
                // A null URL is sent as an empty string, so the "url" key is always present in the
                // event arguments.
                args.put("url", url != null ? url.toString() : "");
                context.dispatch(id, "willLeaveWithUrl", args);
            }

            @Override
            public void onAdViewSkipAd(AdView adView) {

                context.dispatch(id, "skipAd");
            }

            @Override
            public void onAdViewShowAd(AdView adView) {

                context.dispatch(id, "showAd");
            }

            @Override
            public void onAdViewReceiveAd(AdView adView) {

                context.dispatch(id, "receiveAd");
            }

            @Override
            public void onAdViewFailWithError(AdView adView, com.zalvotix.ads.Error error) {

                HashMap<String, Object> args = new HashMap<String, Object>();
                // A null error is sent as an empty string, so the "error" key is always present.
                args.put("error", error != null ? error.toString() : "");
                context.dispatch(id, "failWithError", args);
            }

            @Override
            public void onAdViewDidFinishAd(AdView adView) {

                context.dispatch(id, "finishAd");
            }
        });

        return Utils.asInteger(id);
    }

    @Override
    protected FREObject getFailObject() {

        // -1 is returned to the ActionScript caller in place of an id when the call fails.
        return Utils.asInteger(-1);
    }
}

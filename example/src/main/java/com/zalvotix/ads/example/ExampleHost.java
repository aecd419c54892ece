/*
 * Drives the AIR extension's Java side end to end in one Robolectric test, acting as the AIR
 * runtime and the device. It builds an SdkHost, initializes NativeBridge and attaches the Activity
 * and an event listener to its context. It then calls the context's functions by name to create,
 * load and show a banner and a video interstitial. Between calls it plays by hand what Robolectric
 * does not (page load, starting the requested activity, video preparation and completion) and
 * waits for the matching events. Results, events and server hits are printed, and the run ends by
 * disposing the extension and stopping the server.
 */
package com.zalvotix.ads.example;

import static com.zalvotix.ads.SdkHost.find;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.webkit.WebView;
import android.widget.VideoView;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.zalvotix.ads.InterstitialActivity;
import com.zalvotix.ads.SdkHost;
import com.zalvotix.ads.ane.NativeBridge;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the AIR runtime and the device for an AIR app that shows a banner and an interstitial, and
 * prints each call's result, each event the extension dispatches and each URL the ad server
 * stand-in served.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    /**
     * Every event code in the order it came; waitForEvent matches substrings of these.
     */
    private final List<String> events = new ArrayList<String>();
    private FREContext context;
    private SdkHost host;

    @Test
    public void run() throws Exception {
        // the device: the app's activity, the permissions granted at install, free space, and the
        // ad server stand-in that the SDK is pointed at
        host = new SdkHost();

        // the runtime: load the extension and create its context
        NativeBridge extension = new NativeBridge();
        extension.initialize();
        context = extension.createContext("");
        // Only the code is kept, and the level is ignored; recording it is what lets the waits
        // below see the event.
        context.attachHost(host.activity, (code, level) -> {
            System.out.println("event   " + code);
            events.add(code);
        });

        call("initialize", "example-app", true, "INFO");
        call("getVersion");

        // createAdView returns an int handle that the later AdView calls take as their first
        // argument; createRequest returns a request handle the same way.
        int banner = call("createAdView", 0, 0, 320, 50).getAsInt();
        call("setAdTypeAdView", banner, "BANNER_STANDART");
        call("loadRequestAdView", banner, call("createRequest").getAsInt());
        waitForEvent("receiveAd");
        // Robolectric's WebView renders nothing: the page has finished loading
        WebView page = find(host.activity.getWindow().getDecorView(), WebView.class);
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        waitForEvent("showAd");

        int interstitial = call("createInterstitial", "VIDEO_FULLSCREEN").getAsInt();
        call("loadRequestInterstitial", interstitial, call("createRequest").getAsInt());
        // Built from the handle, so only this interstitial's receiveAd matches, not the banner's
        // earlier one.
        waitForEvent("\"id\":" + interstitial + ",\"eventType\":\"receiveAd\"");
        call("showInterstitial", interstitial);
        // Android starts the activity that showInterstitial asked for
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        InterstitialActivity shown = Robolectric.buildActivity(InterstitialActivity.class, intent).setup().get();
        // the player prepares the cached video and plays it to its end
        VideoView video = find(shown.getWindow().getDecorView(), VideoView.class);
        MediaPlayer player = new MediaPlayer();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        shadowOf(video).getOnCompletionListener().onCompletion(player);
        waitForEvent("finishAd");

        call("removeBanner", banner);
        // A fixed pause for the last tracking requests to be sent before the hits are printed;
        // nothing checks that they were.
        Thread.sleep(500);
        for (String hit : host.server.getHits()) {
            System.out.println("served  " + hit);
        }
        extension.dispose();
        host.server.stop();
    }

    private FREObject call(String name, Object... args) {
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            // Integer, Boolean and String are handled; a null goes through as a String, and any
            // other type fails the String cast.
            if (args[i] instanceof Integer) {
                objects[i] = FREObject.newObject((Integer) args[i]);
            } else if (args[i] instanceof Boolean) {
                objects[i] = FREObject.newObject((Boolean) args[i]);
            } else {
                objects[i] = FREObject.newObject((String) args[i]);
            }
        }
        FREObject result = context.getFunctions().get(name).call(context, objects);
        System.out.println("call    " + name + " -> " + describe(result));
        return result;
    }

    private static String describe(FREObject result) {
        // Tries int, then boolean, then String, relying on the ClassCastException each wrong
        // getter throws: 3 prints "3", true prints "true", and text prints as it is.
        if (result == null) {
            return "null";
        }
        try {
            return String.valueOf(result.getAsInt());
        } catch (ClassCastException notAnInt) {
        }
        try {
            return String.valueOf(result.getAsBool());
        } catch (ClassCastException notABoolean) {
        }
        return result.getAsString();
    }

    /** Runs the main looper, letting the SDK's background work finish, until such an event came. */
    private void waitForEvent(String part) throws Exception {
        host.waitFor(() -> events.stream().anyMatch(event -> event.contains(part)));
    }
}

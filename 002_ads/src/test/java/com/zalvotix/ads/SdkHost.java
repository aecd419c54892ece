/*
 * Builds the Robolectric setting shared by the SDK tests and the example. The constructor clears
 * AdManager's static instance and starts an AdServer on a free loopback port, whose URL goes into
 * the zalvotix.api.url property. It then sets up an Activity with the internet and network-state
 * permissions and free storage. Callers build it before initializing AdManager. waitFor drives the
 * main looper while polling, and the static helpers find views and play page loads, script bridge
 * calls and taps by hand.
 */
package com.zalvotix.ads;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalvotix.ads.stubs.AdServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Plays the device and the app for the tests: an Activity with the manifest's permissions
 * granted, the device's free space, and the ad server stand-in that the SDK is pointed at.
 */
public class SdkHost {
    public final ActivityController<Activity> controller;
    public final Activity activity;
    /**
     * It stays up after the test: the SDK's tracking thread outlives the test and may still be
     * sending to it.
     */
    public final AdServer server;

    public SdkHost() throws Exception {
        // Every test gets a new Application, so the SDK's singleton starts anew.
        Field instance = AdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Port 0 lets the system pick a free port, so no fixed port is needed; getUrl reports the
        // one chosen.
        server = new AdServer(0);
        System.setProperty("zalvotix.api.url", server.getUrl());
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        // registerStats takes a block count, free blocks and available blocks; 100000 of each
        // makes the external cache's storage report every block free.
        ShadowStatFs.registerStats(activity.getExternalCacheDir().getParentFile(), 100000, 100000, 100000);
    }

    /** Runs the main looper, letting background tasks finish, until the condition holds. */
    public void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round sleeps 20 ms of real time so background threads move on, then advances the
        // paused main looper by 20 ms so posted and delayed main-thread work runs; after 15 s it
        // fails, listing the server's hits.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out; hits " + server.getHits());
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    public void waitForHit(String prefix) throws Exception {
        // Hits match by their start, so "GET /track/click" also matches "GET
        // /track/click?type=standart".
        waitFor(() -> server.getHits().stream().anyMatch(hit -> hit.startsWith(prefix)));
    }

    /** The first view of that class inside the given one. */
    public static <T extends View> T find(View view, Class<T> type) {
        // Depth-first in child order, the view itself checked first; null when nothing matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Plays the page: it has finished loading. */
    public static void pageFinished(WebView webView) {
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
    }

    /** Plays the page's script calling the object it was given under that name. */
    public static void js(WebView webView, String name, String method, String... args) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface(name);
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        // Finds the public method taking as many Strings as args were given, e.g. two args find
        // method(String, String); setAccessible lets it be invoked even when the bridge's class is
        // not public.
        Method call = bridge.getClass().getMethod(method, types);
        call.setAccessible(true);
        call.invoke(bridge, (Object[]) args);
    }

    /** A finger down and up on the view. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The up comes 50 ms after the down at the same point, well short of a long press, so it
        // reads as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }
}

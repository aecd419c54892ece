package com.zalvotix.ads.ane;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.adobe.fre.FREObject;
import com.zalvotix.ads.AdManager;
import com.zalvotix.ads.stubs.AdServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * Plays the AIR runtime and the device for the tests: an app Activity with the manifest's
 * permissions granted, the ad server stand-in, and the extension loaded as the runtime loads it.
 */
class AneHost {
    final Activity activity;
    final AdServer server;
    final NativeBridge bridge = new NativeBridge();
    final NativeContext context;
    final List<JSONObject> events = new ArrayList<JSONObject>();

    AneHost() throws Exception {
        // Every test gets a new Application, so the SDK's singleton starts anew.
        Field instance = AdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        server = new AdServer(0);
        System.setProperty("zalvotix.api.url", server.getUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        bridge.initialize();
        context = (NativeContext) bridge.createContext("");
        context.attachHost(activity, (code, level) -> {
            try {
                events.add(new JSONObject(code));
            } catch (Exception e) {
                throw new AssertionError(code, e);
            }
        });
    }

    /** Calls a function by name as the runtime does; ints, booleans and strings become FREObjects. */
    FREObject call(String name, Object... args) {
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof Integer) {
                objects[i] = FREObject.newObject((Integer) args[i]);
            } else if (args[i] instanceof Boolean) {
                objects[i] = FREObject.newObject((Boolean) args[i]);
            } else {
                objects[i] = FREObject.newObject((String) args[i]);
            }
        }
        return context.getFunctions().get(name).call(context, objects);
    }

    void initialize() {
        call("initialize", "app-1", true, "VERBOSE");
    }

    /** Runs the main looper, letting background tasks finish, until the condition holds. */
    void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out; events " + events + ", hits " + server.getHits());
            }
            Thread.sleep(20);
        }
    }

    void waitForEvent(int id, String eventType) throws Exception {
        waitFor(() -> eventTypes(id).contains(eventType));
    }

    void waitForHit(String prefix) throws Exception {
        waitFor(() -> server.getHits().stream().anyMatch(hit -> hit.startsWith(prefix)));
    }

    List<String> eventTypes(int id) throws Exception {
        List<String> types = new ArrayList<String>();
        for (JSONObject event : events) {
            if (event.getInt("id") == id) {
                types.add(event.getString("eventType"));
            }
        }
        return types;
    }

    void close() {
        if (NativeBridge.nativeContext != null) {
            bridge.dispose();
        }
        server.stop();
    }
}

/*
 * Builds the extension the way the runtime loads it. The NativeBridge is initialized, a context is
 * created, and the context is attached to the SdkHost activity with a callback that parses each
 * dispatched event code as JSON into events. Tests call functions by name through call and then
 * poll events by view id with waitForEvent. close disposes the bridge only while a native context
 * is still set, so a test that has already disposed it is not disposed twice.
 */
package com.zalvotix.ads.ane;

import com.adobe.fre.FREObject;
import com.zalvotix.ads.SdkHost;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Plays the AIR runtime beside the device: the extension loaded as the runtime loads it, its
 * functions called by name, and the events it dispatches collected.
 */
class AneHost extends SdkHost {
    final NativeBridge bridge = new NativeBridge();
    final NativeContext context;
    final List<JSONObject> events = new ArrayList<JSONObject>();

    AneHost() throws Exception {
        bridge.initialize();
        context = (NativeContext) bridge.createContext("");
        // The level argument is ignored. A code that is not JSON turns into an AssertionError
        // carrying the raw text.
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
        // An unknown function name makes the map lookup return null, so the call fails with a
        // NullPointerException.
        return context.getFunctions().get(name).call(context, objects);
    }

    void initialize() {
        call("initialize", "app-1", true, "VERBOSE");
    }

    void waitForEvent(int id, String eventType) throws Exception {
        waitFor(() -> eventTypes(id).contains(eventType));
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
    }
}

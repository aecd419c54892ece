/*
 * Checks the manager functions (initialize, log level and flag, version, app id), request objects,
 * and the ObjectHolder that maps integer ids to the objects behind them. setUp builds a host but
 * does not initialize it, so each test decides when and how initialize is called. dispose is shown
 * to clear the static native context, empty and detach the extension layout, and drop ids, so a
 * fresh context no longer finds an earlier request.
 */
package com.zalvotix.ads.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.ViewGroup;

import com.adobe.fre.FREObject;
import com.zalvotix.ads.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManagerAndRequestTest {
    private AneHost host;

    @Before
    public void setUp() throws Exception {
        host = new AneHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void disposeClearsTheIdsAndDetachesTheLayout() {
        host.initialize();
        int requestId = host.call("createRequest").getAsInt();
        host.call("createAdView", 0, 0, 320, 50);
        ViewGroup content = host.activity.findViewById(android.R.id.content);
        ViewGroup layout = host.context.getANELayout();
        // Creating a view is what attaches the extension layout to the activity's content view.
        assertSame(content, layout.getParent());

        host.bridge.dispose();

        assertNull(NativeBridge.nativeContext);
        assertNull(layout.getParent());
        assertEquals(0, layout.getChildCount());
        // A new context after dispose answers null for the old request id, so ids do not outlive
        // dispose.
        NativeContext next = (NativeContext) host.bridge.createContext("");
        assertNull(next.getFunctions().get("getAppIdRequest").call(next, new FREObject[] {FREObject.newObject(requestId)}));
    }

    @Test
    public void initializeTurnsTheManagerOnAndRefusesAnUnknownLevel() {
        assertFalse(host.call("isInitialized").getAsBool());
        assertTrue(host.call("initialize", "app-1", true, "DEBUG").getAsBool());
        assertTrue(host.call("isInitialized").getAsBool());
        // An unknown level makes initialize return false and leaves the earlier DEBUG level in
        // place.
        assertFalse(host.call("initialize", "app-1", true, "LOUD").getAsBool());
        assertEquals("DEBUG", host.call("getLogLevel").getAsString());
    }

    @Test
    public void versionAndTheAppIdGivenToInitialize() {
        host.call("initialize", "app-7", false, "ERROR");
        // getVersion gives a fixed string that does not depend on the app id or level passed to
        // initialize.
        assertEquals("34", host.call("getVersion").getAsString());
        assertEquals("app-7", host.call("getAppIdManager").getAsString());
    }

    @Test
    public void logLevelAndLoggingFlag() {
        host.initialize();
        assertTrue(host.call("setLogLevel", "WARNING").getAsBool());
        assertEquals("WARNING", host.call("getLogLevel").getAsString());
        assertTrue(host.call("setLogEnabled", false).getAsBool());
        assertFalse(host.call("isLogEnabled").getAsBool());
        assertTrue(host.call("setLogEnabled", true).getAsBool());
        assertTrue(host.call("isLogEnabled").getAsBool());
    }

    @Test
    public void requestAppIdRoundTripsAndOtherIdsFail() {
        // Before initialize, createRequest gives -1 instead of an id.
        assertEquals("a request needs the SDK initialized", -1, host.call("createRequest").getAsInt());
        host.initialize();
        int requestId = host.call("createRequest").getAsInt();
        // A new request has no app id of its own, so the returned object reads as a null string.
        assertNull(host.call("getAppIdRequest", requestId).getAsString());
        assertTrue(host.call("setAppId", requestId, "app-2").getAsBool());
        assertEquals("app-2", host.call("getAppIdRequest", requestId).getAsString());

        int viewId = host.call("createAdView", 0, 0, 320, 50).getAsInt();
        // setAppId on an id that is not a request is refused. getAppIdRequest then returns no
        // object at all, just as for an unknown id such as 999.
        assertFalse(host.call("setAppId", viewId, "app-3").getAsBool());
        assertNull(host.call("getAppIdRequest", viewId));
        assertNull(host.call("getAppIdRequest", 999));
    }

    @Test
    public void objectHolderLooksUpByIdAndType() throws Exception {
        host.initialize();
        ObjectHolder holder = ObjectHolder.getInstance();
        Request request = new Request();
        int requestId = holder.insert(request);
        // null can be stored and gets its own id, but looking it up fails just as it does for a
        // missing id.
        int nullId = holder.insert(null);
        assertNotEquals(requestId, nullId);
        assertSame(request, holder.get(requestId, Request.class));
        // The lookup accepts any supertype of the stored object, such as Object, but throws for an
        // unrelated type such as String.
        assertSame("a supertype finds it too", request, holder.get(requestId, Object.class));
        for (int id : new int[] {nullId, 12345}) {
            try {
                holder.get(id, Request.class);
                fail("id " + id);
            } catch (RuntimeException expected) {
            }
        }
        try {
            holder.get(requestId, String.class);
            fail("wrong type");
        } catch (RuntimeException expected) {
        }
        // After remove, the id is unknown again and its lookup throws.
        holder.remove(requestId);
        try {
            holder.get(requestId, Request.class);
            fail("removed");
        } catch (RuntimeException expected) {
        }
    }
}

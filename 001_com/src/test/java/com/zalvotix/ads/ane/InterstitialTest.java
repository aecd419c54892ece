/*
 * Drives the full-screen ad functions through AneHost and checks loading, readiness, showing
 * through InterstitialActivity, and the events and tracking hits that follow. A web interstitial
 * loads into a shared WebView held inside the Interstitial, which the test reaches by reflection.
 * The test finishes that page by hand and waits for receiveAd before showing. show checks the
 * activity intent the extension starts and builds that activity with Robolectric. Video
 * interstitials cache their media file and are played through the VideoView's listeners.
 */
package com.zalvotix.ads.ane;

import static com.zalvotix.ads.SdkHost.find;
import static com.zalvotix.ads.SdkHost.js;
import static com.zalvotix.ads.SdkHost.pageFinished;
import static com.zalvotix.ads.SdkHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.VideoView;

import com.zalvotix.ads.AdType;
import com.zalvotix.ads.Interstitial;
import com.zalvotix.ads.InterstitialActivity;
import com.zalvotix.ads.Request;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
    private AneHost host;

    @Before
    public void setUp() throws Exception {
        host = new AneHost();
        host.initialize();
    }

    @After
    public void tearDown() {
        host.close();
    }

    private int load(String type) {
        // Unlike the banner helper, this does not wait for receiveAd, so each caller waits for the
        // state it needs.
        int id = host.call("createInterstitial", type).getAsInt();
        assertTrue(host.call("loadRequestInterstitial", id, host.call("createRequest").getAsInt()).getAsBool());
        return id;
    }

    /** The shared web view that a web interstitial loads its page into. */
    private WebView sharedWebView(int id) throws Exception {
        // sharedWebView holds an object whose get method returns another object carrying the
        // webView field. setAccessible lets the test reach both whatever their access.
        Object counter = field(ObjectHolder.getInstance().get(id, Interstitial.class), "sharedWebView");
        Method get = counter.getClass().getDeclaredMethod("get");
        get.setAccessible(true);
        return (WebView) field(get.invoke(counter), "webView");
    }

    /**
     * The interstitial's web view once the fetched page has been put into it: the server's hit
     * comes before that, as the page is handed over on the main thread.
     */
    private WebView loadedWebView(int id, Object previousLoad) throws Exception {
        WebView webView = sharedWebView(id);
        // Compares by identity with the earlier loaded data. That is null for a first load, or the
        // data of an earlier load, so a reload into the same view is seen only once new data
        // arrives.
        host.waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != previousLoad);
        return webView;
    }

    private static Object field(Object object, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses, so the
        // field must be declared there.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    private int loadWebInterstitial() throws Exception {
        int id = load("BANNER_FULLSCREEN");
        // null because nothing has been put into the view yet.
        pageFinished(loadedWebView(id, null));
        host.waitForEvent(id, "receiveAd");
        return id;
    }

    /** Shows the interstitial and starts the activity it asks for, as Android would. */
    private ActivityController<InterstitialActivity> show(int id) {
        // showInterstitial only starts InterstitialActivity through the host activity. The test
        // takes the recorded intent and builds that activity from it, running create, start and
        // resume.
        assertTrue(host.call("showInterstitial", id).getAsBool());
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(InterstitialActivity.class, intent).setup();
    }

    @Test
    public void createOnlyFullscreenTypes() {
        int web = host.call("createInterstitial", "BANNER_FULLSCREEN").getAsInt();
        int video = host.call("createInterstitial", "VIDEO_FULLSCREEN").getAsInt();
        // Both full-screen types get positive ids, while every other type gets -1.
        assertTrue(web > 0 && video > 0);
        assertEquals(-1, host.call("createInterstitial", "BANNER_STANDART").getAsInt());
        assertEquals(-1, host.call("createInterstitial", "VIDEO_SLIM").getAsInt());
        assertEquals(-1, host.call("createInterstitial", "POPUP").getAsInt());
        assertEquals("VIDEO_FULLSCREEN", host.call("getAdTypeInterstitial", video).getAsString());
        assertTrue(host.call("setAdPlaceInterstitial", web, "level_end").getAsBool());
        assertEquals("level_end", host.call("getAdPlaceInterstitial", web).getAsString());
    }

    @Test
    public void webInterstitialIsReadyOnceItsPageHasLoaded() throws Exception {
        int id = load("BANNER_FULLSCREEN");
        // Right after the request, the interstitial is loading but not yet ready.
        assertTrue(host.call("isLoading", id).getAsBool());
        assertFalse(host.call("isReady", id).getAsBool());
        host.waitForHit("GET /page/fullscreen");
        // A show before ready starts no activity.
        host.call("showInterstitial", id);
        assertNull("not shown before ready", shadowOf(host.activity).getNextStartedActivity());
        pageFinished(loadedWebView(id, null));
        host.waitForEvent(id, "receiveAd");
        assertTrue(host.call("isReady", id).getAsBool());

        // Once ready, another load request sends nothing, so the server still holds only the first
        // ad request.
        host.call("loadRequestInterstitial", id, host.call("createRequest").getAsInt());
        host.waitFor(() -> true);
        assertEquals("a ready interstitial loads nothing more", 1, host.server.getAdRequests().size());
    }

    @Test
    public void videoInterstitialCachesItsMediaFile() throws Exception {
        int id = load("VIDEO_FULLSCREEN");
        host.waitForEvent(id, "receiveAd");
        assertTrue(host.call("isReady", id).getAsBool());
        assertTrue(host.server.getHits().contains("GET /media/fullscreen_video.mp4"));
        // The video is stored under the external cache directory by its file name, and the cached
        // copy is expected to be 4096 bytes long.
        File cached = new File(host.activity.getExternalCacheDir(), "zalvotix/media/fullscreen_video.mp4");
        assertEquals(4096, cached.length());
    }

    @Test
    public void backAfterTheAdShowsSkipsItAndItIsShownOnce() throws Exception {
        int id = loadWebInterstitial();
        ActivityController<InterstitialActivity> controller = show(id);
        host.waitForEvent(id, "showAd");
        host.waitForHit("GET /track/impression?type=fullscreen");

        // Back after the ad has shown counts as a skip: skipAd is added and the activity finishes.
        controller.get().onBackPressed();
        assertEquals(Arrays.asList("receiveAd", "showAd", "skipAd"), host.eventTypes(id));
        assertTrue(controller.get().isFinishing());

        // A shown interstitial is not shown again, so no second activity starts.
        host.call("showInterstitial", id);
        assertNull(shadowOf(host.activity).getNextStartedActivity());
    }

    @Test
    public void pageCloseFinishesTheAd() throws Exception {
        int id = loadWebInterstitial();
        ActivityController<InterstitialActivity> controller = show(id);
        // close from the page ends the ad with finishAd and finishes the activity.
        js(sharedWebView(id), "AdvClientAPIProxy", "close", "{}");
        host.waitForEvent(id, "finishAd");
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void tapLeavesThroughTheClickUrlAndComesBack() throws Exception {
        int id = loadWebInterstitial();
        ActivityController<InterstitialActivity> controller = show(id);
        tap(sharedWebView(id));
        host.waitForEvent(id, "willLeaveWithUrl");
        assertTrue(host.eventTypes(id).contains("finishAd"));
        // After a tap the ad finishes and leaves, but the activity stays open until the user comes
        // back.
        assertFalse(controller.get().isFinishing());

        // Pausing and resuming the activity counts as the return. willReturnToApplication is
        // dispatched and the activity finishes.
        controller.pause().resume();
        assertTrue(host.eventTypes(id).contains("willReturnToApplication"));
        assertTrue(controller.get().isFinishing());
        host.waitForHit("GET /track/click?type=fullscreen");
    }

    @Test
    public void withoutAListenerTheAdStillClosesOnReturn() throws Exception {
        int id = loadWebInterstitial();
        Interstitial interstitial = ObjectHolder.getInstance().get(id, Interstitial.class);
        // With the listener removed no events arrive, so the test polls the leaveUrl field to know
        // the tap has been handled.
        interstitial.setInterstitialListener(null);
        ActivityController<InterstitialActivity> controller = show(id);
        tap(sharedWebView(id));
        host.waitFor(() -> field(interstitial, "leaveUrl") != null);
        controller.pause().resume();
        // The activity still closes on return even with no listener to tell.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void videoInterstitialPlaysTheCachedFileToTheEnd() throws Exception {
        int id = load("VIDEO_FULLSCREEN");
        host.waitForEvent(id, "receiveAd");
        ActivityController<InterstitialActivity> controller = show(id);
        // Searches the activity's own window, because the video is shown there rather than in the
        // host layout.
        VideoView videoView = find(controller.get().getWindow().getDecorView(), VideoView.class);
        // The video plays from the cached path, not from the network.
        assertTrue(shadowOf(videoView).getVideoPath().endsWith("zalvotix/media/fullscreen_video.mp4"));
        host.waitForEvent(id, "showAd");
        MediaPlayer player = new MediaPlayer();
        // Being prepared starts the show, which is tracked as vast_impression. Completion then
        // finishes both the ad and the activity.
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        host.waitForHit("GET /track/vast_impression?type=fullscreen_video");
        shadowOf(videoView).getOnCompletionListener().onCompletion(player);
        host.waitForEvent(id, "finishAd");
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void pageThatWaitsIsReadyOnlyWhenItSaysSo() throws Exception {
        int id = load("BANNER_FULLSCREEN");
        WebView webView = loadedWebView(id, null);
        // waitUntilLoaded makes the page-finished signal insufficient, so the interstitial becomes
        // ready only when the page calls bannerLoaded.
        js(webView, "AdvClientAPIProxy", "waitUntilLoaded");
        pageFinished(webView);
        host.waitFor(() -> true);
        assertFalse(host.call("isReady", id).getAsBool());
        js(webView, "AdvClientAPIProxy", "bannerLoaded");
        host.waitForEvent(id, "receiveAd");
    }

    @Test
    public void oldVersionAdIsReadiedBySetConfigOrTimesOut() throws Exception {
        // ad_version 1 marks an older ad, which becomes ready only after the page calls setConfig
        // on the AdvClientAPI bridge.
        host.server.setAnswerExtras("\"ad_version\": 1");
        int id = load("BANNER_FULLSCREEN");
        WebView webView = loadedWebView(id, null);
        pageFinished(webView);
        host.waitFor(() -> true);
        assertFalse(host.call("isReady", id).getAsBool());
        js(webView, "AdvClientAPI", "setConfig", "{\"banner\": {\"action\": \"link\"}}");
        host.waitForEvent(id, "receiveAd");

        int silent = load("BANNER_FULLSCREEN");
        pageFinished(loadedWebView(silent, null));
        // An older ad that never calls setConfig fails with NO_FILL within 11 seconds of
        // main-looper time and never sends receiveAd.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(Arrays.asList("failWithError"), host.eventTypes(silent));
        assertEquals("NO_FILL", host.events.get(host.events.size() - 1).getJSONObject("data").getString("error"));

        // loaded again after the failure, a new-version ad is ready once its page has loaded
        host.server.setAnswerExtras("");
        // Keeps the failed load's data so loadedWebView can wait for the reload to put new data
        // into the same shared view.
        Object failedLoad = shadowOf(sharedWebView(silent)).getLastLoadDataWithBaseURL();
        // A failed interstitial can be loaded again with a new request.
        host.call("loadRequestInterstitial", silent, host.call("createRequest").getAsInt());
        pageFinished(loadedWebView(silent, failedLoad));
        host.waitForEvent(silent, "receiveAd");
    }

    @Test
    public void failedLoadIsReported() throws Exception {
        host.server.stop();
        int id = load("VIDEO_FULLSCREEN");
        host.waitForEvent(id, "failWithError");
        assertFalse(host.call("isReady", id).getAsBool());
    }

    @Test
    public void backIsRefusedForTenSecondsBeforeTheAdShows() throws Exception {
        // Builds the activity from a hand-made intent, without any load, to test the back rule on
        // its own.
        Request request = ObjectHolder.getInstance().get(host.call("createRequest").getAsInt(), Request.class);
        Intent intent = new Intent(host.activity, InterstitialActivity.class)
                .putExtra("INTENT_PARAM_REQUEST", request)
                .putExtra("INTENT_PARAM_AD_TYPE", AdType.BANNER_FULLSCREEN);
        InterstitialActivity fresh = Robolectric.buildActivity(InterstitialActivity.class, intent).setup().get();
        // Back right after the start is refused.
        fresh.onBackPressed();
        assertFalse(fresh.isFinishing());

        Bundle saved = new Bundle();
        // A saved start time 10 seconds in the past makes the restored activity treat the waiting
        // period as over, so back finishes it.
        saved.putLong("BUNDLE_START_TIME", System.currentTimeMillis() - 10000);
        InterstitialActivity restored = Robolectric.buildActivity(InterstitialActivity.class, intent).setup(saved).get();
        restored.onBackPressed();
        assertTrue(restored.isFinishing());
    }
}

/*
 * Drives the banner-view functions through AneHost by name, as the runtime would, and checks what
 * appears on the Android side: the view's layout, the requests and tracking hits recorded by the
 * host's server, and the events the extension dispatches. load creates a view, sets its type and
 * place, starts a request and waits for receiveAd. showWebBanner then finishes the page in the
 * view's WebView and waits for showAd. Most tests start from a shown banner, act through the
 * page's script bridge, URL schemes, taps or the video player's listeners, and then wait for the
 * expected hit or event.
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

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.zalvotix.ads.AdView;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
    /** The middles of the sound button's pictures: green for sound on, red for sound off. */
    private static final int GREEN = 0xFF2E7D32;
    private static final int RED = 0xFFB71C1C;

    /**
     * Rebuilt and initialized with app id "app-1" before every test and closed after it, so each
     * test starts with its own ids and event list.
     */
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

    /**
     * Looks the id up in the shared ObjectHolder, which throws rather than returning null when the
     * id is unknown or not an AdView (ManagerAndRequestTest checks both cases).
     */
    private AdView view(int id) throws Exception {
        return ObjectHolder.getInstance().get(id, AdView.class);
    }

    /** The shown banner: the AdView's child with id 100. */
    private RelativeLayout banner(int viewId) throws Exception {
        return view(viewId).findViewById(100);
    }

    /** The banner's button that says "close", once shown. */
    private Button closeButton(int viewId) throws Exception {
        RelativeLayout banner = banner(viewId);
        // Scans only the banner's direct children. A close button that is not yet visible counts
        // as absent, so waitFor can poll this helper until it returns a button.
        for (int i = 0; i < banner.getChildCount(); i++) {
            View child = banner.getChildAt(i);
            if (child instanceof Button && ((Button) child).getText().toString().equals("close")
                    && child.getVisibility() == View.VISIBLE) {
                return (Button) child;
            }
        }
        // null means no close button is shown yet.
        return null;
    }

    private int load(String type) throws Exception {
        // Both cube types get a square frame and every other type a slim one: BANNER_CUBE and
        // VIDEO_CUBE give 320 by 320, while BANNER_STANDART and VIDEO_SLIM give 320 by 50.
        int height = type.endsWith("CUBE") ? 320 : 50;
        int viewId = host.call("createAdView", 0, 0, 320, height).getAsInt();
        host.call("setAdTypeAdView", viewId, type);
        host.call("setAdPlaceAdView", viewId, "top");
        // The true result only means the request has started. The ad arrives later, so the helper
        // waits for receiveAd rather than relying on the return value.
        assertTrue(host.call("loadRequestAdView", viewId, host.call("createRequest").getAsInt()).getAsBool());
        host.waitForEvent(viewId, "receiveAd");
        return viewId;
    }

    /** Loads a web banner, plays its page to the end of loading and waits for it to show. */
    private int showWebBanner(String type) throws Exception {
        int viewId = load(type);
        // Robolectric's WebView does not load pages by itself, so the end of loading is played by
        // hand. showAd only follows that step.
        pageFinished(find(view(viewId), WebView.class));
        host.waitForEvent(viewId, "showAd");
        return viewId;
    }

    @Test
    public void createPlaceAndRemoveAView() throws Exception {
        // The arguments are left, top, width and height in points, and the layout params hold them
        // converted by toPX. For example, top 20 becomes topMargin toPX(20).
        int id = host.call("createAdView", 10, 20, 320, 50).getAsInt();
        AdView view = view(id);
        // A new view is added straight into the extension's own layout.
        assertEquals(host.context.getANELayout(), view.getParent());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        assertEquals(host.context.toPX(20), params.topMargin);
        assertEquals(host.context.toPX(320), params.width);

        // The params reference taken earlier now shows the new left margin, so setFrame changes
        // the existing layout params in place rather than swapping them.
        assertTrue(host.call("setFrame", id, 1, 2, 300, 250).getAsBool());
        assertEquals(host.context.toPX(1), params.leftMargin);
        assertEquals(host.context.toPX(250), view.getLayoutParams().height);
        // The components arrive as red, green, blue and alpha in 0..255. Here 255, 0, 0, 128
        // becomes ARGB 0x80FF0000, with alpha 128 written as 0x80.
        host.call("setBackgroundColor", id, 255, 0, 0, 128);
        assertEquals(0x80FF0000, ((ColorDrawable) view.getBackground()).getColor());

        assertTrue(host.call("setAdTypeAdView", id, "BANNER_CUBE").getAsBool());
        // A full-screen type is refused for a view, and the earlier BANNER_CUBE stays in place.
        assertFalse(host.call("setAdTypeAdView", id, "VIDEO_FULLSCREEN").getAsBool());
        assertEquals("BANNER_CUBE", host.call("getAdTypeAdView", id).getAsString());
        host.call("setAdPlaceAdView", id, "bottom");
        assertEquals("bottom", host.call("getAdPlaceAdView", id).getAsString());

        // After removal the view is detached and its id no longer answers, so getAdPlaceAdView
        // reads as false instead of giving a place.
        assertTrue(host.call("removeBanner", id).getAsBool());
        assertNull(view.getParent());
        assertFalse(host.call("getAdPlaceAdView", id).getAsBool());
    }

    @Test
    public void webBannerLoadsShowsAndCountsTheImpression() throws Exception {
        // Extra JSON members for the server's ad answer. Here the ad field points at a page on the
        // same server, and its query string must reach the server unchanged.
        host.server.setAnswerExtras("\"ad\": \"" + host.server.getUrl() + "page/standart?a=1&b=2\"");
        int viewId = showWebBanner("BANNER_STANDART");
        // Each recorded request is a form of value lists. The type goes out in the server's own
        // spelling, so BANNER_STANDART is sent as standart.
        Map<String, List<String>> form = host.server.getAdRequests().get(0);
        assertEquals(Arrays.asList("app-1"), form.get("app_id"));
        assertEquals(Arrays.asList("standart"), form.get("type"));
        assertEquals(Arrays.asList("top"), form.get("ad_place"));
        assertTrue(host.server.getHits().contains("GET /page/standart?a=1&b=2"));
        // The impression hit is sent after showing, so the test waits for it rather than checking
        // at once.
        host.waitForHit("GET /track/impression?type=standart");
        // Exactly these two events, in this order. Any extra event for this view fails the check.
        assertEquals(Arrays.asList("receiveAd", "showAd"), host.eventTypes(viewId));
    }

    @Test
    public void loadFailsWithoutATypeOrAnAppIdAndReportsAServerThatIsGone() throws Exception {
        int viewId = host.call("createAdView", 0, 0, 320, 50).getAsInt();
        int requestId = host.call("createRequest").getAsInt();
        // No type has been set yet, so this first load is refused.
        assertFalse(host.call("loadRequestAdView", viewId, requestId).getAsBool());

        host.call("setAdTypeAdView", viewId, "BANNER_STANDART");
        // Clearing the context's app id and giving the request an empty one leaves the load with
        // no app id at all, which is refused too.
        host.context.setAppId(null);
        host.call("setAppId", requestId, "");
        assertFalse(host.call("loadRequestAdView", viewId, requestId).getAsBool());

        host.call("setAppId", requestId, "app-1");
        // With the server stopped, the load still starts and returns true. The failure comes back
        // later as a failWithError event whose data holds NETWORK_ERROR.
        host.server.stop();
        assertTrue(host.call("loadRequestAdView", viewId, requestId).getAsBool());
        host.waitForEvent(viewId, "failWithError");
        // Takes the newest event, expecting the awaited failure to be the last thing dispatched.
        JSONObject event = host.events.get(host.events.size() - 1);
        assertEquals("NETWORK_ERROR", event.getJSONObject("data").getString("error"));
    }

    @Test
    public void clickFinishesLeavesAndReturns() throws Exception {
        int viewId = showWebBanner("BANNER_CUBE");
        // Calls click on the page's bridge object with empty JSON options, as page script would.
        js(find(view(viewId), WebView.class), "AdvClientAPIProxy", "click", "{}");
        host.waitForHit("GET /track/click?type=cube");
        host.waitForHit("GET /track/close?type=cube");
        // A click closes the banner with finishAd and then hands out the landing URL in
        // willLeaveWithUrl.
        assertEquals(Arrays.asList("receiveAd", "showAd", "finishAd", "willLeaveWithUrl"), host.eventTypes(viewId));
        assertEquals(host.server.getUrl() + "landing/cube",
                host.events.get(host.events.size() - 1).getJSONObject("data").getString("url"));

        // Cycling the host activity through pause, stop, restart and resume is what makes the
        // extension report willReturnToApplication after a leave.
        host.controller.pause().stop().restart().resume();
        assertEquals("willReturnToApplication", host.events.get(host.events.size() - 1).getString("eventType"));
    }

    @Test
    public void pageTracksOpensAndCloses() throws Exception {
        int viewId = showWebBanner("BANNER_STANDART");
        WebView webView = find(view(viewId), WebView.class);
        // A track call with the bare name autoclose goes to the server's /track/autoclose, with
        // the banner type added.
        js(webView, "AdvClientAPIProxy", "track", "autoclose", "{}");
        // Placeholders in a full track URL are filled in: {platform} with android and {n} from the
        // JSON options, giving p=android&n=7.
        js(webView, "AdvClientAPIProxy", "track", host.server.getUrl() + "track/custom?p={platform}&n={n}", "{\"n\": 7}");
        // open leaves with the given URL and closes the banner, so the same two events follow as
        // for a click.
        js(webView, "AdvClientAPIProxy", "open", host.server.getUrl() + "landing/open", "{}");
        host.waitForHit("GET /track/autoclose?type=standart");
        host.waitForHit("GET /track/custom?p=android&n=7");
        assertEquals(Arrays.asList("receiveAd", "showAd", "finishAd", "willLeaveWithUrl"), host.eventTypes(viewId));

        // A second banner on the same host gets its own id, and close from its page alone is
        // enough for finishAd.
        int secondId = showWebBanner("BANNER_STANDART");
        js(find(view(secondId), WebView.class), "AdvClientAPIProxy", "close", "{}");
        host.waitForEvent(secondId, "finishAd");
    }

    @Test
    public void pageSchemesAndTheEndOfShowCloseTheBanner() throws Exception {
        int viewId = showWebBanner("BANNER_STANDART");
        WebView webView = find(view(viewId), WebView.class);
        assertTrue("handled, not loaded", shadowOf(webView).getWebViewClient()
                .shouldOverrideUrlLoading(webView, "js-call://action/open/?url=" + host.server.getUrl() + "landing/open"));
        host.waitForEvent(viewId, "willLeaveWithUrl");

        int hiddenId = showWebBanner("BANNER_STANDART");
        WebView hidden = find(view(hiddenId), WebView.class);
        assertTrue(shadowOf(hidden).getWebViewClient().shouldOverrideUrlLoading(hidden, "js-call://action/hideBanner"));
        host.waitForEvent(hiddenId, "finishAd");

        int endedId = showWebBanner("BANNER_STANDART");
        // showEnd is reached by reflection on the bridge object registered under AdvClientAPIProxy
        // and is called with 0. The end of showing closes the banner and sends the close hit.
        Object bridge = shadowOf(find(view(endedId), WebView.class)).getJavascriptInterface("AdvClientAPIProxy");
        Method showEnd = bridge.getClass().getMethod("showEnd", int.class);
        showEnd.setAccessible(true);
        showEnd.invoke(bridge, 0);
        host.waitForEvent(endedId, "finishAd");
        host.waitForHit("GET /track/close?type=standart");
    }

    @Test
    public void tapOnAnInterceptingBannerOpensTheClickUrl() throws Exception {
        int viewId = showWebBanner("BANNER_STANDART");
        // A tap on the banner's page sends the click hit, and the banner both leaves and finishes.
        tap(find(view(viewId), WebView.class));
        host.waitForHit("GET /track/click?type=standart");
        assertTrue(host.eventTypes(viewId).containsAll(Arrays.asList("willLeaveWithUrl", "finishAd")));
    }

    @Test
    public void autoAndManualCloseTimesCloseTheBanner() throws Exception {
        // The manual close value is far below the auto close value, so the close button appears
        // long before any automatic close and the manual path is the one tested.
        host.server.setAnswerExtras("\"auto_close\": 30, \"manual_close\": 2");
        int viewId = showWebBanner("BANNER_STANDART");
        // Polls for the button, since it only becomes visible after the manual-close delay.
        host.waitFor(() -> closeButton(viewId) != null);
        closeButton(viewId).performClick();
        host.waitForHit("GET /track/close?type=standart");
        // Closing by the button sends the plain close hit and ends with finishAd.
        assertEquals("finishAd", host.events.get(host.events.size() - 1).getString("eventType"));

        // The second banner has only a short auto_close, so it closes by itself.
        host.server.setAnswerExtras("\"auto_close\": 1");
        int autoId = showWebBanner("BANNER_STANDART");
        host.waitForEvent(autoId, "finishAd");
        // An automatic close is tracked under autoclose rather than close.
        host.waitForHit("GET /track/autoclose?type=standart");
    }

    /** The colour in the middle of the sound button's picture. */
    private static int soundPicture(Button sound) {
        // The background is a layer list whose first layer is the bitmap. The middle pixel tells
        // the two pictures apart, because GREEN and RED are their centre colours.
        Bitmap picture = ((BitmapDrawable) ((LayerDrawable) sound.getBackground()).getDrawable(0)).getBitmap();
        return picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
    }

    /** Loads a video banner and plays its player to prepared. */
    private MediaPlayer playVideo(int viewId) throws Exception {
        VideoView videoView = find(view(viewId), VideoView.class);
        // A fresh MediaPlayer is handed to the VideoView's prepared listener in place of real
        // playback. Later volume calls then land on a player the test can inspect through its
        // shadow.
        MediaPlayer player = new MediaPlayer();
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        return player;
    }

    @Test
    public void videoBannerCountsDownAndSkips() throws Exception {
        int viewId = load("VIDEO_SLIM");
        // VIDEO_SLIM is requested as slim_video.
        assertEquals(Arrays.asList("slim_video"), host.server.getAdRequests().get(0).get("type"));
        playVideo(viewId);
        host.waitForHit("GET /track/vast_impression?type=slim_video");
        // Takes the countdown label as the banner's second child.
        TextView countdown = (TextView) banner(viewId).getChildAt(1);
        host.waitFor(() -> countdown.getVisibility() == View.VISIBLE);
        // Until skipping is allowed, the label counts down with text starting "can skip after".
        assertTrue(countdown.getText().toString().startsWith("can skip after"));

        host.waitFor(() -> closeButton(viewId) != null);
        // Once the close button shows, the countdown is gone, so the two never show together.
        assertEquals(View.GONE, countdown.getVisibility());
        closeButton(viewId).performClick();
        // Closing a video before its end is reported as skipAd and tracked as vast_skip.
        host.waitForEvent(viewId, "skipAd");
        host.waitForHit("GET /track/vast_skip");
    }

    @Test
    public void videoCompletionFinishesAndTheSoundButtonMutes() throws Exception {
        int viewId = load("VIDEO_CUBE");
        MediaPlayer player = playVideo(viewId);
        ShadowMediaPlayer shadowPlayer = shadowOf(player);
        // Without mutedStart in the creative, playback starts at full volume 1.
        assertEquals("a creative without mutedStart starts with sound", 1f, shadowPlayer.getLeftVolume(), 0f);
        Button sound = find(view(viewId), Button.class);
        assertEquals("sound", sound.getText().toString());
        assertEquals("green when sounding", GREEN, soundPicture(sound));
        // The sound button toggles. The first click sets volume 0 and the red picture, and the
        // second click goes back to 1 and green.
        sound.performClick();
        assertEquals(0f, shadowPlayer.getLeftVolume(), 0f);
        assertEquals("red when muted", RED, soundPicture(sound));
        sound.performClick();
        assertEquals(1f, shadowPlayer.getLeftVolume(), 0f);
        assertEquals(GREEN, soundPicture(sound));

        VideoView videoView = find(view(viewId), VideoView.class);
        // Playing to the end through the completion listener finishes the ad.
        shadowOf(videoView).getOnCompletionListener().onCompletion(player);
        host.waitForEvent(viewId, "finishAd");
    }

    @Test
    public void tapOnTheVideoOpensItsClickThrough() throws Exception {
        int viewId = load("VIDEO_SLIM");
        playVideo(viewId);
        // A tap on a playing video sends vast_click, leaves for the click-through and finishes the
        // ad.
        tap(find(view(viewId), VideoView.class));
        host.waitForHit("GET /track/vast_click");
        assertTrue(host.eventTypes(viewId).containsAll(Arrays.asList("willLeaveWithUrl", "finishAd")));
    }
}

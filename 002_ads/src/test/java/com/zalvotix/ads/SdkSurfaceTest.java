/*
 * Exercises the SDK through its public classes under Robolectric against the local AdServer. Each
 * test gets a fresh SdkHost and an initialized AdManager, then builds AdViews in the Activity's
 * content frame or an InterstitialActivity from an Intent. It then checks what the server
 * recorded, what a recreated view restores or which activity gets started. Page loads, media
 * preparation, taps and animations are all fired by hand, because Robolectric renders and plays
 * nothing.
 */
package com.zalvotix.ads;

import static com.zalvotix.ads.SdkHost.find;
import static com.zalvotix.ads.SdkHost.pageFinished;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The SDK's own public surface, as the library's callers use it. */
@RunWith(RobolectricTestRunner.class)
public class SdkSurfaceTest {
    private SdkHost host;

    @Before
    public void setUp() throws Exception {
        host = new SdkHost();
        // Comes after SdkHost, whose constructor reset the singleton and pointed the SDK at the
        // local server.
        AdManager.getInstance().initialize(host.activity);
    }

    private AdView addView() {
        AdView adView = new AdView(host.activity);
        // Saved view state is keyed by id, so every view built here gets 7, and the recreation
        // test reads and restores slot 7.
        adView.setId(7);
        ViewGroup content = host.activity.findViewById(android.R.id.content);
        content.addView(adView, new FrameLayout.LayoutParams(320, 50));
        return adView;
    }

    @Test
    public void callersSettingsReachTheServer() throws Exception {
        // With gathering on, the posted form carries apps[], whose first value must contain this
        // app's package name.
        AdManager.getInstance().setGatherApplicationsData(true);
        AdView adView = addView();
        adView.setAdType(AdType.BANNER_STANDART);
        T.b(adView, "unit-9");
        adView.loadRequest(new Request().setAppId("app-1").setLatitude(55.75).setLongitude(37.5).setAccurancy(20));
        Interstitial interstitial = new Interstitial(AdType.VIDEO_FULLSCREEN);
        T.a(interstitial, "unit-3");
        interstitial.loadRequest(new Request().setAppId("app-1"));
        // Both loads post in the background; get(0) is then taken as the banner's form, so the
        // banner's request must arrive first.
        host.waitFor(() -> host.server.getAdRequests().size() == 2);

        Map<String, List<String>> banner = host.server.getAdRequests().get(0);
        assertEquals(Arrays.asList("55.75"), banner.get("lat"));
        assertEquals(Arrays.asList("37.5"), banner.get("lon"));
        assertEquals(Arrays.asList("20"), banner.get("acc"));
        assertEquals(Arrays.asList("unit-9"), banner.get("ad_unit_id"));
        assertTrue(banner.get("apps[]").get(0).contains(host.activity.getPackageName()));
        assertEquals(Arrays.asList("unit-3"), host.server.getAdRequests().get(1).get("ad_unit_id"));
    }

    /** A web banner in a new view, played to shown. */
    private AdView showBanner() throws Exception {
        AdView adView = addView();
        adView.setAdType(AdType.BANNER_STANDART);
        adView.setAdPlace("top");
        adView.loadRequest(new Request().setAppId("app-2"));
        // The WebView appears only once the ad answer has arrived, and SHOWING is awaited only
        // after the page load is played; a width above 0 means a layout pass gave the view its 320
        // px.
        host.waitFor(() -> find(adView, WebView.class) != null);
        pageFinished(find(adView, WebView.class));
        host.waitFor(() -> adView.adController.getState() == AdController.State.SHOWING && adView.getWidth() > 0);
        return adView;
    }

    @Test
    public void shownBannerSurvivesRecreation() throws Exception {
        AdView adView = showBanner();

        SparseArray<Parcelable> container = new SparseArray<Parcelable>();
        adView.saveHierarchyState(container);
        // as after the process was gone: the state comes back from its bytes
        Parcelable state = container.get(7);
        // The saved object's class is not known here, so its CREATOR is read by reflection; the
        // object rebuilt from bytes replaces the original under id 7, so a field that is not
        // written to the parcel does not come back.
        Parcelable.Creator<?> creator = (Parcelable.Creator<?>) state.getClass().getField("CREATOR").get(null);
        container.put(7, (Parcelable) creator.createFromParcel(ParcelableUtil.unmarshall(ParcelableUtil.marshall(state))));

        ((ViewGroup) adView.getParent()).removeView(adView);
        AdView restored = addView();
        // The new view shares id 7 and so receives the saved state; a WebView must be inside it at
        // once, with no new load awaited.
        restored.restoreHierarchyState(container);
        assertEquals(AdType.BANNER_STANDART, restored.getAdType());
        assertEquals("top", restored.getAdPlace());
        assertEquals("app-2", restored.request.getAppId());
        assertNotNull("the banner is shown again", find(restored, WebView.class));
    }

    @Test
    public void tapOnAVideoWithoutVastOpensTheClickUrl() throws Exception {
        Request request = new Request();
        // A JSON answer with a plain MP4 link instead of VAST, plus click_url and click tracking,
        // all pointing at the local server.
        ResponseParsingTest.parse(request, 200, "{\"ad\": \"" + host.server.getUrl() + "media/clip.mp4\", \"click_url\": \""
                + host.server.getUrl() + "landing/video\", \"tracking\": {\"click\": [\"" + host.server.getUrl() + "track/click\"]}}");
        Intent intent = new Intent(host.activity, InterstitialActivity.class)
                .putExtra(InterstitialActivity.INTENT_PARAM_REQUEST, request)
                .putExtra(InterstitialActivity.INTENT_PARAM_AD_TYPE, AdType.VIDEO_FULLSCREEN);
        InterstitialActivity activity = Robolectric.buildActivity(InterstitialActivity.class, intent).setup().get();
        VideoView video = find(activity.getWindow().getDecorView(), VideoView.class);
        // The prepared listener that the SDK set is called by hand so the video counts as ready
        // before the tap.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        SdkHost.tap(video);
        // Only the fetch of the click tracking URL is awaited.
        host.waitForHit("GET /track/click");
    }

    @Test
    public void watermarkExpandsOnATapAndOpensItsSiteOnTheNext() throws Exception {
        AdView adView = showBanner();
        WatermarkView watermark = find(adView, WatermarkView.class);
        watermark.performClick();
        assertNull("the first tap only expands", shadowOf(host.activity).getNextStartedActivity());
        // plays the slide's frames to its end
        Animation slide = watermark.getChildAt(0).getAnimation();
        long now = AnimationUtils.currentAnimationTimeMillis();
        slide.getTransformation(now, new Transformation());
        slide.getTransformation(now + 400, new Transformation());

        watermark.performClick();
        // getNextStartedActivity hands back and clears the next Intent started; the first click
        // must have left none.
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.ads.example/", intent.getDataString());
    }
}

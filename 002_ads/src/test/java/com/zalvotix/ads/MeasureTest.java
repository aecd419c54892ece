/*
 * Drives AdViews through a real load against the host's test server, then calls performOnMeasure
 * with offered sizes in px and compares the returned width and height. Sizes are written in dp and
 * converted with DIP, so the expectations hold at any density. The tests cover growth up to
 * max_upscale, shrinking down to min_downscale, the error when an exact layout size is below the
 * downscale, and a view showing nothing.
 */
package com.zalvotix.ads;

import static com.zalvotix.ads.SdkHost.find;
import static com.zalvotix.ads.SdkHost.pageFinished;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How an AdView sizes a shown banner against the size the ad asks for. */
@RunWith(RobolectricTestRunner.class)
public class MeasureTest {
    private static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT;
    private SdkHost host;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh host, and AdManager is initialized on its activity before any
        // view is built.
        host = new SdkHost();
        AdManager.getInstance().initialize(host.activity);
    }

    /** A view, laid out by nobody, showing an ad of that type with the answer's extra fields. */
    private AdView shown(AdType type, String extras, int width, int height) throws Exception {
        // The extras go to the host's server before the load, so this view's answer carries them.
        host.server.setAnswerExtras(extras);
        AdView adView = new AdView(host.activity);
        adView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        adView.setAdType(type);
        adView.loadRequest(new Request().setAppId("app-1"));
        // Waits for a child with id 100 before measuring; a WebView banner is then told its page
        // has finished.
        host.waitFor(() -> adView.findViewById(100) != null);
        WebView webView = find(adView, WebView.class);
        if (webView != null) {
            pageFinished(webView);
        }
        return adView;
    }

    private static int[] px(int width, int height) {
        return new int[] {DIP.toPX(width), DIP.toPX(height)};
    }

    @Test
    public void fixedSizeOrVideoAdsGrowUpToTheirUpscale() throws Exception {
        // The slim video gets 320 by 50 even when 640 by 100 is offered.
        assertArrayEquals(px(320, 50), shown(AdType.VIDEO_SLIM, "", MATCH, MATCH).performOnMeasure(DIP.toPX(640), DIP.toPX(100)));
        // A width of 300 times 1.2 is 360, and the height grows by the same factor, from 50 to 60.
        assertArrayEquals(px(360, 60), shown(AdType.BANNER_STANDART, "\"width\": 300, \"max_upscale\": 1.2", MATCH, MATCH)
                .performOnMeasure(DIP.toPX(640), DIP.toPX(100)));
        assertArrayEquals("a banner of no fixed width takes what it is offered", px(640, 50),
                shown(AdType.BANNER_STANDART, "\"width\": 0", MATCH, MATCH).performOnMeasure(DIP.toPX(640), DIP.toPX(100)));
        assertArrayEquals("wrap_content takes the ad's size", px(320, 50), shown(AdType.BANNER_STANDART, "\"width\": 0",
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).performOnMeasure(DIP.toPX(640), DIP.toPX(100)));
    }

    @Test
    public void smallerSizesDownToTheDownscaleElseTheMinimum() throws Exception {
        String extras = "\"min_downscale\": 0.75";
        // With min_downscale 0.75 the smallest allowed size is 240 by 37.5; 300 by 40 clears it
        // and is used as offered.
        assertArrayEquals(px(300, 40), shown(AdType.BANNER_STANDART, extras, MATCH, MATCH).performOnMeasure(DIP.toPX(300), DIP.toPX(40)));
        // 200 by 30 falls below 240 by 37.5, so a match_parent view falls back to the ad's 320 by
        // 50.
        assertArrayEquals(px(320, 50), shown(AdType.BANNER_STANDART, extras, MATCH, MATCH).performOnMeasure(DIP.toPX(200), DIP.toPX(30)));
    }

    @Test
    public void explicitSizeBelowTheDownscaleIsAnError() throws Exception {
        AdView adView = shown(AdType.BANNER_CUBE, "\"min_downscale\": 0.75", DIP.toPX(320), DIP.toPX(200));
        // An exact layout size below the downscale measures nothing, moves the controller to ERROR
        // and reports impression_failed for the cube type.
        assertArrayEquals(new int[] {0, 0}, adView.performOnMeasure(DIP.toPX(320), DIP.toPX(200)));
        assertEquals(AdController.State.ERROR, adView.adController.getState());
        host.waitForHit("GET /track/impression_failed?type=cube");
    }

    @Test
    public void nothingShownMeasuresZero() throws Exception {
        AdView adView = new AdView(host.activity);
        adView.setLayoutParams(new FrameLayout.LayoutParams(DIP.toPX(320), DIP.toPX(50)));
        // A view that never loaded measures 0 by 0, even with an exact size.
        assertArrayEquals(new int[] {0, 0}, adView.performOnMeasure(DIP.toPX(320), DIP.toPX(50)));
    }
}

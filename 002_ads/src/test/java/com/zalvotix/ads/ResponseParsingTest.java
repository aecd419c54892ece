/*
 * Feeds hand-made HTTP answers to Request's private parseResponse and checks what the request then
 * holds. It covers JSON fields and their alternative keys, the Error returned for answers without
 * an ad, a complete VAST document with its times and passed-over elements, and BannerConfig flags.
 * A null result from parse means the answer was accepted.
 */
package com.zalvotix.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How the ad server's answer becomes a request's ad: JSON, VAST and the banner config. */
@RunWith(RobolectricTestRunner.class)
public class ResponseParsingTest {

    @Before
    public void setUp() throws Exception {
        // AdManager is initialized on a fresh host activity, so the SDK has a context before any
        // Request is built.
        SdkHost host = new SdkHost();
        AdManager.getInstance().initialize(host.activity);
    }

    /** Hands the answer to the request as the ad server's response. */
    static Error parse(Request request, int status, String body) throws Exception {
        HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, "");
        // A null body sends a response with no entity, as the 204 case needs.
        if (body != null) {
            response.setEntity(new StringEntity(body, "UTF-8"));
        }
        // parseResponse is private, so it is reached by reflection; anything it throws comes back
        // wrapped in InvocationTargetException.
        Method parseResponse = Request.class.getDeclaredMethod("parseResponse", HttpResponse.class);
        parseResponse.setAccessible(true);
        return (Error) parseResponse.invoke(request, response);
    }

    @Test
    public void jsonFieldsAndTheirSpellings() throws Exception {
        Request request = new Request();
        // Several fields are set twice under different keys, so the checks below show which
        // spelling wins: ad over url, interceptTouches over intercept_touches, and traking over
        // tracking for the same event.
        assertNull(parse(request, 200, "{\"url\": \"http://a/url\", \"ad\": \"http://a/ad\", \"width\": 300, \"height\": \"250\","
                + " \"density\": 2, \"max_upscale\": 1.5, \"min_downscale\": 0.5, \"intercept_touches\": false,"
                + " \"interceptTouches\": true, \"click_url\": \"http://a/click\", \"auto_close\": true, \"manual_close\": 5,"
                + " \"tracking\": {\"click\": [\"http://t/1\"], \"close\": [\"http://t/2\"]}, \"traking\": {\"click\": [\"http://t/3\"]}}"));
        assertEquals("http://a/ad", request.getAdUrl());
        assertEquals(300, request.getWidth());
        // The height arrives as the string "250" and is still read as an int.
        assertEquals(250, request.getHeight());
        assertEquals(2f, request.getDensity(), 0f);
        assertEquals(1.5f, request.getMaxUpscale(), 0f);
        assertEquals(0.5f, request.getMinDownscale(), 0f);
        assertTrue("the camel-case key wins", request.isInterceptTouches());
        assertEquals("http://a/click", request.getClickUrl());
        assertEquals("a boolean auto_close is ignored", 0, request.getAutoCloseTime());
        assertEquals(5, request.getManualCloseTime());
        // The two tracking maps are merged per event: click comes from traking, while close,
        // present only under tracking, survives.
        assertEquals(Arrays.asList("http://t/3"), request.getTrackingEvents().get("click"));
        assertEquals(Arrays.asList("http://t/2"), request.getTrackingEvents().get("close"));
        // Without an ad_version key the request is not in the old format.
        assertFalse(request.isOldVersion());

        Request old = new Request();
        // A boolean manual_close of true becomes 0, which contentIsShowing treats as showing the
        // close button at once.
        parse(old, 200, "{\"url\": \"http://a/url\", \"manual_close\": true, \"ad_version\": 1}");
        assertEquals("http://a/url", old.getAdUrl());
        assertEquals(0, old.getManualCloseTime());
        assertTrue(old.isOldVersion());
        // Parsing into the same request again overwrites its values: false becomes -1, so there is
        // no close button, and a numeric auto_close of 12 closes after 12 s.
        parse(old, 200, "{\"manual_close\": false, \"auto_close\": 12}");
        assertEquals(-1, old.getManualCloseTime());
        assertEquals(12, old.getAutoCloseTime());
    }

    @Test
    public void answersThatGiveNoAd() throws Exception {
        // A 204 with no body is an empty fill, not a server failure.
        assertEquals(Error.NO_FILL, parse(new Request(), 204, null));
        // A JSON body with an error key is blamed on the request.
        assertEquals(Error.INVALID_REQUEST, parse(new Request(), 200, "{\"error\": \"no such app\"}"));
        // Empty, non-JSON and truncated JSON bodies all count as server errors.
        assertEquals(Error.SERVER_ERROR, parse(new Request(), 200, ""));
        assertEquals(Error.SERVER_ERROR, parse(new Request(), 200, "no ad today"));
        assertEquals(Error.SERVER_ERROR, parse(new Request(), 200, "{\"width\": "));
        // A VAST root with no Ad, and an Ad whose InLine is empty, are rejected the same way.
        assertEquals(Error.SERVER_ERROR, parse(new Request(), 200, "<VAST version=\"2.0\"></VAST>"));
        assertEquals(Error.SERVER_ERROR, parse(new Request(), 200, "<VAST><Ad><InLine></InLine></Ad></VAST>"));
        // The percent form fails parseDurationTime's pattern, so the whole answer fails.
        assertEquals("a percent skip offset is no VAST time", Error.SERVER_ERROR, parse(new Request(), 200,
                "<VAST version=\"3.0\"><Ad><InLine><Creatives><Creative><Linear skipoffset=\"25%\"></Linear>"
                        + "</Creative></Creatives></InLine></Ad></VAST>"));
    }

    @Test
    public void fullVastDocument() throws Exception {
        Request request = new Request();
        // Extensions, UniversalAdId, Icons, Mezzanine and CustomClick are never asserted on; the
        // parse still succeeds, which shows that they and their children are passed over. The
        // Impression text sits inside CDATA.
        assertNull(parse(request, 200, "<?xml version=\"1.0\"?>\n<VAST version=\"2.0\"><Ad id=\"1\"><InLine>"
                + "<AdSystem>net</AdSystem><AdTitle>Title</AdTitle>"
                + "<Impression><![CDATA[http://t/impression]]></Impression><Error>http://t/error</Error>"
                + "<Extensions><Extension type=\"x\"><Inner>skipped</Inner></Extension></Extensions>"
                + "<Creatives><Creative id=\"c\"><UniversalAdId idRegistry=\"r\">u-1</UniversalAdId><Linear skipoffset=\"00:00:05.5\">"
                + "<Duration>01:02:03</Duration><Icons><Icon><StaticResource/></Icon></Icons>"
                + "<TrackingEvents><Tracking event=\"skip\">http://t/skip</Tracking>"
                + "<Tracking event=\"progress\" offset=\"00:00:02.250\">http://t/progress</Tracking></TrackingEvents>"
                + "<VideoClicks><ClickThrough>http://landing</ClickThrough><CustomClick id=\"x\">http://custom</CustomClick>"
                + "<ClickTracking>http://t/c1</ClickTracking>"
                + "<ClickTracking>http://t/c2</ClickTracking></VideoClicks>"
                + "<MediaFiles><Mezzanine>http://media/master.mov</Mezzanine><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\" bitrate=\"800\""
                + " scalable=\"true\">\n  http://media/a.mp4\n</MediaFile>"
                + "<MediaFile type=\"video/webm\">http://media/b.webm</MediaFile></MediaFiles>"
                + "</Linear><CreativeExtensions><CreativeExtension name=\"mutedStart\">true</CreativeExtension>"
                + "<CreativeExtension name=\"empty\"></CreativeExtension></CreativeExtensions></Creative></Creatives>"
                + "</InLine></Ad></VAST>"));

        VASTDocument document = request.getVastDocument();
        assertEquals("2.0", document.getVersion());
        VASTInline inline = document.getInline();
        assertEquals("Title", inline.getAdTitle());
        assertEquals("http://t/impression", inline.getImpressionURL());
        assertEquals("http://t/error", inline.getErrorURL());
        VASTLinear linear = inline.getCreative().getLinear();
        // ".5" pads to 500 ms, so 5 s plus 500 gives 5500.
        assertEquals(5500, linear.getSkipOffset());
        // (1 × 3600 + 2 × 60 + 3) × 1000 = 3723000.
        assertEquals(3723000, linear.getDuration());
        // The second Tracking element, the progress event, keeps its offset: 2 s and 250 ms.
        assertEquals(2250, linear.getTrackingEvents().get(1).getOffset());
        assertEquals("http://landing", linear.getClicks().getClickThrough());
        assertEquals(Arrays.asList("http://t/c1", "http://t/c2"), linear.getClicks().getClickTracking());
        VASTMediaFile media = linear.getMediaFiles().get(0);
        // The URL comes back without the newlines and spaces around it in the element.
        assertEquals("http://media/a.mp4", media.getUrl());
        assertEquals(640, media.getWidth());
        assertEquals(800, media.getBitrate());
        assertEquals("an absent attribute reads as 0", 0, media.getId());
        assertTrue(media.isScalable());
        // maintainAspectRatio is absent as well and reads as false.
        assertFalse(media.isMaintainAspectRatio());
        assertEquals(2, linear.getMediaFiles().size());
        assertEquals("the first media file is the ad", "http://media/a.mp4", request.getAdUrl());
        // The text "true" of mutedStart reads as true; the empty extension exists but reads as
        // false.
        assertTrue(inline.getCreative().getExtensionValue("mutedStart"));
        assertTrue(inline.getCreative().hasExtension("empty"));
        assertFalse(inline.getCreative().getExtensionValue("empty"));
    }

    @Test
    public void vastTimes() throws Exception {
        // null is allowed and means no time.
        assertEquals(0, ParseUtils.parseDurationTime(null));
        assertEquals(61000, ParseUtils.parseDurationTime("00:01:01"));
        // ".007" already has three digits: 1000 + 7.
        assertEquals(1007, ParseUtils.parseDurationTime("00:00:01.007"));
        // Each string breaks the pattern: no colons, two fields, letters, a dot with no digits,
        // and a percent.
        for (String malformed : new String[] {"", "5", "00:01", "aa:bb:cc", "00:00:01.", "25%"}) {
            try {
                ParseUtils.parseDurationTime(malformed);
                fail(malformed);
            } catch (ParseException expected) {
            }
        }
    }

    @Test
    public void bannerConfig() throws Exception {
        // The settings sit under the banner key; hidden is the string "1", which reads as true.
        BannerConfig config = new BannerConfig(new JSONObject("{\"banner\": {\"type\": \"old\", \"hidden\": \"1\","
                + " \"action\": \"menu\", \"default_link\": \"http://l\", \"stat_url\": \"http://s/{time}\", \"close_banner\": true}}"));
        assertTrue(config.isMenu());
        assertTrue(config.isHidden());
        assertTrue(config.isCloseBanner());
        assertEquals("http://l", config.getDefaultLink());
        // The stat URL is kept as given, with its {time} tag unfilled.
        assertEquals("http://s/{time}", config.getStatUrl());
        // The JSON holds no timestamp, so this value comes from when the config was built.
        assertTrue(config.getStartTimestamp() > 0);

        // Without a banner object every flag is false and the type is null.
        BannerConfig empty = new BannerConfig(new JSONObject("{}"));
        assertFalse(empty.isMenu());
        assertNull(empty.getType());
        // Action matching is case-sensitive: "Menu" is not a menu.
        assertFalse(new BannerConfig(new JSONObject("{\"banner\": {\"action\": \"Menu\"}}")).isMenu());
    }
}

/*
 * Tests VideoCache against the local AdServer: a minimal VAST 2.0 document with one MediaFile goes
 * through VASTDocument.fromXML to cacheVideo, which must store the file under AdManager's cache
 * directory at the URL's path.
 */
package com.zalvotix.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Xml;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class VideoCacheTest {
    private SdkHost host;

    @Before
    public void setUp() throws Exception {
        host = new SdkHost();
        AdManager.getInstance().initialize(host.activity);
    }

    private VASTDocument document(String mediaUrl) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        // The URL is put into the XML unescaped, so it must hold no XML special characters.
        parser.setInput(new StringReader("<VAST version=\"2.0\"><Ad><InLine><Creatives><Creative><Linear>"
                + "<MediaFiles><MediaFile>" + mediaUrl + "</MediaFile></MediaFiles></Linear></Creative></Creatives>"
                + "</InLine></Ad></VAST>"));
        return VASTDocument.fromXML(parser);
    }

    @Test
    public void fileOfTheRightLengthIsKeptAnyOtherIsFetched() throws Exception {
        VASTDocument document = document(host.server.getUrl() + "media/clip.mp4");
        File file = VideoCache.getInstance().cacheVideo(document);
        assertEquals(new File(AdManager.getInstance().getCacheDir(), "media/clip.mp4").getCanonicalPath(), file.getCanonicalPath());
        assertEquals(4096, file.length());

        // The server sends 4096 bytes for any /media/ path; a file of that length is kept even
        // when all zeros, while a 10-byte file is fetched again.
        byte[] kept = new byte[4096];
        Files.write(file.toPath(), kept);
        assertArrayEquals(kept, Files.readAllBytes(VideoCache.getInstance().cacheVideo(document).toPath()));

        Files.write(file.toPath(), new byte[10]);
        assertEquals(4096, VideoCache.getInstance().cacheVideo(document).length());
    }

    @Test
    public void pathOutsideTheCacheIsRefused() throws Exception {
        // The ../ segments climb above the cache directory, and cacheVideo must then return null.
        assertNull(VideoCache.getInstance().cacheVideo(document(host.server.getUrl() + "media/../../../../escape.mp4")));
    }
}

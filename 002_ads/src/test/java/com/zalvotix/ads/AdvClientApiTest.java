/*
 * Checks AdvClientApi's two text transforms: filling tags in tracking URLs, and inserting a script
 * line before the first script of a page that uses AdvClientAPI.
 */
package com.zalvotix.ads;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bridge between an ad's page and the SDK: URL templates and the injected proxy. */
@RunWith(RobolectricTestRunner.class)
public class AdvClientApiTest {

    @Test
    public void urlTemplates() {
        // The impression is 4.5 s old, and {time} shows whole seconds, so it becomes 4.
        long impression = new Date().getTime() - 4500;
        // The JSON value $1\ is inserted literally, with no regex group or escape meaning;
        // {unknown} and {} stay as written.
        assertEquals("http://t/?t=4&p=android&a=$1\\&u={unknown}&e={}",
                AdvClientApi.formatUrlWithTemplateParameters("http://t/?t={time}&p={platform}&a={a}&u={unknown}&e={}",
                        impression, "{\"a\": \"$1\\\\\"}"));
        // {platform} is still filled even when the parameters fail to parse.
        assertEquals("malformed parameters leave the tags", "http://t/?a={a}&p=android",
                AdvClientApi.formatUrlWithTemplateParameters("http://t/?a={a}&p={platform}", impression, "{a"));
    }

    @Test
    public void proxyGoesBeforeTheScriptThatUsesTheApi() {
        String page = "<html><script src=\"api.js\"></script><script>AdvClientAPI.track('x');</script></html>";
        String injected = AdvClientApi.injectJavascriptProxy(page);
        // The proxy line must start exactly where the inline script began, and removing that line
        // up to its newline must give back the original page.
        int proxy = injected.indexOf("<script>if (window.AdvClientAPI)");
        assertEquals(page.indexOf("<script>AdvClientAPI"), proxy);
        assertEquals(page, injected.substring(0, proxy) + injected.substring(injected.indexOf("\n", proxy) + 1));

        // An empty page, null, and a page with no script that names AdvClientAPI come back
        // unchanged; a mention in plain markup does not count.
        for (String unchanged : new String[] {"", null, "<html><script>var a;</script></html>", "<p>AdvClientAPI</p>"}) {
            assertEquals(unchanged, AdvClientApi.injectJavascriptProxy(unchanged));
        }
    }
}

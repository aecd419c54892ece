// Stand-in for the ad network's server, which cannot be reached from here. It answers the SDK's
// ad requests from what they carry, serves the pages and media files its answers name, and records
// every request it gets, so a run can print and a test can read what was hit.
package com.zalvotix.ads.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdServer {

    private final HttpServer server;
    private final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
    private final List<Map<String, List<String>>> adRequests = Collections.synchronizedList(
            new ArrayList<Map<String, List<String>>>());
    private volatile String answerExtras = "";

    /** Listens on the loopback address; port 0 takes a free one. */
    public AdServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        AdServer adServer = new AdServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Ad server stand-in at " + adServer.getUrl());
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * More JSON fields for the web answers that follow, e.g. "\"auto_close\": 5", as the network
     * sets them per campaign.
     */
    public void setAnswerExtras(String jsonFields) {
        answerExtras = jsonFields;
    }

    /** Every request as "METHOD /path?query", in the order they came. */
    public List<String> getHits() {
        synchronized (hits) {
            return new ArrayList<String>(hits);
        }
    }

    /** The forms of the ad requests posted, each name with its values. */
    public List<Map<String, List<String>>> getAdRequests() {
        synchronized (adRequests) {
            return new ArrayList<Map<String, List<String>>>(adRequests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String target = exchange.getRequestURI().getRawPath()
                + (exchange.getRequestURI().getRawQuery() != null ? "?" + exchange.getRequestURI().getRawQuery() : "");
        hits.add(exchange.getRequestMethod() + " " + target);
        String path = exchange.getRequestURI().getPath();
        if (exchange.getRequestMethod().equals("POST")) {
            Map<String, List<String>> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            adRequests.add(form);
            answerAdRequest(exchange, form);
        } else if (path.startsWith("/page/")) {
            send(exchange, 200, "text/html", page(path.substring("/page/".length())));
        } else if (path.equals("/advclientapi.js")) {
            send(exchange, 200, "application/javascript", "window.AdvClientAPI = {click: function () {}, close: function () {},"
                    + " open: function () {}, track: function () {}, waitUntilLoaded: function () {},"
                    + " bannerLoaded: function () {}, setConfig: function () {}};");
        } else if (path.startsWith("/media/")) {
            byte[] video = new byte[4096];
            for (int i = 0; i < video.length; i++) {
                video[i] = (byte) i;
            }
            send(exchange, 200, "video/mp4", video);
        } else {
            // tracking, click and landing URLs
            send(exchange, 200, "text/plain", "ok");
        }
    }

    private void answerAdRequest(HttpExchange exchange, Map<String, List<String>> form) throws IOException {
        String type = first(form, "type");
        if (first(form, "app_id") == null || first(form, "app_id").isEmpty()) {
            send(exchange, 200, "application/json", "{\"error\": \"app_id is required\"}");
        } else if ("standart".equals(type) || "cube".equals(type) || "fullscreen".equals(type)) {
            String base = getUrl();
            StringBuilder json = new StringBuilder("{\"ad\": \"" + base + "page/" + type + "\"");
            if (!"fullscreen".equals(type)) {
                json.append(", \"width\": 320, \"height\": ").append("cube".equals(type) ? 320 : 50);
            }
            json.append(", \"click_url\": \"").append(base).append("landing/").append(type).append("\"");
            if (!answerExtras.isEmpty()) {
                json.append(", ").append(answerExtras);
            }
            json.append(", \"tracking\": {");
            String[] events = {"impression", "impression_failed", "click", "close", "autoclose", "loading_complete", "loading_failed"};
            for (int i = 0; i < events.length; i++) {
                json.append(i > 0 ? ", " : "").append("\"").append(events[i]).append("\": [\"")
                        .append(base).append("track/").append(events[i]).append("?type=").append(type).append("\"]");
            }
            send(exchange, 200, "application/json", json.append("}}").toString());
        } else if ("slim_video".equals(type) || "inline_video".equals(type) || "fullscreen_video".equals(type)) {
            send(exchange, 200, "application/xml", vast(type));
        } else {
            send(exchange, 204, null, new byte[0]);
        }
    }

    private String vast(String type) {
        String base = getUrl();
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<VAST version=\"2.0\"><Ad id=\"" + type + "\"><InLine>"
                + "<AdSystem>stand-in</AdSystem><AdTitle>" + type + "</AdTitle>"
                + "<Impression><![CDATA[" + base + "track/vast_impression?type=" + type + "]]></Impression>"
                + "<Error><![CDATA[" + base + "track/vast_error?type=" + type + "]]></Error>"
                + "<Creatives><Creative><Linear skipoffset=\"00:00:03\"><Duration>00:00:10</Duration>"
                + "<TrackingEvents>"
                + "<Tracking event=\"start\"><![CDATA[" + base + "track/vast_start]]></Tracking>"
                + "<Tracking event=\"skip\"><![CDATA[" + base + "track/vast_skip]]></Tracking>"
                + "<Tracking event=\"complete\"><![CDATA[" + base + "track/vast_complete]]></Tracking>"
                + "</TrackingEvents>"
                + "<VideoClicks><ClickThrough><![CDATA[" + base + "landing/" + type + "]]></ClickThrough>"
                + "<ClickTracking><![CDATA[" + base + "track/vast_click]]></ClickTracking></VideoClicks>"
                + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"320\" height=\"180\">"
                + "<![CDATA[" + base + "media/" + type + ".mp4]]></MediaFile></MediaFiles>"
                + "</Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    /** A page whose script speaks to the SDK through AdvClientAPI. */
    private String page(String type) {
        return "<html><head><script src=\"/advclientapi.js\"></script></head><body>"
                + "<a href=\"#\" onclick=\"AdvClientAPI.click({}); return false;\">" + type + " ad</a>"
                + "<script>AdvClientAPI.track('loading_complete', {});</script></body></html>";
    }

    private static String first(Map<String, List<String>> form, String name) {
        List<String> values = form.get(name);
        return values != null && !values.isEmpty() ? values.get(0) : null;
    }

    private static Map<String, List<String>> parseForm(String body) throws IOException {
        Map<String, List<String>> form = new LinkedHashMap<String, List<String>>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            form.computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType + (contentType.startsWith("video") ? "" : "; charset=utf-8"));
        }
        exchange.sendResponseHeaders(status, status == 204 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}

/*
 * Reads optional banner settings from the "banner" object of a JSON response and stamps the time
 * of creation. The getters only expose these values; menu handling is recognised by the action
 * "menu".
 */
package com.zalvotix.ads;

import java.util.Date;

import org.json.JSONObject;

class BannerConfig {
    private String defaultLink;
    private String action;
    private String statUrl;
    private String type;
    private boolean hidden;
    private boolean closeBanner;
    private long startTimestamp;

    /**
     * Each key is optional, and a missing key or a missing "banner" object leaves strings null and
     * flags false. A "banner" value that is not a JSON object, or a failure inside ParseUtils,
     * throws to the caller.
     */
    BannerConfig(JSONObject response) throws Exception {
        if (response.has("banner")) {
            JSONObject banner = response.getJSONObject("banner");

            if (banner.has("type")) {
                type = ParseUtils.objToStr(banner.get("type"));
            }

            if (banner.has("hidden")) {
                hidden = ParseUtils.objToBoolean(banner.get("hidden"));
            }

            if (banner.has("action")) {
                action = ParseUtils.objToStr(banner.get("action"));
            }

            if (banner.has("default_link")) {
                defaultLink = ParseUtils.objToStr(banner.get("default_link"));
            }

            if (banner.has("stat_url")) {
                statUrl = ParseUtils.objToStr(banner.get("stat_url"));
            }

            if (banner.has("close_banner")) {
                closeBanner = ParseUtils.objToBoolean(banner.get("close_banner"));
            }
        }

        // Taken on every construction, even without a "banner" object, as milliseconds since the
        // epoch.
        startTimestamp = new Date().getTime();
    }

    /**
     * True only when the action is exactly "menu"; a null action gives false.
     */
    boolean isMenu() {
        return "menu".equals(action);
    }

    String getType() {
        return type;
    }

    String getAction() {
        return action;
    }

    String getDefaultLink() {
        return defaultLink;
    }

    String getStatUrl() {
        return statUrl;
    }

    boolean isHidden() {
        return hidden;
    }

    boolean isCloseBanner() {
        return closeBanner;
    }

    long getStartTimestamp() {
        return startTimestamp;
    }
}

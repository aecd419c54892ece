/*
 * Declares the operations of a JavaScript ad client API, left for a subclass to implement, plus
 * two static helpers for ad markup and URLs. injectJavascriptProxy rewrites ad HTML so that calls
 * on window.AdvClientAPI go to an object named AdvClientAPIProxy, with template parameters passed
 * as JSON strings; formatUrlWithTemplateParameters fills {tag} placeholders in URLs from the
 * elapsed time, the platform and a JSON parameter object.
 */
package com.zalvotix.ads;

import android.text.TextUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

abstract class AdvClientApi {
    public abstract void click(String params);
    public abstract void close(String params);
    public abstract void open(String url, String params);
    public abstract void track(String event, String params);
    public abstract void waitUntilLoaded();
    public abstract void bannerLoaded();
    public abstract void setConfig(String config);
    public abstract void setTimer();
    public abstract void showEnd(int closeCode);
    public abstract void showPassKey();

    /**
     * {time} becomes whole seconds since impressionTimestamp (milliseconds, truncated), {platform}
     * becomes android, and other tags take the matching JSON value. Unparseable or empty JSON is
     * ignored, and tags without a value, including "{}", stay in the URL as written. For example
     * "x?t={time}&id={id}" with {"id":7} and 5.9 s elapsed gives "x?t=5&id=7".
     */
    public static String formatUrlWithTemplateParameters(String url, long impressionTimestamp, String templateParametersJSON) {
        JSONObject parameters = null;

        try {
            if (!TextUtils.isEmpty(templateParametersJSON)) {
                parameters = new JSONObject(templateParametersJSON);
            }
        } catch (Exception e) {
            // NOP
        }

        // Non-greedy, so "{a}{b}" yields two tags instead of one match spanning both.
        Pattern pattern = Pattern.compile("\\{(.*?)\\}");
        Matcher matcher = pattern.matcher(url);
        StringBuffer sb = new StringBuffer();

        while(matcher.find()) {
            String tag = matcher.group();

            tag = tag.replace("{", "").replace("}", "");

            if (!TextUtils.isEmpty(tag)) {

                if (tag.equals("time")) {
                    matcher.appendReplacement(sb,
                            Long.toString(TimeUnit.SECONDS.convert(
                                    new Date().getTime() - impressionTimestamp, TimeUnit.MILLISECONDS)));
                    continue;
                }

                if (tag.equals("platform")) {
                    matcher.appendReplacement(sb, "android");
                    continue;
                }

                try {
                    if (parameters != null && parameters.has(tag)) {
                        // quoteReplacement keeps any $ or \ in a JSON value literal in the output.
                        matcher.appendReplacement(sb, Matcher.quoteReplacement(ParseUtils.objToStr(parameters.get(tag))));
                    }
                } catch(Exception e) {
                    AdLog.w("Failed to extract parameter " + tag + " from json", e);
                }
            }
        }

        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Inserts one script just before the last <script opening at or before the first
     * "AdvClientAPI" mention. When it runs, and only if window.AdvClientAPI exists, it replaces
     * click, close, open, track, waitUntilLoaded, bannerLoaded and setConfig with calls to
     * AdvClientAPIProxy. Null or empty input, or input with no mention or no earlier <script, is
     * returned unchanged.
     */
    public static String injectJavascriptProxy(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return tag;
        }

        String js = "if (window.AdvClientAPI) {";
        js += "AdvClientAPI.click = function (templateParams){AdvClientAPIProxy.click(JSON.stringify(templateParams));};";
        js += "AdvClientAPI.close = function (templateParams){AdvClientAPIProxy.close(JSON.stringify(templateParams));};";
        js += "AdvClientAPI.open = function (url, templateParams){AdvClientAPIProxy.open(url, JSON.stringify(templateParams));};";
        js += "AdvClientAPI.track = function (event, templateParams){AdvClientAPIProxy.track(event, JSON.stringify(templateParams));};";
        js += "AdvClientAPI.waitUntilLoaded = function (){AdvClientAPIProxy.waitUntilLoaded();};";
        js += "AdvClientAPI.bannerLoaded = function (){AdvClientAPIProxy.bannerLoaded();};";
        js += "AdvClientAPI.setConfig = function (params){AdvClientAPIProxy.setConfig(params);};";
        js += "}";

        String jsTag = "<script>" + js + "</script>\n";

        int pos = tag.indexOf("AdvClientAPI");

        if (pos != -1) {
            // Searching backwards from the mention finds the script tag that contains it, so the
            // override script is placed directly before that tag.
            pos = tag.lastIndexOf("<script", pos);
            if (pos != -1) {
                StringBuilder sb = new StringBuilder(tag.substring(0, pos));
                sb.append(jsTag);
                sb.append(tag.substring(pos, tag.length()));

                tag = sb.toString();
            }
        }

        return tag;
    }
}

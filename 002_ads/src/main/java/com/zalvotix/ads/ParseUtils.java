/*
 * Helpers for the response parsing. The objTo methods accept a Number, a Boolean or any value with
 * a string form. getText and skipTag expect the parser on a START_TAG and leave it on that
 * element's END_TAG, so the caller's loop continues with the next sibling. parseDurationTime turns
 * VAST clock times into milliseconds.
 */
package com.zalvotix.ads;

import java.io.IOException;
import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Conversions of JSON values and XML attribute strings. null (and JSON null) reads as null, 0 or
 * false.
 */
abstract class ParseUtils {

    /**
     * Hours take any number of digits, minutes and seconds one or two, and the fraction one to
     * three. Values are not range-checked, so "00:00:75" gives 75000.
     */
    private static final Pattern DURATION = Pattern.compile("(\\d+):(\\d{1,2}):(\\d{1,2})(?:\\.(\\d{1,3}))?");

    static String objToStr(Object obj) {
        // JSONObject.NULL is the single object JSON uses for null, so identity comparison is
        // enough.
        if (obj == null || obj == JSONObject.NULL) {
            return null;
        }
        return obj.toString();
    }

    /**
     * A Boolean is no number: it throws ClassCastException, which callers use to tell the two
     * apart.
     */
    static int objToInt(Object obj) {
        if (obj instanceof Boolean) {
            throw new ClassCastException("Boolean cannot be read as int");
        }
        if (obj instanceof Number) {
            // intValue truncates, so 2.9 gives 2.
            return ((Number) obj).intValue();
        }
        String str = objToStr(obj);
        // Blank text gives 0, " 42 " gives 42, and "1.5" throws NumberFormatException.
        return str == null || str.trim().length() == 0 ? 0 : Integer.parseInt(str.trim());
    }

    static double objToDouble(Object obj) {
        if (obj instanceof Number) {
            // There is no Boolean case here: true becomes the text "true", and parseDouble throws
            // NumberFormatException.
            return ((Number) obj).doubleValue();
        }
        String str = objToStr(obj);
        return str == null || str.trim().length() == 0 ? 0 : Double.parseDouble(str.trim());
    }

    /**
     * Numbers are true when not 0. Strings are true for "true", "yes" and "1", in any case.
     */
    static boolean objToBoolean(Object obj) {
        if (obj instanceof Boolean) {
            return (Boolean) obj;
        }
        if (obj instanceof Number) {
            // 0.0 is false and 0.5 is true.
            return ((Number) obj).doubleValue() != 0;
        }
        String str = objToStr(obj);
        if (str == null) {
            return false;
        }
        str = str.trim();
        // "1" must match exactly, so "01" and "on" are false.
        return str.equalsIgnoreCase("true") || str.equalsIgnoreCase("yes") || str.equals("1");
    }

    /**
     * Reads the text of the element whose start tag the parser is on and leaves the parser on
     * that element's end tag. An empty element gives null.
     */
    static String getText(XmlPullParser p) throws XmlPullParserException, IOException {
        String text = null;
        // An empty element's next event is its END_TAG, where the parser already stands. For text,
        // the second next moves onto the end tag, which assumes text-only content: with a child
        // element the parser would stop on the child's start tag. CDATA also arrives as TEXT from
        // next().
        if (p.next() == XmlPullParser.TEXT) {
            text = p.getText();
            p.next();
        }
        return text;
    }

    /**
     * Skips the element whose start tag the parser is on, with all its children, and leaves the
     * parser on its end tag.
     */
    static void skipTag(XmlPullParser p) throws XmlPullParserException, IOException {
        // Throws XmlPullParserException if the parser is not on a start tag.
        p.require(XmlPullParser.START_TAG, null, null);
        int depth = 1;
        // For <a><b/></a>: the start of b raises depth to 2, its end lowers it to 1, and </a>
        // brings it to 0 and stops.
        while (depth != 0) {
            switch (p.next()) {
            case XmlPullParser.START_TAG:
                depth++;
                break;
            case XmlPullParser.END_TAG:
                depth--;
                break;
            case XmlPullParser.END_DOCUMENT:
                // Stops a truncated document from looping forever.
                throw new XmlPullParserException("Unexpected end of document in " + p.getName());
            default:
                break;
            }
        }
    }

    /**
     * VAST time "HH:MM:SS" or "HH:MM:SS.mmm" in milliseconds, e.g. "00:00:15.5" gives 15500. null
     * gives 0.
     */
    static long parseDurationTime(String time) throws ParseException {
        if (time == null) {
            return 0;
        }
        Matcher matcher = DURATION.matcher(time.trim());
        if (!matcher.matches()) {
            throw new ParseException("Unparseable duration \"" + time + "\"", 0);
        }
        // "01:02:03" gives (3600 + 120 + 3) × 1000 = 3723000.
        long millis = (Long.parseLong(matcher.group(1)) * 3600 + Long.parseLong(matcher.group(2)) * 60
                + Long.parseLong(matcher.group(3))) * 1000;
        if (matcher.group(4) != null) {
            // ".5" is half a second: the fraction is padded to milliseconds.
            millis += Long.parseLong((matcher.group(4) + "00").substring(0, 3));
        }
        return millis;
    }
}

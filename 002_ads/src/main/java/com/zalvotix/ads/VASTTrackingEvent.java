/*
 * Turns a VAST TrackingEvents element into a list of tracking events, each holding an event name,
 * a time offset and a URL. listFromParser walks the children and hands each Tracking element to
 * fromParser, skipping any other child.
 */
package com.zalvotix.ads;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class VASTTrackingEvent implements Serializable {

	private static final long serialVersionUID = -4473123215693631326L;

	private String event; 

	private String url;

	private long offset;

	String getEvent() {
		return event;
	}

	String getUrl() {
		return url;
	}

	long getOffset() {
		return offset;
	}

	@Override
	public String toString() {
		return "VASTTrackingEvent [event=" + event + ", url=" + url
				+ ", offset=" + offset + "]";
	}

	static ArrayList<VASTTrackingEvent> listFromParser(XmlPullParser parser) throws XmlPullParserException, IOException, ParseException {
		parser.require(XmlPullParser.START_TAG, null, "TrackingEvents");
		ArrayList<VASTTrackingEvent> result = new ArrayList<VASTTrackingEvent>();
		// The loop ends at the first END_TAG reached at this level, so each branch must leave the
		// parser past its own child's end tag.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) continue;
			if (parser.getName().equals("Tracking")) {
				result.add(VASTTrackingEvent.fromParser(parser));
			} else {
				ParseUtils.skipTag(parser);
			}
		}
		return result;
	}

	static VASTTrackingEvent fromParser(XmlPullParser parser) throws XmlPullParserException, IOException, ParseException {
		parser.require(XmlPullParser.START_TAG, null, "Tracking");
		VASTTrackingEvent vastTrackingEvent = new VASTTrackingEvent();
		// Attributes are read before the text, because XmlPullParser only exposes attributes while
		// it is positioned on the start tag.
		vastTrackingEvent.event = parser.getAttributeValue(null, "event");
		vastTrackingEvent.offset = ParseUtils.parseDurationTime(parser.getAttributeValue(null, "offset"));
		vastTrackingEvent.url = ParseUtils.getText(parser);
		return vastTrackingEvent;
	}

}

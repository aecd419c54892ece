/*
 * Parses a VAST Linear element into a skip offset, duration, media files, tracking events and
 * click data, and sends tracking requests for named events. fromParser reads the skipoffset
 * attribute before moving into the children. It passes MediaFiles, TrackingEvents and VideoClicks
 * to their own parsers and skips every other element.
 */
package com.zalvotix.ads;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class VASTLinear implements Serializable {
	private static final long serialVersionUID = 8357836191958910959L;

	static VASTLinear fromParser(XmlPullParser p) throws XmlPullParserException, IOException, ParseException {
		p.require(XmlPullParser.START_TAG, null, "Linear");

		int eventType;
		String tagName;
		VASTLinear vastLinear = new VASTLinear();

		// This must run before the loop's first next(), while the parser still sits on the Linear
		// start tag that owns the attribute.
		vastLinear.skipOffset = ParseUtils.parseDurationTime(p.getAttributeValue(null, "skipoffset"));

		while ((eventType = p.next()) != XmlPullParser.END_TAG) {
			if (eventType != XmlPullParser.START_TAG) {
				continue;
			}
			tagName = p.getName();
			if (tagName.equals("Duration")) {
				vastLinear.duration = ParseUtils.parseDurationTime(ParseUtils.getText(p));
			} else if (tagName.equals("MediaFiles")) {
				vastLinear.mediaFiles = VASTMediaFile.listFromParser(p);
			} else if (tagName.equals("TrackingEvents")) {
				vastLinear.trackingEvents = VASTTrackingEvent.listFromParser(p);
			} else if (tagName.equals("VideoClicks")) {
				vastLinear.clicks = VASTVideoClicks.fromParser(p);
			} else {
				ParseUtils.skipTag(p);
			}
		}
		return vastLinear;
	}

	private long skipOffset;
	private long duration;
	/**
	 * The lists start empty, so a Linear without MediaFiles or TrackingEvents still yields empty
	 * lists; clicks stays null without VideoClicks.
	 */
	private ArrayList<VASTMediaFile> mediaFiles = new ArrayList<VASTMediaFile>();
	private ArrayList<VASTTrackingEvent> trackingEvents = new ArrayList<VASTTrackingEvent>();
	private VASTVideoClicks clicks;

	private VASTLinear() {

	}

	long getSkipOffset() {
		return skipOffset;
	}

	long getDuration() {
		return duration;
	}

	ArrayList<VASTMediaFile> getMediaFiles() {
		return mediaFiles;
	}

	ArrayList<VASTTrackingEvent> getTrackingEvents() {
		return trackingEvents;
	}

	void trackEvent(String event) {
		// Every tracking event whose name equals event is queued, so two entries for the same
		// event send two requests; the event argument must not be null.
		for (VASTTrackingEvent vastTrackingEvent : trackingEvents) {
			if (event.equals(vastTrackingEvent.getEvent())) {
				TrackingManager.getInstance().track(vastTrackingEvent.getUrl());
			}
		}
	}

	VASTVideoClicks getClicks() {
		return clicks;
	}

	@Override
	public String toString() {
		return "VASTLinear [skipOffset=" + skipOffset + ", duration=" + duration + ", mediaFiles=" + mediaFiles
				+ ", trackingEvents=" + trackingEvents + "]";
	}
}

/*
 * Holds the click-through URL and the click-tracking URLs parsed from a VAST VideoClicks element;
 * fromParser is the only way to create one, and track reports every tracking URL through
 * TrackingManager.
 */
package com.zalvotix.ads;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class VASTVideoClicks implements Serializable {

	private static final long serialVersionUID = 8635302183153011658L;

	private String clickThrough;

	/**
	 * Kept in document order; duplicates stay, so a repeated URL is tracked once per occurrence.
	 */
	private ArrayList<String> clickTracking = new ArrayList<String>();

	private VASTVideoClicks() {
	}

	String getClickThrough() {
		return clickThrough;
	}

	ArrayList<String> getClickTracking() {
		return clickTracking;
	}
	
	void track() {
		for (String url : clickTracking) {
			TrackingManager.getInstance().track(url);
		}
	}

	@Override
	public String toString() {
		return "VASTVideoClicks [clickThrough=" + clickThrough
				+ ", clickTracking=" + clickTracking
				+ "]";
	}

	static VASTVideoClicks fromParser(XmlPullParser parser)	throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, "VideoClicks");
		VASTVideoClicks vastVideoClicks = new VASTVideoClicks();
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) continue;
			String name = parser.getName(); 
			if (name.equals("ClickThrough")) {
				// If several ClickThrough elements appear, the last one wins.
				vastVideoClicks.clickThrough = ParseUtils.getText(parser);
			} else if (name.equals("ClickTracking")) {
				vastVideoClicks.clickTracking.add(ParseUtils.getText(parser));
			} else {
				// Unknown children are skipped so that the loop's END_TAG check only sees this
				// element's own end tag.
				ParseUtils.skipTag(parser);
			}
		}
		return vastVideoClicks;
	}
}

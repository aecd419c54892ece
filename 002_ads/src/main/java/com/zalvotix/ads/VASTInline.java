/*
 * Parses a VAST InLine element into its ad system, title, impression URL, error text and one
 * creative. fromParser must start on the InLine start tag. It reads the simple fields with
 * ParseUtils.getText, steps into Creatives to parse each Creative through VASTCreative, and skips
 * every other element.
 */
package com.zalvotix.ads;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class VASTInline implements Serializable {
	private static final long serialVersionUID = 7757740121695175084L;

	static VASTInline fromParser(XmlPullParser p) throws XmlPullParserException, IOException, ParseException {
		p.require(XmlPullParser.START_TAG, null, "InLine");

		int eventType;
		String tagName;
		VASTInline vastInline = new VASTInline();
		while ((eventType = p.next()) != XmlPullParser.END_TAG) {
			if (eventType != XmlPullParser.START_TAG) {
				continue;
			}
			tagName = p.getName();
			if (tagName.equals("AdSystem")) {
				vastInline.adSystem = ParseUtils.getText(p);
			} else if (tagName.equals("AdTitle")) {
				vastInline.adTitle = ParseUtils.getText(p);
			} else if (tagName.equals("Impression")) {
				vastInline.impression = ParseUtils.getText(p);
			} else if (tagName.equals("Creatives")) {
				// Only one creative is kept: each Creative found overwrites the previous one, so
				// the last one wins. Other children of Creatives are skipped, and the inner loop
				// stops at the Creatives end tag.
				while ((eventType = p.next()) != XmlPullParser.END_TAG) {
					if (eventType != XmlPullParser.START_TAG) {
						continue;
					}
					if (p.getName().equals("Creative")) {
						vastInline.creative = VASTCreative.fromParser(p);
					} else {
						ParseUtils.skipTag(p);
					}
				}
			} else if (tagName.equals("Error")) {
				vastInline.error = ParseUtils.getText(p);
			} else {
				ParseUtils.skipTag(p);
			}
		}
		return vastInline;
	}

	private String adSystem;
	private String adTitle;
	private String impression;
	private VASTCreative creative;
	/**
	 * Text of the Error element, returned by getErrorURL; it is null when the element is absent.
	 */
	private String error;

	String getAdSystem() {
		return adSystem;
	}

	String getAdTitle() {
		return adTitle;
	}

	String getImpressionURL() {
		return impression;
	}

	VASTCreative getCreative() {
		return creative;
	}

	String getErrorURL() {
		return error;
	}

	@Override
	public String toString() {
		return "VASTInline [adSystem=" + adSystem + ", adTitle=" + adTitle + ", impression=" + impression
				+ ", creative=" + creative + "]";
	}

}

/*
 * Builds the top of a VAST tree: reads the root element's version attribute and hands the InLine
 * element it finds to VASTInline.
 */
package com.zalvotix.ads;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class VASTDocument implements Serializable {
	private static final long serialVersionUID = -4194015417124384105L;

	static VASTDocument fromXML(XmlPullParser p) throws IOException, XmlPullParserException, ParseException {

		int eventType;
		String tagName;
		p.require(XmlPullParser.START_DOCUMENT, null, null);
		VASTDocument vastDocument = new VASTDocument();
		// Assumes the first event after the document start is the root start tag, whose version
		// attribute is read next.
		p.next(); // root tag
		vastDocument.version = p.getAttributeValue(null, "version");
		// Other start tags are entered rather than skipped, so an InLine nested inside an Ad
		// element is still reached. The scan ends at the first end tag that VASTInline.fromParser
		// did not consume; if no InLine came before that, inline stays null.
		while ((eventType = p.next()) != XmlPullParser.END_TAG) {
			if (eventType != XmlPullParser.START_TAG) {
				continue;
			}
			tagName = p.getName();
			if (tagName.equals("InLine")) {
				vastDocument.inline = VASTInline.fromParser(p);
			}
		}
		return vastDocument;
	}

	private String version;
	private VASTInline inline;

	@Override
	public String toString() {
		return "VASTDocument [version=" + version + ", inline=" + inline + "]";
	}

	String getVersion() {
		return version;
	}

	VASTInline getInline() {
		return inline;
	}

}

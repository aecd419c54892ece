/*
 * Parses one VAST Creative element from a pull parser into a serializable object. The object holds
 * the creative's Linear part and a map from each creative extension's name to its text. fromParser
 * must start on the Creative start tag. It passes Linear to VASTLinear, reads each
 * CreativeExtension inside CreativeExtensions, and skips every other element.
 */
package com.zalvotix.ads;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class VASTCreative implements Serializable {
	private static final long serialVersionUID = -2849638574449724414L;

	static VASTCreative fromParser(XmlPullParser p) throws XmlPullParserException, IOException, ParseException {
		p.require(XmlPullParser.START_TAG, null, "Creative");

		int eventType;
		String tagName;
		VASTCreative vastCreative = new VASTCreative();
		// The loop stops at the first END_TAG at this level, which must be Creative's own; nested
		// parsers consume their own end tags, and other elements are skipped whole.
		while ((eventType = p.next()) != XmlPullParser.END_TAG) {
			if (eventType != XmlPullParser.START_TAG) {
				continue;
			}
			tagName = p.getName();
			if (tagName.equals("Linear")) {
				// A later Linear element replaces an earlier one; if there is none, getLinear
				// returns null.
				vastCreative.vastLinear = VASTLinear.fromParser(p);
			} else if (tagName.equals("CreativeExtensions")) {
				while ((eventType = p.next()) != XmlPullParser.END_TAG) {
					if (eventType != XmlPullParser.START_TAG) {
						continue;
					}
					if (p.getName().equals("CreativeExtension")) {
						// The name attribute becomes the map key, so an extension with a repeated
						// name overwrites the earlier value.
						String attrName = p.getAttributeValue(null, "name");
						p.next();
						String attrValue = p.getText();
						// step past the text onto the closing tag of the extension
						if (p.getEventType() == XmlPullParser.TEXT) {
							p.next();
						}
						vastCreative.creativeExtensions.put(attrName, attrValue);
					} else {
						ParseUtils.skipTag(p);
					}
				}
			} else {
				ParseUtils.skipTag(p);
			}
		}
		return vastCreative;
	}

	private VASTLinear vastLinear;
	private HashMap<String, String> creativeExtensions = new HashMap<String, String>();

	private VASTCreative() {

	}

	VASTLinear getLinear() {
		return vastLinear;
	}

	boolean hasExtension(String extensionType) {
		return creativeExtensions.containsKey(extensionType);
	}

	/**
	 * An absent extension gives false, so callers need hasExtension to tell it apart from one
	 * whose text converts to false.
	 */
	boolean getExtensionValue(String extensionType) {
		if (this.creativeExtensions.containsKey(extensionType)) {
			return ParseUtils.objToBoolean(this.creativeExtensions.get(extensionType));
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return "VASTCreative [vastLinear=" + vastLinear + ", creativeExtensions=" + creativeExtensions + "]";
	}
}

/*
 * Turns a VAST MediaFiles element into a list of media file descriptions. listFromParser walks the
 * children, passes each MediaFile to fromParser and skips anything else. fromParser reads the
 * delivery, type, size, scaling, id and bitrate attributes and takes the element's text as the
 * file URL. After parsing, the objects are only read through their getters.
 */
package com.zalvotix.ads;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class VASTMediaFile implements Serializable {
	private static final long serialVersionUID = 1156355074798585677L;

	static ArrayList<VASTMediaFile> listFromParser(XmlPullParser p) throws IOException, XmlPullParserException {
		// Must be called on the MediaFiles start tag. A MediaFiles element with no MediaFile
		// children gives an empty list, never null.
		p.require(XmlPullParser.START_TAG, null, "MediaFiles");
		ArrayList<VASTMediaFile> vastMediaFiles = new ArrayList<VASTMediaFile>();
		int eventType;
		String tagName;
		while ((eventType = p.next()) != XmlPullParser.END_TAG) {
			if (eventType != XmlPullParser.START_TAG) {
				continue;
			}
			tagName = p.getName();
			if (tagName.equals("MediaFile")) {
				vastMediaFiles.add(VASTMediaFile.fromParser(p));
			} else {
				ParseUtils.skipTag(p);
			}
		}
		return vastMediaFiles;
	}

	static VASTMediaFile fromParser(XmlPullParser p) throws IOException, XmlPullParserException {
		VASTMediaFile vastMediaFile = new VASTMediaFile();
		p.require(XmlPullParser.START_TAG, null, "MediaFile");
		// delivery and type are kept as raw strings; getAttributeValue returns null for an absent
		// attribute.
		vastMediaFile.delivery = p.getAttributeValue(null, "delivery");
		vastMediaFile.type = p.getAttributeValue(null, "type");
		// Numeric and boolean attributes go through the ParseUtils converters, which also receive
		// null when an attribute is missing.
		vastMediaFile.width = ParseUtils.objToInt(p.getAttributeValue(null, "width"));
		vastMediaFile.height = ParseUtils.objToInt(p.getAttributeValue(null, "height"));
		vastMediaFile.scalable = ParseUtils.objToBoolean(p.getAttributeValue(null, "scalable"));
		vastMediaFile.id = ParseUtils.objToInt(p.getAttributeValue(null, "id"));
		vastMediaFile.maintainAspectRatio = ParseUtils.objToBoolean(p.getAttributeValue(null, "maintainAspectRatio"));
		vastMediaFile.bitrate = ParseUtils.objToInt(p.getAttributeValue(null, "bitrate"));
		vastMediaFile.minBitrate = ParseUtils.objToInt(p.getAttributeValue(null, "minBitrate"));
		vastMediaFile.maxBitrate = ParseUtils.objToInt(p.getAttributeValue(null, "maxBitrate"));
		// The URL is the element text with surrounding whitespace trimmed, so a URL written on its
		// own line inside the tag comes out without the line breaks. It is read last because
		// attributes can be read only while the parser is on the start tag, and reading the text
		// moves the parser on.
		vastMediaFile.url = ParseUtils.getText(p).trim();

		return vastMediaFile;
	}

	private String delivery, type;
	private int width, height;
	private boolean scalable;
	private int id;
	private boolean maintainAspectRatio;
	private int bitrate, minBitrate, maxBitrate;
	private String url;

	private VASTMediaFile() {

	}

	String getDelivery() {
		return delivery;
	}

	String getType() {
		return type;
	}

	int getWidth() {
		return width;
	}

	int getHeight() {
		return height;
	}

	boolean isScalable() {
		return scalable;
	}

	int getId() {
		return id;
	}

	boolean isMaintainAspectRatio() {
		return maintainAspectRatio;
	}

	int getBitrate() {
		return bitrate;
	}

	int getMinBitrate() {
		return minBitrate;
	}

	int getMaxBitrate() {
		return maxBitrate;
	}

	String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		return "VASTMediaFile [delivery=" + delivery + ", type=" + type + ", width=" + width + ", height=" + height
				+ ", scalable=" + scalable + ", id=" + id + ", maintainAspectRatio=" + maintainAspectRatio
				+ ", bitrate=" + bitrate + ", minBitrate=" + minBitrate + ", maxBitrate=" + maxBitrate + ", url=" + url
				+ "]";
	}
}

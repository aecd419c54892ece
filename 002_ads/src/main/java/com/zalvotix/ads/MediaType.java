package com.zalvotix.ads;

/**
 * A class that contains possible Ad unit's media content type.
 * 
 */
public enum MediaType {

	/** Banner media type */
	BANNER_AD,

	/** Video media type */
	VIDEO_AD
}

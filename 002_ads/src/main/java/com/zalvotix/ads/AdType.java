/*
 * Lists the ad formats, each with the key string it is requested by, its media type and a width
 * and height. The fullscreen entries use -1 for both sizes. AdController uses getMediaType to
 * decide whether content is downloaded (BANNER_AD) or reported as loaded at once.
 */
package com.zalvotix.ads;

public enum AdType {
    BANNER_STANDART(MediaType.BANNER_AD, "standart", 320, 50), BANNER_CUBE(MediaType.BANNER_AD, "cube", 320, 320), BANNER_FULLSCREEN(
	    MediaType.BANNER_AD, "fullscreen", -1, -1), VIDEO_SLIM(MediaType.VIDEO_AD, "slim_video", 320, 50), VIDEO_CUBE(
	    MediaType.VIDEO_AD, "inline_video", 320, 320), VIDEO_FULLSCREEN(MediaType.VIDEO_AD, "fullscreen_video", -1, -1);

    private MediaType mediaType;
    private String key;
    private int width;
    private int height;
    
    private AdType(final MediaType mediaType, final String key, final int width, final int height) {
	this.mediaType = mediaType;
	this.key = key;
	this.width = width;
	this.height = height;
    }

    public MediaType getMediaType() {
	return this.mediaType;
    }

    String getKey() {
	return this.key;
    }
    
    int getWidth() {
	return this.width;
    }
    
    int getHeight() {
	return this.height;
    }
}

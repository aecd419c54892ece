/*
 * Kinds of failure; the parser maps a 204 answer to NO_FILL and unreadable answers to
 * SERVER_ERROR.
 */
package com.zalvotix.ads;

/**
 * Reasons an ad could not be loaded or shown, reported to AdViewListener and InterstitialListener.
 */
public enum Error {
    NETWORK_ERROR,
    TIMEOUT,
    SERVER_ERROR,
    NO_FILL,
    INVALID_REQUEST,
    INVALID_AD_SIZE
}

package com.zalvotix.ads.ane;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}

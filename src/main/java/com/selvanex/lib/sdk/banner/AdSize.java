package com.selvanex.lib.sdk.banner;

/**
 * ad sizes available
 */
public class AdSize {

    /**
     * Admob style banner ad 320x50
     */
    public static final String BANNER_320_50 = "320x50";
    /**
     * 728x90 leaderboard ad
     */
    public static final String BANNER_728_90 = "728x90";
    /**
     * 300x250 format, MREC.
     */
    public static final String BANNER_300_250 = "300x250";
}

package com.selvanex.lib.sdk.banner;

/**
 * A banner ad: html markup
 */
public class Ad extends com.selvanex.lib.sdk.interstitialads.Ad {
}

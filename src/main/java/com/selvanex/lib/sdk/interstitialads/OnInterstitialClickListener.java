package com.selvanex.lib.sdk.interstitialads;

/**
 * Told when the ad's markup is clicked
 */
public interface OnInterstitialClickListener {

    void onClick();
}

/*
 * Adds the screen's events to the load callbacks; InterstitialActivity calls them on creation, on
 * a markup tap and on finish.
 */
package com.selvanex.lib.sdk.interstitialads;

import com.selvanex.lib.sdk.AdLoadListener;

/**
 * interstitial ad listener
 */
public interface InterstitialAdListener extends AdLoadListener<Ad> {

    void onInterstitialDisplayed();

    void onInterstitialDismissed(Ad ad);

    void onAdClicked();
}

package com.selvanex.lib.sdk.interstitialads;

/**
 * interstitial ad listener
 */
public interface InterstitialAdListener {

    void onAdLoaded(Ad ad);

    void onError(Ad ad, String errorMessage);

    void onInterstitialDisplayed();

    void onInterstitialDismissed(Ad ad);

    void onAdClicked();
}

package com.selvanex.lib.sdk.nativeads;

/**
 * native ad listener
 */
public interface AdListener {

    void onAdLoaded(Ad ad);

    void onError(Ad ad, String errorMessage);

    void onAdClicked();
}

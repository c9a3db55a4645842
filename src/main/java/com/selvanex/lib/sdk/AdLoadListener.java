package com.selvanex.lib.sdk;

import com.selvanex.lib.sdk.interstitialads.Ad;

/**
 * What each ad listener hears of its ad request
 */
public interface AdLoadListener<A extends Ad> {

    void onAdLoaded(A ad);

    void onError(A ad, String errorMessage);
}

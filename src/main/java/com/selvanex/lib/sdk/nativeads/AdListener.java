/*
 * Native load callbacks plus onAdClicked, which NativeAdView calls on each tap.
 */
package com.selvanex.lib.sdk.nativeads;

import com.selvanex.lib.sdk.AdLoadListener;

/**
 * native ad listener
 */
public interface AdListener extends AdLoadListener<Ad> {

    void onAdClicked();
}

package com.selvanex.lib.sdk.banner;

/**
 * banner ad listener
 */
public interface BannerAdListener extends com.selvanex.lib.sdk.AdLoadListener<Ad> {

    /**
     * Triggered when the banner ad loads
     * @param ad loaded banner ad
     */
    void onAdLoaded(Ad ad);

    /**
     * Triggered when there is error loading the ad
     * @param ad  ad which cannot be loaded
     * @param errorMessage  error message
     */
    void onError(Ad ad, String errorMessage);

    /**
     * Triggered when banner ad is displayed
     */
    void onBannerDisplayed();

    /**
     * Triggered when banner ad is clicked
     */
    void onAdClicked();
}

/*
 * A native ad with getters for the title, description and image URLs that fill reads, which the
 * base type keeps protected.
 */
package com.selvanex.lib.sdk.nativeads;

/**
 * A native ad: its content fields
 */
public class Ad extends com.selvanex.lib.sdk.interstitialads.Ad {

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getImage_url() {
        return image_url;
    }
}

/*
 * A sample screen for the ad SDK. On creation it sets the layout, requests a native ad that is
 * drawn into a frame, preloads an interstitial and sends a custom event. Each ad type uses a
 * listener whose callbacks fire after an asynchronous load. The native callback fills in the
 * inflated views. The interstitial callback stores the loaded ad in iAd, and showInterstitial
 * reads it later when the user taps. A banner path built with the same listener pattern also
 * exists, but onCreate does not call showBannerAd.
 */
package com.selvanex.hadsample;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvanex.lib.sdk.HADEvent;
import com.selvanex.lib.sdk.banner.AdSize;
import com.selvanex.lib.sdk.banner.BannerAdListener;
import com.selvanex.lib.sdk.banner.HADBannerAd;
import com.selvanex.lib.sdk.interstitialads.Ad;
import com.selvanex.lib.sdk.interstitialads.HADInterstitialAd;
import com.selvanex.lib.sdk.interstitialads.InterstitialAdListener;
import com.selvanex.lib.sdk.nativeads.AdListener;
import com.selvanex.lib.sdk.nativeads.HADNativeAd;

public class MainActivity extends AppCompatActivity {
    private FrameLayout adFrame, adBannerFrame;
    private HADNativeAd nativeAd;
    private View nativeAdView;
    private HADBannerAd bannerAd;
    private HADInterstitialAd interstitialAd;
    /**
     * Stays null until the interstitial onAdLoaded callback runs; onError never sets it, so
     * showInterstitial treats null as "not ready".
     */
    private Ad iAd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before showNativeAd, because the native ad path looks up adContent in this
        // layout with findViewById.
        setContentView(R.layout.activity_sample_main);

        //Fire Native ad request
        showNativeAd();

        //Interstitial request
        loadInterstitialAd();

        //Fire custom event
        sendSomeEvent();
    }

    /**
     *  Banner Ad. [ NOT USED IN THIS SAMPLE ]
     */
    private void showBannerAd() {
        adBannerFrame = findViewById(R.id.adBanner);

        // The "300x250" format string is split by HADBannerAd into a 300 by 250 dp layout size.
        bannerAd = new HADBannerAd(MainActivity.this, getString(R.string.adPlacement), AdSize.BANNER_300_250);

        // Set before loadAd so the request thread sends this listener, and before show, which
        // forwards clicks to it.
        bannerAd.setAdListener(new BannerAdListener() {
            @Override
            public void onAdLoaded(com.selvanex.lib.sdk.banner.Ad ad) {
                // show wraps the loaded ad in a web view frame inside bannerAd; bannerAd itself is
                // then placed in the page's banner frame.
                bannerAd.show(ad);
                adBannerFrame.addView(bannerAd);
                Toast.makeText(MainActivity.this, "Banner ad loaded", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(com.selvanex.lib.sdk.banner.Ad ad, String errorMessage) {
                Toast.makeText(MainActivity.this, "Native Ad failed to load with error: " + errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onBannerDisplayed() {
                //Banner ad displayed
            }

            @Override
            public void onAdClicked() {
                Toast.makeText(MainActivity.this, "Tracked banner Ad click", Toast.LENGTH_SHORT).show();
            }
        });

        bannerAd.loadAd();
    }

    /**
     *  Load native content ad
     */
    private void showNativeAd() {
        adFrame = findViewById(R.id.adContent);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the view only appears on screen once the result of
        // getNativeAdView is added to adFrame.
        final View adView = inflater.inflate(R.layout.native_ad_layout, null, false);

        nativeAd = new HADNativeAd(MainActivity.this, getString(R.string.adPlacement));
        // A comma-separated list of requested assets, matching the title, icon, image and
        // description views filled in below.
        nativeAd.setContent("title,icon,main,description");
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(final com.selvanex.lib.sdk.nativeads.Ad ad) {
                Toast.makeText(MainActivity.this, "Native ad loaded", Toast.LENGTH_SHORT).show();

                // Combines the ad with the pre-inflated layout; the view lookups below run on the
                // returned view, not on adView.
                nativeAdView = nativeAd.getNativeAdView(ad, adView);

                adFrame.addView(nativeAdView);


                //Populate native content ad
                TextView tvTitle       = nativeAdView.findViewById(R.id.tvTitle);
                TextView tvDescription = nativeAdView.findViewById(R.id.tvDescription);
                ImageView ivIcon       = nativeAdView.findViewById(R.id.ivIcon);
                ImageView ivImage      = nativeAdView.findViewById(R.id.ivImage);

                tvTitle.setText(ad.getTitle());
                tvDescription.setText(ad.getDescription());

                // The SDK helper fetches the two images from their URLs, while the text fields are
                // set directly from the ad.
                HADNativeAd.downloadAndDisplayImage(ivIcon, ad.getIcon_url());
                HADNativeAd.downloadAndDisplayImage(ivImage, ad.getImage_url());

            }

            @Override
            public void onError(com.selvanex.lib.sdk.nativeads.Ad ad, String errorMessage) {
                Toast.makeText(MainActivity.this, "Native Ad failed to load with error: " + errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAdClicked() {
                Toast.makeText(MainActivity.this, "Tracked Native Ad click",    Toast.LENGTH_SHORT).show();
            }
        });

            nativeAd.loadAd();
    }

    /**
     *  Load Interstitial Ad
     */
    private void loadInterstitialAd() {
        interstitialAd = new HADInterstitialAd(MainActivity.this, getString(R.string.adPlacement));

        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Keeping the loaded ad here is what later lets showInterstitial display it.
                iAd = ad;
                Toast.makeText(MainActivity.this, "Interstitial Ad loaded", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Ad ad, String errorMessage) {
                Toast.makeText(MainActivity.this, "Interstitial Ad failed to load with error: " + errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onInterstitialDisplayed() {
                //Interstitial ad up and running
                Toast.makeText(MainActivity.this, "Tracked Interstitial Ad impression", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                //Interstitial dismissed
                Toast.makeText(MainActivity.this, "Interstitial Ad Dismissed", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAdClicked() {
                //Interstitial ad clicked.
                Toast.makeText(MainActivity.this, "Tracked Interstitial Ad click",      Toast.LENGTH_SHORT).show();
            }
        });

        interstitialAd.loadAd();
    }

    /**
     *  Show Interstitial
     * @param view clicked view
     */
    public void showInterstitial(View view) {

            // A tap before loading finishes, or after a failed load, finds iAd null and only gets
            // a long toast.
            if (iAd != null) {
                HADInterstitialAd.show(iAd);
            }
            else {
                Toast.makeText(MainActivity.this, "The Interstitial AD not ready yet. Try again!", Toast.LENGTH_LONG).show();
            }
    }

    /**
     *  Custom event
     */
    private void sendSomeEvent() {
        // Sends a fixed numeric event code through the SDK, using this activity as the context.
        HADEvent.sendEvent(MainActivity.this, 403);
    }


}

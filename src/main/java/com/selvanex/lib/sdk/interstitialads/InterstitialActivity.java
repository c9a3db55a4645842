/*
 * Builds the full-screen ad screen in code: a frame showing the ad's markup, with a Close button
 * over its top end corner. It takes the ad from the intent that HADInterstitialAd.show sends and
 * reports display, taps and dismissal to the static HADInterstitialAd listener.
 */
package com.selvanex.lib.sdk.interstitialads;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.selvanex.lib.sdk.banner.BannerAdWebViewFrame;

/**
 * The full-screen ad screen that HADInterstitialAd.show opens
 */
public class InterstitialActivity extends Activity {

    static final String AD = "ad";
    private Ad ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = (Ad) getIntent().getSerializableExtra(AD);

        FrameLayout layout = new FrameLayout(this);
        // This is child 0 of the layout; the tests and RunSample find the markup and tap it by
        // that index.
        layout.addView(new BannerAdWebViewFrame(this, ad, null, new OnInterstitialClickListener() {
            @Override
            public void onClick() {
                HADInterstitialAd.listener.onAdClicked();
            }
        }));

        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Added second, so it draws over the ad and is child 1.
        layout.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(layout);

        HADInterstitialAd.listener.onInterstitialDisplayed();
    }

    /**
     * Closed by its Close button or Back
     */
    @Override
    public void finish() {
        HADInterstitialAd.listener.onInterstitialDismissed(ad);
        super.finish();
    }
}
